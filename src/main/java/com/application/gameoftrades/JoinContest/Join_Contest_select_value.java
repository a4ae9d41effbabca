/*
 * Shows the contest source and the previous session's open, high, low and close values fetched
 * from the server, then collects the user's own four values for the current session. The contest
 * arrives as JSON in the fragment arguments. Its index name is posted to the server, and a
 * successful reply fills the previous values and reveals the continue button. On continue, the
 * typed text goes through getValue, checkEmpty and validateValue in that order, all sharing the
 * open/high/low/close fields. Only then are setPOJO and jumpToJoinContest called, which hand the
 * bundled values to the next step as JSON.
 */
package com.application.gameoftrades.JoinContest;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.OhlcValueFilter;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Join_Contest_select_value extends Fragment implements View.OnClickListener {


    private static String TAG="Join_Contest_ohlc_select_value";
    private TextView tvContestSource, tvContinue,tvPreviousDate,tvCurrentDate, tvPreviousOpen,tvPreviousClose, tvPreviousLow, tvPreviousHigh;
    private EditText etCurrentOpen, etCurrentClose, etCurrentLow, etCurrentHigh;
    private  Pojo_Ohlc pojo_ohlc;
    /**
     * Pads to five integer digits and rounds to two decimals, so 123.4 shows as "00123.40" and
     * 17234.567 as "17234.57".
     */
    private DecimalFormat df = new DecimalFormat("00000.00");


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_join__contest_ohlc_select_value,container,false);

        HidingKeyboard.setupUI(view.findViewById(R.id.fragment_join_contest_ohlc_select_value_ll_container),getActivity());
        initViews(view);
        initListeners();
        // The request is asynchronous, so in the next call pojo_prev_ohlc is normally still null
        // and only the contest source is filled in. The previous values appear when the response
        // callback calls setContestInfo again.
        getContestInfo();
        setContestInfo();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Vibrates on every click, before the view id is checked.
        VibrationHandler.getInstance(getContext()).vibrate(40);
        if(view.getId()==R.id.fragment_join_contest_ohlc_select_value_tv_continue){
            getValue();
            // non-short-circuit so every field gets its error state updated
            if(!checkEmpty(etCurrentOpen)|!checkEmpty(etCurrentClose)|!checkEmpty(etCurrentLow)|!checkEmpty(etCurrentHigh))
                return;
            // Runs only after all four fields are non-empty, because validateValue parses each
            // value with Float.parseFloat.
            if(!validateValue())
                return;
            setPOJO();
            jumpToJoinContest();

        }

    }
    /**
     * The argument key "contestInfo" is the same one getContestInfo reads here, so the next
     * fragment receives its data the same way. The fragment is added, not replaced, on the
     * parent's child fragment manager and pushed on the back stack. Back therefore pops it and
     * shows this screen again with its typed values.
     */
    private void jumpToJoinContest(){
        Join_Contest_Join_Contest_Ohlc join_contest_join_contest_ohlc = new Join_Contest_Join_Contest_Ohlc();
        Bundle bd = new Bundle();
        bd.putString("contestInfo", GsonHandler.getGsonParser().toJson(pojo_ohlc));
        join_contest_join_contest_ohlc.setArguments(bd);
        Join_Contest_Main.setStepBarActive(2);
        Join_Contest_Main.childfragmentManager.beginTransaction()
                .add(R.id.fragment_join_contest_main_container, join_contest_join_contest_ohlc,"Join_Contest_Join_Contest_Ohlc")
                .addToBackStack(null)
                .commit();

    }
    /**
     * Stores the values as the trimmed strings the user typed, not the parsed floats. It attaches
     * the contest and the previous values from the server reply.
     */
    private void setPOJO(){
        pojo_ohlc = new  Pojo_Ohlc(open,high,low,close);

        pojo_ohlc.setPojoContest(pojoContest);
        pojo_ohlc.setPojo_prev_ohlc(pojo_prev_ohlc);

    }
    /**
     * Written by getValue and read afterwards by validateValue and setPOJO, so getValue must run
     * first on each click.
     */
    private String open,high,low,close;
    private void getValue(){
        open=etCurrentOpen.getText().toString().trim();
        close=etCurrentClose.getText().toString().trim();
        low=etCurrentLow.getText().toString().trim();
        high=etCurrentHigh.getText().toString().trim();

    }

    private ProgressBar pbMain;
    private Pojo_Contest pojoContest;
    private String categoryid, subcontestid, contestSource, indexName;
    /**
     * Precondition: the fragment's arguments must hold a "contestInfo" JSON string; without
     * arguments, getArguments() returns null and the call fails. Of the four values copied out,
     * only indexName is used by the request below.
     */
    private void getContestInfo(){

        String contestJson=(String) getArguments().get("contestInfo");


        pojoContest = GsonHandler.getGsonParser().fromJson(contestJson,Pojo_Contest.class);

        categoryid =pojoContest.getCategoryid();
        subcontestid=pojoContest.getSubcontestid();
        contestSource=pojoContest.getContestSource();
        indexName=pojoContest.getIndexName();

        // Volley form-encodes the map from getParams into the POST body: the access key plus the
        // index name.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_OHLC_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);

                    // Any status other than "1" leaves the progress bar showing and the continue
                    // button as it is. A missing "status" or "data" key throws; the user is told
                    // and the progress bar hidden.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String prevOhlcJson = jsonData.toString(); //converting JSONObject to String

                        // Gson fills Pojo_Prev_Ohlc by matching the keys of "data" to its
                        // @SerializedName names, such as prev_open and current_date.
                        pojo_prev_ohlc=GsonHandler.getGsonParser().fromJson(prevOhlcJson,Pojo_Prev_Ohlc.class);

                        pbMain.setVisibility(View.GONE);
                        tvContinue.setVisibility(View.VISIBLE);

                        setContestInfo();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pbMain.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(getContext()).HandleError(error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("index_name", indexName);
                return params;
            }
        };

        // Volley delivers both listeners on the main thread, so the callbacks can touch the views
        // directly.
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);

    }
    private Pojo_Prev_Ohlc pojo_prev_ohlc;
    /**
     * Each previous value is a string parsed with Double.parseDouble before formatting. A reply of
     * "17234.5" displays as "17234.50", and a non-numeric value throws NumberFormatException.
     */
    private void setContestInfo(){
        tvContestSource.setText(contestSource);
        if(pojo_prev_ohlc!=null) {
            tvPreviousDate.setText(pojo_prev_ohlc.getPrevDate());
            tvCurrentDate.setText(pojo_prev_ohlc.getCurrentDate());
            tvPreviousOpen.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevOpen())));
            tvPreviousHigh.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevHigh())));
            tvPreviousLow.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevLow())));
            tvPreviousClose.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevClose())));
        }
    }
    private void initViews(View view){
        pbMain=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_pb);
        tvContestSource = view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_contest_source);
        tvContinue = view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_continue);
        tvPreviousDate=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_previous_date);
        tvCurrentDate=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_current_date);
        tvPreviousOpen=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_previous_open);
        tvPreviousClose=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_previous_close);
        tvPreviousLow=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_previous_low);
        tvPreviousHigh=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_previous_high);
        etCurrentOpen=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_et_current_open);
        etCurrentClose=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_et_current_close);
        etCurrentLow=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_et_current_low);
        etCurrentHigh=view.findViewById(R.id.fragment_join_contest_ohlc_select_value_et_current_high);
        // setFilters replaces any filters the view already had, including any set in the layout,
        // so OhlcValueFilter becomes the only input filter on each field.
        etCurrentOpen.setFilters(new InputFilter[] {new OhlcValueFilter()});
        etCurrentHigh.setFilters(new InputFilter[] {new OhlcValueFilter()});
        etCurrentLow.setFilters(new InputFilter[] {new OhlcValueFilter()});
        etCurrentClose.setFilters(new InputFilter[] {new OhlcValueFilter()});


    }
    private void initListeners(){
        tvContinue.setOnClickListener(this);
    }


    /**
     * Returns false and shows the error text and error background when the field is empty.
     * Otherwise it clears both, so a field fixed since the last tap loses its error mark.
     */
    private boolean checkEmpty(EditText editText){
        String text = editText.getText().toString();
        if (text.isEmpty()) {
            editText.setError("Please Enter Value");
            editText.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            editText.setError(null);
            editText.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }
    private Float fopen,fclose,fhigh,flow;
    /**
     * All four backgrounds are reset first so that only the field of the first failing rule is
     * marked. The checks run in order and stop at the first failure: no value may be zero, high
     * must be at least open, and low at most open. Close must lie between low and high. For
     * example, open 100, high 105, low 98 and close 106 passes every earlier check and fails the
     * last one, so only the close field turns red. High ≥ low is not tested on its own, but it
     * follows from high ≥ open ≥ low.
     */
    private boolean validateValue(){
        fopen=Float.parseFloat(open);
        fhigh=Float.parseFloat(high);
        flow=Float.parseFloat(low);
        fclose=Float.parseFloat(close);
        etCurrentOpen.setBackgroundResource(R.drawable.edittext_bg);
        etCurrentHigh.setBackgroundResource(R.drawable.edittext_bg);
        etCurrentLow.setBackgroundResource(R.drawable.edittext_bg);
        etCurrentClose.setBackgroundResource(R.drawable.edittext_bg);
        if(fopen==0){
            Toast.makeText(getContext(), "OPEN Value cannot be zero", Toast.LENGTH_SHORT).show();
            etCurrentOpen.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        if(fhigh==0){
            Toast.makeText(getContext(), "HIGH Value cannot be zero", Toast.LENGTH_SHORT).show();
            etCurrentHigh.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        if(flow==0){
            Toast.makeText(getContext(), "LOW Value cannot be zero", Toast.LENGTH_SHORT).show();
            etCurrentLow.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        if(fclose==0){
            Toast.makeText(getContext(), "CLOSE Value cannot be zero", Toast.LENGTH_SHORT).show();
            etCurrentClose.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        if(fhigh<fopen){
            Toast.makeText(getContext(), "HIGH Value Should be greater than or equal to Open Value", Toast.LENGTH_LONG).show();
            etCurrentHigh.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        if(flow>fopen){
            Toast.makeText(getContext(), "LOW Value Should be less than or equal to Open Value", Toast.LENGTH_LONG).show();
            etCurrentLow.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        // Both comparisons are evaluated with the non-short-circuit |, and either one failing
        // rejects the close value.
        if(fclose>fhigh|fclose<flow){
            Toast.makeText(getContext(), "CLOSE Value Should be in between High and Low Value", Toast.LENGTH_LONG).show();
            etCurrentClose.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        return true;
    }
}
