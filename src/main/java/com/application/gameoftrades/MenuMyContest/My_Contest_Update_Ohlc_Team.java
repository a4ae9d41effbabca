/*
 * Lets the user edit their OHLC values for one contest team and send them to the server. Creating
 * the view reads the JSON strings "contestInfo" and "ohlcInfo" from the arguments. getContestInfo
 * copies ids and the previous and current values into string fields, and setContestInfo shows
 * those fields formatted with df. Tapping Update runs getValue to reload the current* fields from
 * the four inputs, then checkEmpty, validateValue and updateTeam in order; a failed check stops
 * the chain. getValue must run before validateValue and updateTeam, since both read the current*
 * fields rather than the inputs.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Pojo_Contest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.OhlcValueFilter;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My_Contest_Update_Ohlc_Team extends Fragment implements View.OnClickListener {
    private static String TAG = My_Contest_Update_Ohlc_Team.class.getSimpleName();
    private Context context;

    private Pojo_Contest pojoContest;
    private POJO_User_Contest pojo_userContest;
    private POJO_User_Ohlc_Team pojo_user_ohlc_team;

    /**
     * Zero-pads to at least five integer digits with exactly two decimals, so 123.4 becomes
     * "00123.40". US symbols force '.' as the separator on every device locale, which keeps the
     * shown text readable by Float.parseFloat.
     */
    private DecimalFormat df = new DecimalFormat("00000.00", new DecimalFormatSymbols(Locale.US));

    /**
     * Filled by getContestInfo from the argument JSON; subcontestid and teamid identify the team
     * in the update request.
     */
    private String userid,categoryid,subcontestid,teamid,contestSource;
    private String prevDate,prevOpen,prevHigh,prevLow,prevClose;
    /**
     * These start as the user's saved values and are overwritten by getValue with the trimmed
     * input text, which is what updateTeam sends.
     */
    private String currentDate,currentOpen,currentHigh,currentLow,currentClose;

    private EditText etCurrentOpen,etCurrentHigh,etCurrentLow,etCurrentClose;
    private TextView tvContestSource,tvUpdate;
    private ProgressBar pbUpdate;
    private ImageButton ibBack;
    private TextView tvPreviousDate,tvCurrentDate,tvPreviousOpen,tvPreviousHigh,tvPreviousLow,tvPreviousClose;

    private String indexName;

    /**
     * Set by validateValue; the == 0 comparisons unbox these to float.
     */
    private Float fopen,fhigh,flow,fclose;
    public My_Contest_Update_Ohlc_Team() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the Volley callbacks can show toasts and queue the request with a Context.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my__contest__update__ohlc__team, container, false);

        HidingKeyboard.setupUI(view.findViewById(R.id.fragment_my_contest_update_ohlc_team_ll_container),getActivity());
        initViews(view);
         initListeners();

         // getContestInfo must come first, because setContestInfo only displays the fields it
         // fills.
         getContestInfo();
         setContestInfo();

        return view;
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId()){
            case R.id.fragment_my_contest_update_ohlc_team_tv_update: {
                getValue();

                //Check any of value is Empty
                  boolean status = checkEmpty(etCurrentOpen) & checkEmpty(etCurrentClose) & checkEmpty(etCurrentLow) & checkEmpty(etCurrentHigh);

                    // Any blank input stops the update before parsing, because Float.parseFloat
                    // would throw on an empty string.
                    if (!status)
                        break;

                  //Check Valid data entered or not
                  if (!validateValue())
                        break;
                   // Reached only when every input is filled and the values pass the ordering
                   // rules.
                   updateTeam();

                break;
            }
            case R.id.fragment_my_contest_update_ohlc_team_ib_back : {
                // Leaves without sending; edits not yet submitted are dropped.
                MainActivity.fragmentManager.popBackStack();
            }
        }
    }

    private void updateTeam() {
        // Read from the stored profile at send time, so getParams uses the current user.
        userid = (String) new SharedPreferenceHandler(getContext()).getProfile().get("userid");
        // Hiding the Update label while the progress bar shows removes the tap target, so the
        // request cannot be sent twice.
        pbUpdate.setVisibility(View.VISIBLE);
        tvUpdate.setVisibility(View.GONE);
        StringRequest sr = new StringRequest(Request.Method.POST, HandleApiUrl.URL_UPDATE_OHLC_TEAM, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Restored before parsing, so a malformed reply still brings the button back.
                    pbUpdate.setVisibility(View.GONE);
                    tvUpdate.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("msg");

                    // The server's message is shown in both cases; only success leaves the screen
                    // by popping the back stack.
                    if (status.equals("1")){
                        Toast.makeText(context, ""+message, Toast.LENGTH_LONG).show();
                        MainActivity.fragmentManager.popBackStack();
                    }else {
                        Toast.makeText(context, ""+message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The button is restored so the user can retry after a failed request.
                pbUpdate.setVisibility(View.GONE);
                tvUpdate.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("accesskey",HandleApiUrl.accessKey);
                param.put("userid",userid);
                param.put("subcontestid",subcontestid);
                param.put("teamid",teamid);
                // Sends the trimmed input text as typed. If the user does not edit a field, this
                // is the zero-padded text from setContestInfo, for example "00123.40".
                param.put("open",currentOpen);
                param.put("high",currentHigh);
                param.put("low",currentLow);
                param.put("close",currentClose);

                return param;
            }
        };

        VolleySingelton.getInstance(context).addToRequestQueue(sr);
    }

    private void getValue() {
        currentOpen = etCurrentOpen.getText().toString().trim();
        currentHigh = etCurrentHigh.getText().toString().trim();
        currentLow = etCurrentLow.getText().toString().trim();
        currentClose = etCurrentClose.getText().toString().trim();
    }

    private void getContestInfo() {
        Bundle bundle = getArguments();
        // The caller must supply both keys; a missing arguments bundle would throw here.
        String contestInfo = (String) bundle.get("contestInfo");
        String ohlcInfo = (String) bundle.get("ohlcInfo");

        // The same contest JSON is parsed into two types, and each keeps only the fields it
        // declares.
        pojoContest = GsonHandler.getGsonParser().fromJson(contestInfo, Pojo_Contest.class);
        pojo_userContest = GsonHandler.getGsonParser().fromJson(contestInfo, POJO_User_Contest.class);
        pojo_user_ohlc_team = GsonHandler.getGsonParser().fromJson(ohlcInfo, POJO_User_Ohlc_Team.class);

        categoryid = pojoContest.getCategoryid();
        teamid = pojo_user_ohlc_team.getTeamId();
        subcontestid = pojoContest.getSubcontestid();
        contestSource = pojoContest.getContestSource();

        // The previous values are display-only; the user values below prefill the editable inputs.
        prevDate = pojo_user_ohlc_team.getPojoPreviousValue().getDate();
        prevOpen = pojo_user_ohlc_team.getPojoPreviousValue().getOpen();
        prevHigh = pojo_user_ohlc_team.getPojoPreviousValue().getHigh();
        prevLow = pojo_user_ohlc_team.getPojoPreviousValue().getLow();
        prevClose = pojo_user_ohlc_team.getPojoPreviousValue().getClose();

        currentDate = pojo_user_ohlc_team.getPojoUserValue().getDate();
        currentOpen = pojo_user_ohlc_team.getPojoUserValue().getOpen();
        currentHigh = pojo_user_ohlc_team.getPojoUserValue().getHigh();
        currentLow = pojo_user_ohlc_team.getPojoUserValue().getLow();
        currentClose = pojo_user_ohlc_team.getPojoUserValue().getClose();

    }
    private void setContestInfo() {
        tvContestSource.setText(contestSource);

        tvPreviousDate.setText(prevDate);
        tvCurrentDate.setText(currentDate);

        // Each value must be a numeric string, or parseDouble throws and view creation fails.
        etCurrentOpen.setText(df.format(Double.parseDouble(currentOpen)));
        etCurrentHigh.setText(df.format(Double.parseDouble(currentHigh)));
        etCurrentLow.setText(df.format(Double.parseDouble(currentLow)));
        etCurrentClose.setText(df.format(Double.parseDouble(currentClose)));


        tvPreviousOpen.setText(df.format(Double.parseDouble(prevOpen)));
        tvPreviousHigh.setText(df.format(Double.parseDouble(prevHigh)));
        tvPreviousLow.setText(df.format(Double.parseDouble(prevLow)));
        tvPreviousClose.setText(df.format(Double.parseDouble(prevClose)));
    }

    private void initViews(View view) {
        ibBack = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_ib_back);
        pbUpdate = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_pb);
        tvContestSource = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_contest_source);
        tvUpdate = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_update);
        tvPreviousDate = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_previous_date);
        tvCurrentDate = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_current_date);
        tvPreviousOpen = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_previous_open);
        tvPreviousClose = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_previous_close);
        tvPreviousLow = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_previous_low);
        tvPreviousHigh = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_tv_previous_high);
        etCurrentOpen = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_et_current_open);
        etCurrentClose = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_et_current_close);
        etCurrentLow = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_et_current_low);
        etCurrentHigh = view.findViewById(R.id.fragment_my_contest_update_ohlc_team_et_current_high);

        // setFilters replaces the whole filter array, so each input keeps only an OhlcValueFilter,
        // and any filters set in the layout are dropped.
        etCurrentOpen.setFilters(new InputFilter[]{ new OhlcValueFilter() });
        etCurrentHigh.setFilters(new InputFilter[]{ new OhlcValueFilter() });
        etCurrentLow.setFilters(new InputFilter[]{ new OhlcValueFilter() });
        etCurrentClose.setFilters(new InputFilter[]{ new OhlcValueFilter() });
    }

    private void initListeners() {
        tvUpdate.setOnClickListener(this);
        ibBack.setOnClickListener(this);
    }

    private boolean checkEmpty(EditText editText){
        // Tests the raw untrimmed text; a failing input gets an error message and the error
        // background.
        if (editText.getText().toString().isEmpty()){
            editText.setError("Please Enter Value");
            editText.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        // Clears the earlier error state, so a corrected input looks normal again.
        editText.setError(null);
        editText.setBackgroundResource(R.drawable.edittext_bg);
        return true;
    }

    private boolean validateValue() {
        fopen = Float.parseFloat(currentOpen);
        fhigh = Float.parseFloat(currentHigh);
        flow = Float.parseFloat(currentLow);
        fclose = Float.parseFloat(currentClose);

        // All backgrounds are reset first, so only the input that fails below ends up highlighted.
        etCurrentOpen.setBackgroundResource(R.drawable.edittext_bg);
        etCurrentHigh.setBackgroundResource(R.drawable.edittext_bg);
        etCurrentLow.setBackgroundResource(R.drawable.edittext_bg);
        etCurrentClose.setBackgroundResource(R.drawable.edittext_bg);

       // Checks run in a fixed order and only the first failure is reported. All four values must
       // be nonzero before any ordering check.
       if (fopen == 0){
           Toast.makeText(getContext(), "OPEN Value cannot be zero", Toast.LENGTH_SHORT).show();
           etCurrentOpen.setBackgroundResource(R.drawable.edittext_error_bg);
           return false;
       }else  if (fhigh == 0){
           Toast.makeText(getContext(), "HIGH Value cannot be zero", Toast.LENGTH_SHORT).show();
           etCurrentHigh.setBackgroundResource(R.drawable.edittext_error_bg);
           return false;
       }else if (flow == 0){
           Toast.makeText(getContext(), "LOW Value cannot be zero", Toast.LENGTH_SHORT).show();
           etCurrentLow.setBackgroundResource(R.drawable.edittext_error_bg);
           return false;
       }else  if (fclose == 0){
           Toast.makeText(getContext(), "CLOSE Value cannot be zero", Toast.LENGTH_SHORT).show();
           etCurrentClose.setBackgroundResource(R.drawable.edittext_error_bg);
           return false;
       }else  if (fhigh < fopen){
           Toast.makeText(getContext(), "HIGH Value Should be greater than or equal to Open Value", Toast.LENGTH_LONG).show();
           etCurrentHigh.setBackgroundResource(R.drawable.edittext_error_bg);
           return false;
       }else  if (flow > fopen){
           Toast.makeText(getContext(), "LOW Value Should be less than or equal to Open Value", Toast.LENGTH_LONG).show();
           etCurrentLow.setBackgroundResource(R.drawable.edittext_error_bg);
           return false;
       }else if (fclose > fhigh | fclose < flow){
           Toast.makeText(getContext(), "CLOSE Value Should be in between High and Low Value", Toast.LENGTH_LONG).show();
           etCurrentClose.setBackgroundResource(R.drawable.edittext_error_bg);
           return false;
       }else
           return true;
    }

}
