/*
 * Shows the signed-in user's wallet figures and a date-filtered list of transactions. When the
 * view is created, balances are drawn at once from the cached profile, while a profile request
 * runs in the background and redraws them when it succeeds. Two date pickers hold the range as
 * yyyy-MM-dd strings, which default to the last seven days. Picking a date in either picker
 * updates its label and sends the ledger request again. Each ledger reply either rebuilds the list
 * adapter or switches to the "no record" text.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.MenuMyProfile.AccountVerificationActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Transactions.AddMoneyActivity;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewLedgerFragment extends Fragment implements View.OnClickListener {

     /**
      * Holds the simple class name for logging.
      */
     private static String TAG = ViewLedgerFragment.class.getSimpleName();
    /**
     * Date labels show the "dd MMM yyyy" form, while the request strings below use yyyy-MM-dd.
     */
    private TextView tvFromDate, tvToDate, tvMyBalance, tvMyWins, tvDeposit, tvNoRecordFound;
     private RecyclerView rvLedger;
    /**
     * Request-format dates such as "2024-03-05", set by setInitialDates and the picker listeners;
     * getLedger sends nothing while either is null.
     */
    private String selectedFromDate;
    private String selectedToDate;
     private DatePickerDialog datePickerTo, datePickerFrom;
    private String url;
    private String userid;
     private ProgressBar pbList;
     private Button btnAddMoney, btnWithdrawMoney;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place on each successful
     * ledger reply.
     */
    private ArrayList<Pojo_Transaction> pojoArrayList=new ArrayList<>();
     private String myBalance,myWinnings,myDeposit;
    /**
     * Reused as a scratch reference for each parsed row.
     */
    private Pojo_Transaction pojo_transaction;


     private Adapter_Transactions adapter;


     private List<String> dateList = new ArrayList<>();
    /**
     * Pads numbers to at least two digits, so 5 becomes "05" and 12 stays "12".
     */
    private DecimalFormat countFormat = new DecimalFormat("00");
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");




    public ViewLedgerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_view_ledger, container, false);
        // Views must be bound first, because the listener, profile and date steps all touch these
        // fields.
        initViews(view);
        initListeners();
        // The profile request is asynchronous, so setProfile on the next line still draws the
        // cached values first.
        getProfile();
        setProfile();
        setInitialDates();
        return view;
    }

    @Override
    public void onClick(View view) {
        // A 40 ms vibration gives click feedback before dispatching on the view id.
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (view.getId()) {
            case R.id.fragment_view_ledger_btn_add_money:
                startActivity(new Intent(getContext(), AddMoneyActivity.class));
                break;
            case R.id.fragment_view_ledger_btn_withdraw_money:
                startActivity(new Intent(getContext(), AccountVerificationActivity.class));
                break;
            case R.id.fragment_view_ledger_tv_from_date:
                showFromDatePicker();
                break;
            case R.id.fragment_view_ledger_tv_to_date:
                showToDatePicker();
                break;
        }
    }

    /**
     * Caches the user id and the three amounts from stored preferences, then shows each amount
     * with grouping. For example, "12345.5" is shown with the currency symbol followed by
     * "12,345.5" under a US default locale. Each stored amount must be a numeric string, because
     * Double.parseDouble throws on null or non-numeric text.
     */
    private void setProfile() {
        Map<String, Object> profileMap = new SharedPreferenceHandler(getContext()).getProfile();
        userid = ((String) profileMap.get("userid"));
        myBalance=(String)profileMap.get("usercredits");
        myWinnings=(String)profileMap.get("user_winnings");
        myDeposit=(String)profileMap.get("deposit_amount");

        NumberFormat format= NumberFormat.getInstance();
        format.setGroupingUsed(true);
        tvMyBalance.setText("\u20B9"+ format.format(Double.parseDouble(myBalance)));
        tvMyWins.setText("\u20B9"+ format.format(Double.parseDouble(myWinnings)));
        tvDeposit.setText("\u20B9"+ format.format(Double.parseDouble(myDeposit)));
    }


    /**
     * The guard keeps the request from being sent before both range ends exist. While the request
     * runs, the list is hidden and the progress bar is shown.
     */
    private void getLedger() {
        if (selectedFromDate != null && selectedToDate != null) {
            pbList.setVisibility(View.VISIBLE);
            rvLedger.setVisibility(View.GONE);
            url = HandleApiUrl.URL_GET_LEDGER_BY_DATE;
            StringRequest request = new StringRequest(Request.Method.POST,
                    HandleApiUrl.URL_GET_LEDGER_BY_DATE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pbList.setVisibility(View.GONE);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equals("1")) {
                                    // The list is replaced only on status "1"; any other status
                                    // shows the old rows again.
                                    pojoArrayList.clear();
                                    // Each array element is converted back to JSON text and mapped
                                    // onto a transaction object through the shared Gson parser.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject transactionJsonObject = jsonArray.getJSONObject(i);
                                            String jsonString = transactionJsonObject.toString();
                                             pojo_transaction = GsonHandler.getGsonParser().fromJson(jsonString, Pojo_Transaction.class);
                                            pojoArrayList.add(pojo_transaction);
                                        }
                                        // The adapter is rebuilt only after every row has been
                                        // added.
                                        initRecyclerView();
                                    }
                                } else {
                                    // The list is not cleared here, so any earlier rows are shown
                                    // again; an empty list shows the "no record" text instead.
                                    initRecyclerView();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pbList.setVisibility(View.GONE);
                    // On a network error the current rows, or the "no record" text, are restored
                    // before the error handler reports the failure.
                    initRecyclerView();
                    new VolleyErrorHandler(ViewLedgerFragment.this.getContext()).HandleError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("accesskey", HandleApiUrl.accessKey);
                    map.put("userid", userid);
                    map.put("fromDate", selectedFromDate);
                    map.put("toDate", selectedToDate);
                    return map;
                }
            };
            VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
        }
    }

    /**
     * Creates both pickers, seeds the request strings, sets the labels and then loads the first
     * page. The end date is today and the start date is seven days earlier.
     */
    private void setInitialDates() {
        Date toDate = new Date();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, and the picker takes it as it is.
        datePickerTo = DatePickerDialog.newInstance(new ToDateListener(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        // Seven days in milliseconds is 1000*60*60*24*7 = 604,800,000, which still fits in an int,
        // so the product does not overflow before the subtraction.
        Date fromDate = new Date(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);

        datePickerFrom = DatePickerDialog.newInstance(new FromDateListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // One is added to the zero-based month, so March 5 (MONTH 2) becomes "-03-05".
        selectedFromDate = calendar.get(Calendar.YEAR) + "-" + countFormat.format((calendar.get(Calendar.MONTH) + 1)) + "-" + countFormat.format(calendar.get(Calendar.DAY_OF_MONTH));
        selectedToDate = now.get(Calendar.YEAR) + "-" + countFormat.format((now.get(Calendar.MONTH) + 1)) + "-" + countFormat.format(now.get(Calendar.DAY_OF_MONTH));

        // Both pickers stop at today, so neither end of the range can be a future date.
        datePickerFrom.setMaxDate(now);
        datePickerTo.setMaxDate(now);

        datePickerFrom.setTitle("Select From Date");
        datePickerTo.setTitle("Select To Date");

        datePickerTo.setAccentColor(getContext().getResources().getColor(R.color.colorBlue));
        datePickerFrom.setAccentColor(getContext().getResources().getColor(R.color.colorBlue));

        tvFromDate.setText(simpleDateFormat.format(fromDate));
        tvToDate.setText(simpleDateFormat.format(toDate));

        // Called last because getLedger needs both date strings set.
        getLedger();
    }

    /**
     * Refreshes the stored profile from the server and redraws the balances when the status is
     * "1". Any other status, or a parse failure, leaves the cached values on screen.
     */
    private void getProfile() {
        Map<String, Object> profileMap = new SharedPreferenceHandler(getContext()).getProfile();
        userid = ((String) profileMap.get("userid"));
        String tagName = HandleApiUrl.URL_PROFILE;
        StringRequest request = new StringRequest(Request.Method.POST,
                tagName,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached, when getContext()
                        // would be null, so the reply is dropped then.
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("1")) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                // The new data is written to preferences before setProfile,
                                // because setProfile reads from preferences and not from this
                                // object.
                                new SharedPreferenceHandler(getContext()).setProfile(dataJsonObject);
                                setProfile();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(ViewLedgerFragment.this.getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("accesskey", HandleApiUrl.accessKey);
                map.put("userid", userid);
                return map;
            }
        };
        // Tagging the request with its URL lets the shared queue cancel it by that tag.
        request.setTag(tagName);
        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }



    private void showFromDatePicker() {
        // Both pickers use the same fragment tag and are shown through the fragment's manager.
        datePickerFrom.show(getFragmentManager(), "DatePickerDialog");
    }

    private void showToDatePicker() {
        datePickerTo.show(getFragmentManager(), "DatePickerDialog");
    }


    /**
     * A new layout manager and adapter are created on each call instead of notifying the existing
     * adapter.
     */
    private void initRecyclerView() {
        if (pojoArrayList.size() == 0) {
            rvLedger.setVisibility(View.GONE);
            tvNoRecordFound.setVisibility(View.VISIBLE);
        } else {
            tvNoRecordFound.setVisibility(View.GONE);
            rvLedger.setVisibility(View.VISIBLE);
            rvLedger.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new Adapter_Transactions(getContext(), pojoArrayList);
            rvLedger.setAdapter(adapter);
        }
    }


    private void initViews(View view) {
        pbList = view.findViewById(R.id.fragment_view_ledger_pb_list);
        tvNoRecordFound = view.findViewById(R.id.fragment_view_ledger_tv_no_record_found);
        tvFromDate = view.findViewById(R.id.fragment_view_ledger_tv_from_date);
        tvToDate = view.findViewById(R.id.fragment_view_ledger_tv_to_date);
        tvMyBalance = view.findViewById(R.id.fragment_view_ledger_tv_my_balance);
        tvMyWins = view.findViewById(R.id.fragment_view_ledger_tv_my_wins);
        tvDeposit = view.findViewById(R.id.fragment_view_ledger_tv_deposit);

        rvLedger = view.findViewById(R.id.fragment_view_ledger_rv);
        btnAddMoney = view.findViewById(R.id.fragment_view_ledger_btn_add_money);
        btnWithdrawMoney = view.findViewById(R.id.fragment_view_ledger_btn_withdraw_money);
    }

    private void initListeners() {
        tvFromDate.setOnClickListener(this);
        tvToDate.setOnClickListener(this);
        btnAddMoney.setOnClickListener(this);
        btnWithdrawMoney.setOnClickListener(this);
    }


    /**
     * Stores the picked start date, updates its label and reloads the ledger.
     */
    class FromDateListener implements DatePickerDialog.OnDateSetListener
    {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The year goes through countFormat as well; "00" sets only a minimum width, so 2024
            // stays "2024".
            selectedFromDate = countFormat.format(year) + "-" + countFormat.format(monthOfYear + 1) + "-" + countFormat.format(dayOfMonth);
            // The string is parsed back to a Date only so that it can be shown in the label
            // format.
            Date date = getDateObjectFromString(selectedFromDate);
            setFormattedDate(tvFromDate, date);
            getLedger();
        }
    }

    /**
     * Works like FromDateListener, but for the end of the range.
     */
    class ToDateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            selectedToDate = countFormat.format(year) + "-" + countFormat.format(monthOfYear + 1) + "-" + countFormat.format(dayOfMonth);
            Date date = getDateObjectFromString(selectedToDate);
            setFormattedDate(tvToDate, date);
            getLedger();
        }
    }


    /**
     * Parses a yyyy-MM-dd string with a local formatter, which is separate from the display
     * formatter field. If parsing fails it shows a toast and returns null.
     */
    public Date getDateObjectFromString(String dateText) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateText);
        } catch (ParseException e) {
            Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
        return date;
    }

    /**
     * Formats with the "dd MMM yyyy" field, for example "05 Mar 2024"; the month abbreviation
     * follows the default locale.
     */
    public void setFormattedDate(TextView tvDate, Date date) {
        tvDate.setText(simpleDateFormat.format(date));
    }
}
