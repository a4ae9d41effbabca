/*
 * Lets the user pick the stocks for a contest team. The contest arrives as JSON in the fragment
 * arguments, and its index name is sent in a POST request. Each returned item becomes an unchecked
 * Pojo_Script in a shared list, which a RecyclerView adapter displays and reports taps on through
 * onItemClick. A tap checks or unchecks an entry, guarded by a count cap (the contest's top count)
 * and a 100-point cap, and both counters are recomputed from the list. Preview swaps the adapter's
 * data to the checked entries only, and Continue requires the full count before passing the
 * contest and the checked stocks as JSON to the leader selection screen.
 */
package com.application.gameoftrades.JoinContest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Join_Contest_Select_Stock extends Fragment implements Adapter_Stocks_List.InterfaceStockList, View.OnClickListener {

    private static String TAG = "Join_Contest_Select_Stock";
    private RecyclerView rvStocks;
    private TextView tvBack, tvPreview,
            tvContestSource, tvMaxStockSelected,
            tvStockSelected, tvStockNameHeader,
            tvStockPointsHeader,
            tvContinue, tvTotalPoints;
    private Drawable icSortUp, icSortDown;
    private String categoryid, subcontestid,
            contestName, contestStartDate,
            topCount, parentContest, indexName,
            contestEndDate, minStakeAmt,
            contestSource, maxParticipants,
            maxTeams, tempStockPoints;

    private Pojo_Contest pojoContest;
    private Pojo_Script pojoScripts;
    private Adapter_Stocks_List adapterStocksList;
    /**
     * Parsed from the contest's top count in setContestInfo; both the per-tap guard and the
     * Continue check compare against it.
     */
    private int MAX_STOCK_SELECTED;

    // Create ArrayList to save the Array
    private ArrayList<Pojo_Script> pojoArrayList = new ArrayList<>();
    /**
     * Scratch list rebuilt from the checked entries of pojoArrayList before each preview and
     * before moving on; while preview is showing, the adapter displays this list.
     */
    private ArrayList<Pojo_Script> checkPojoArrayList = new ArrayList<>();

    private CheckBox cbStock;
    private TableRow trStock;

    /**
     * Hold the next sort direction for each header; both start true, so the first click on either
     * header sorts descending.
     */
    private Boolean isNameASC = true, isPointsAsc = true;

    //TOTAL STOCK POINT VALUE
    private float MAX_TOTAL_POINTS = 100;

    /**
     * Pads to two integer digits: 7.5 points shows as 07.5, and with dfStockLimit 5 stocks shows
     * as 05.
     */
    private DecimalFormat dfTotalPoints = new DecimalFormat("00.0");
    private DecimalFormat dfStockLimit = new DecimalFormat("00");

    //Animation
    private Animation animShake;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join__contest__select__stock, container, false);
        HidingKeyboard.setupUI(view.findViewById(R.id.fragment_join_contest_select_stock_ll_container), getActivity());
        initViews(view);
        initAnimation();
        initListeners();
        // Views must be bound before setContestInfo writes into them, and getContestInfo must run
        // before getCompaniesList because the request sends the contest's index name.
        getContestInfo();
        setContestInfo();
        getCompaniesList();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every handled click vibrates, including a Continue that is then refused without any
        // message.
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (v.getId()) {
            case R.id.fragment_join_contest_select_stock_tv_continue:
                if (!checkFinalStockCount()) {
                    return;
                }
                jumpToSelectLeaderStockScreen();
                break;
            case R.id.fragment_join_contest_select_stock_tv_back:
                removePreview();
                break;
            case R.id.fragment_join_contest_select_stock_tv_preview:
                showPreview();
                break;
            case R.id.fragment_join_contest_select_stock_tv_stock_name_header:
                sortByName();
                break;
            case R.id.fragment_join_contest_select_stock_tv_stock_points_header:
                sortByPoints();
                break;
        }
    }

    private void jumpToSelectLeaderStockScreen() {
        // Rebuilt from the full list rather than from the adapter's current data, so it holds
        // every checked stock whether or not preview is showing.
        checkPojoArrayList.clear();
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                checkPojoArrayList.add(pojoArrayList.get(i));
            }
        }

        Fragment fragment = new Join_Contest_Select_Leader_Stock();
        Bundle bundle = new Bundle();

        String contestInfo = GsonHandler.getGsonParser().toJson(pojoContest);
        String stocksInfo = GsonHandler.getGsonParser().toJson(checkPojoArrayList);

        bundle.putString("contestInfo", contestInfo);
        bundle.putString("stocksInfo", stocksInfo);

        fragment.setArguments(bundle);

        // Added on top with a back stack entry instead of replacing this screen, so going back
        // returns here with the checks still set.
        Join_Contest_Main.childfragmentManager.beginTransaction()
                .add(R.id.fragment_join_contest_main_container, fragment, "Join_Contest_Select_Leader_Stock")
                .addToBackStack(null)
                .commit();

    }

    @Override
    public void onItemClick(int position, View view, ArrayList<Pojo_Script> pojoArrayList) {

        // The row views are looked up inside the tapped item view passed by the adapter, so colour
        // and checkbox changes apply to that row only.
        trStock = view.findViewById(R.id.component_join_contest_stock_list_tr);
        cbStock = view.findViewById(R.id.component_join_contest_stock_list_cb);

        // Back is visible only in preview mode, where every shown row is checked; a tap there
        // shakes the row and forces the box back on, so the selection cannot be edited from the
        // preview.
        if (tvBack.getVisibility() == View.VISIBLE) {
            view.startAnimation(animShake);
            cbStock.setChecked(true);
            return;
        }

        if (pojoArrayList.get(position).getChecked()) {
            //STock Remove Here
            if (position % 2 == 0) {
                // Unchecking restores the striped background: even positions get light grey and
                // odd ones grey, so position 3 turns grey.
                trStock.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
            } else {
                trStock.setBackgroundColor(getResources().getColor(R.color.colorGrey));
            }
            cbStock.setChecked(false);
            // The flag on the list entry is what the counters, preview and Continue read, not the
            // checkbox.
            pojoArrayList.get(position).setChecked(false);
            updateStockAndTotalPoints();
        } else {
            //STock Add Here
            if (categoryid.equals("1")) {
                // Category "1" uses gainers points and any other category uses losers points, the
                // same rule both point sums apply.
                tempStockPoints = this.pojoArrayList.get(position).getGainersPoints();
            } else {
                tempStockPoints = this.pojoArrayList.get(position).getLoosersPoints();
            }
            // The single | evaluates both checks, so the points toast can still appear when the
            // count cap has already failed. With a top count of 5 and 4 checked, checkStockLimit
            // counts 1 + 4 = 5 and passes; the next tap counts 6 and is refused.
            if (!checkStockLimit() | !checkTotalPointsLimit(Float.parseFloat(tempStockPoints))) {
                VibrationHandler.getInstance(getContext()).vibrate(40);
                view.startAnimation(animShake);
                cbStock.setChecked(false);
                return;
            }
            // Selected rows turn light green.
            trStock.setBackgroundColor(getResources().getColor(R.color.colorLightGreen));
            cbStock.setChecked(true);
            pojoArrayList.get(position).setChecked(true);
            updateStockAndTotalPoints();
        }
    }

    private void removePreview() {
        // Back puts the full list into the adapter again.
        adapterStocksList.filteredList(pojoArrayList);
        tvBack.setVisibility(View.GONE);
        tvPreview.setVisibility(View.VISIBLE);
    }

    private void showPreview() {

        checkPojoArrayList.clear();
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                checkPojoArrayList.add(pojoArrayList.get(i));
            }
        }

        // With nothing checked there is nothing to preview; the toast explains why and the mode
        // stays unchanged.
        if (checkPojoArrayList.size() < 1) {
            Toast.makeText(getContext(), "Please Select at least one stock to preview ", Toast.LENGTH_SHORT).show();
            return;
        }

        tvBack.setVisibility(View.VISIBLE);
        tvPreview.setVisibility(View.GONE);

        adapterStocksList.filteredList(checkPojoArrayList);
    }

    private void getContestInfo() {
        Bundle bundle = getArguments();
        // The caller must supply the contest JSON under "contestInfo"; with no arguments,
        // getArguments returns null and this line throws.
        String contestinfo = (String) bundle.get("contestInfo");
        pojoContest = GsonHandler.getGsonParser().fromJson(contestinfo, Pojo_Contest.class);

        categoryid = pojoContest.getCategoryid();
        subcontestid = pojoContest.getSubcontestid();
        contestName = pojoContest.getContestName();
        contestStartDate = pojoContest.getContestStartDate();
        contestEndDate = pojoContest.getContestEndDate();
        minStakeAmt = pojoContest.getMinStakeAmt();
        parentContest = pojoContest.getParentContest();
        topCount = pojoContest.getTopCount();
        indexName = pojoContest.getIndexName();
        contestSource = pojoContest.getContestSource();
        maxParticipants = pojoContest.getMaxParticipants();
        maxTeams = pojoContest.getMaxTeams();
    }

    private void setContestInfo() {
        tvContestSource.setText(contestSource);
        // Integer.parseInt throws NumberFormatException unless top count is a whole number string.
        // A top count of 5 displays as /05.
        MAX_STOCK_SELECTED = Integer.parseInt(topCount);
        tvMaxStockSelected.setText("/".concat(dfStockLimit.format(MAX_STOCK_SELECTED)));
    }

    private void sortByPoints() {
        // Clears the name header's arrow so only the active sort column shows one.
        tvStockNameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (isPointsAsc) {
            isPointsAsc = false;
            tvStockPointsHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortDown, null);
            adapterStocksList.sortPointsByDsc();
        } else {
            isPointsAsc = true;
            tvStockPointsHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortUp, null);
            adapterStocksList.sortPointsByAsc();
        }
    }

    private void sortByName() {
        // Clears the points header's arrow so only the active sort column shows one.
        tvStockPointsHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (isNameASC) {
            isNameASC = false;
            tvStockNameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortDown, null);
            adapterStocksList.sortNameByDesc();
        } else {
            isNameASC = true;
            tvStockNameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortUp, null);
            adapterStocksList.sortNameByAsc();
        }
    }

    /*This is the stock check, we are adding 1 in the checkTotalstockLimit because we want to check weather the selected stock count plus curently selecting stock is in range or not*/
    private boolean checkStockLimit() {
        int totalStockSelected = 1;
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                totalStockSelected++;
            }
        }

        // With MAX_STOCK_SELECTED 3 and 2 already checked, the total is 3 and the tap is allowed;
        // with 3 checked it becomes 4 and the tap is refused.
        if (totalStockSelected <= MAX_STOCK_SELECTED) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkTotalPointsLimit(float points) {

        // Starts from the candidate's points and adds each checked stock's points under the
        // category rule. For example, 60 already checked plus a 45-point candidate gives 105,
        // which is over the cap, so the toast shows and false is returned. A total of exactly 100
        // is allowed.
        float totalStockPoints = points;

        if (categoryid.equals("1")) {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalStockPoints = totalStockPoints + Float.parseFloat(pojoArrayList.get(i).getGainersPoints());
                }
            }
        } else {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalStockPoints = totalStockPoints + Float.parseFloat(pojoArrayList.get(i).getLoosersPoints());
                }
            }
        }

        if (totalStockPoints > MAX_TOTAL_POINTS) {
            Toast.makeText(getContext(), "Maximum Points limit reached.", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    private boolean checkFinalStockCount() {
        int totalStockSelected = 0;
        for (int i = 0; i < pojoArrayList.size(); i++) {

            if (pojoArrayList.get(i).getChecked()) {
                totalStockSelected++;
            }
        }

        // A refusal shows no message; onClick simply returns after its vibration.
        if (totalStockSelected < MAX_STOCK_SELECTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Recomputes both counters from scratch over the whole list after each change, using the same
     * category rule as checkTotalPointsLimit, so the display follows the checked flags.
     */
    private void updateStockAndTotalPoints() {

        //UPDATING STOCK COUNTER
        int totalStock = 0;
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                totalStock++;
            }
        }

        //UPDATING TOTAL POINTS
        float totalPoints = 0;
        if (categoryid.equals("1")) {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalPoints = totalPoints + Float.parseFloat(pojoArrayList.get(i).getGainersPoints());
                }
            }
        } else {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalPoints = totalPoints + Float.parseFloat(pojoArrayList.get(i).getLoosersPoints());
                }
            }
        }

        // 3 stocks and 62.5 points display as 03 and 62.5.
        tvStockSelected.setText("" + dfStockLimit.format(totalStock));
        tvTotalPoints.setText("" + dfTotalPoints.format(totalPoints));
    }

    private void initRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvStocks.setLayoutManager(llm);
        rvStocks.hasFixedSize();
        // The adapter receives the field list and this fragment as its click callback; it exists
        // only after a successful load.
        adapterStocksList = new Adapter_Stocks_List(getContext(), Join_Contest_Select_Stock.this, pojoArrayList);
        rvStocks.setAdapter(adapterStocksList);
    }

    private void getCompaniesList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_COMPANIES_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String status = responseJson.getString("status");
                            if (status.equals("1")) {
                                // The list is cleared only when status is "1", so any other status
                                // leaves earlier entries in place.
                                pojoArrayList.clear();
                                JSONArray result = responseJson.getJSONArray("data");
                                if (result != null) {
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject jsonObject = result.getJSONObject(i);
                                        String stockInfo = jsonObject.toString();
                                        // Each item is parsed by Gson, linked to the current
                                        // contest and forced unchecked, so a reload drops all
                                        // earlier selections.
                                        pojoScripts = GsonHandler.getGsonParser().fromJson(stockInfo, Pojo_Script.class);
                                        pojoScripts.setPojoContest(pojoContest);
                                        pojoScripts.setChecked(false);
                                        pojoArrayList.add(pojoScripts);
                                    }
                                    // A new adapter is built after each successful load, replacing
                                    // any earlier one.
                                    initRecyclerView();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing "status" or "data" key, ends here with
                            // only a logged trace; the list may be partly filled and no adapter is
                            // built on this path.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors go to the shared error handler.
                        new VolleyErrorHandler(getContext()).HandleError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body: the app access key and the contest's index
                // name.
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("index_name", indexName);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void initViews(View view) {
        tvContestSource = view.findViewById(R.id.fragment_join_contest_select_stock_tv_contest_source);
        rvStocks = view.findViewById(R.id.fragment_join_contest_select_stock_rv);
        tvContinue = view.findViewById(R.id.fragment_join_contest_select_stock_tv_continue);
        tvBack = view.findViewById(R.id.fragment_join_contest_select_stock_tv_back);
        tvPreview = view.findViewById(R.id.fragment_join_contest_select_stock_tv_preview);

        tvMaxStockSelected = view.findViewById(R.id.fragment_join_contest_select_stock_tv_max_stocks_selected);
        tvStockSelected = view.findViewById(R.id.fragment_join_contest_select_stock_tv_stocks_selected);
        tvTotalPoints = view.findViewById(R.id.fragment_join_contest_select_stock_tv_total_point);

        tvStockNameHeader = view.findViewById(R.id.fragment_join_contest_select_stock_tv_stock_name_header);
        tvStockPointsHeader = view.findViewById(R.id.fragment_join_contest_select_stock_tv_stock_points_header);

        // Arrow icons that the sort methods set as the right-hand compound drawable of a header.
        icSortUp = getResources().getDrawable(R.drawable.ic_sort_up);
        icSortDown = getResources().getDrawable(R.drawable.ic_sort_down);
    }

    private void initAnimation() {
        // The shake is played on a row when a tap is refused.
        animShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
    }

    private void initListeners() {
        // Only these five views route to onClick; row taps arrive through the adapter callback
        // instead.
        tvContinue.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvStockNameHeader.setOnClickListener(this);
        tvStockPointsHeader.setOnClickListener(this);
    }
}
