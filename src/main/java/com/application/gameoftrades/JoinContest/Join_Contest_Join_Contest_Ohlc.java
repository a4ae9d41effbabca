/*
 * Shows one contest's OHLC values next to the previous day's values and lets the user join that
 * contest. onCreateView reads the contest JSON from the fragment arguments, fills the screen, and
 * asks the server whether and how the user may join. That answer fills shared fields (status,
 * first-time flag, sponsored flag, credits, free teams). A tap on the join button reads those
 * fields to pick a join mode: sponsored, credits or free teams. Credit and free-team choices are
 * checked locally before the join request is posted. On success the fragment is replaced by a
 * success screen that receives the contest, the OHLC data and the returned team name.
 */
package com.application.gameoftrades.JoinContest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Transactions.AddMoneyActivity;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Join_Contest_Join_Contest_Ohlc extends Fragment implements View.OnClickListener {

    private TextView tvJoinContest;
    /**
     * Last status from checkJoinContest. It is "1" after a good check and forced to "-1" by every
     * failed one, so the next tap retries the check instead of joining.
     */
    private String checkJoinContestStatus;
    /**
     * The three mode values below are sent verbatim as the "joincontestmode" request parameter.
     */
    private static final String JOINMODE_CREDIT="credits";
    private static final String JOINMODE_FREE_TEAMS="freeteam";
    private static final String JOINMODE_SPONSORED="sponsored";


    private ProgressBar pbJoin;


    /**
     * Set by onClick or by the mode dialog before checkCredits, checkFreeTeams and joinContest
     * read it; those methods depend on it being assigned first.
     */
    private String joincontestmode;

    private String userid;
    /**
     * Compared against the literal string "true", as is isSponsored; both come from the check
     * response.
     */
    private String isFirstTime;
    /**
     * Parsed from the check response strings. Compared with == 0 in onClick and <= 0 in
     * checkFreeTeams.
     */
    private Double freeTeams;
    private Double userCredits;

    private String isSponsored;

    private Pojo_Ohlc pojo_ohlc;
    private Pojo_Prev_Ohlc pojo_prev_ohlc;
    private Pojo_Contest pojoContest;

    private String contestEntryFee;
    private String contestName;
    private String contestStartTime;
    private String subcontestid;
    /**
     * Whole-number form of contestEntryFee. It is the credit threshold in checkCredits and the
     * base of the shortfall shown in the add-credit dialog.
     */
    private int minStakeAmt;

    private static String TAG = "Join_Contest_Join_Contest_Ohlc";

    /**
     * Pads to five integer digits and two decimals, so 123.4 prints as "00123.40" and 18250 as
     * "18250.00".
     */
    private DecimalFormat df=new DecimalFormat("00000.00");


    private TextView tvContestName,tvContestStartTime,tvContestEntryFee,tvCurrentDate,tvPreviousDate,tvPreviousHigh,tvPreviousClose,tvPreviousLow,tvPreviousOpen,tvCurrentLow,tvCurrentHigh,tvCurrentOpen,tvCurrentClose;

     private String currentOpen;
     private String currentHigh;
     private String currentLow;
     private String currentClose;
     private String previousOpen;
     private String previousClose;
     private String previousHigh;
     private String previousLow;
     private String currentDate;
     private String previousDate;
     private String teamName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       View view=inflater.inflate(R.layout.fragment_join__contest__join__contest__ohlc,container,false);

       // Order matters: views must exist before listeners and text are set, and getContestInfo
       // must fill subcontestid and the OHLC strings before setContestInfo and checkJoinContest
       // use them.
       initViews(view);
       initListeners();
       getContestInfo();
       setContestInfo();
       checkJoinContest();

       return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks again on every return, e.g. after adding money, so the balance is current.
        checkJoinContest();
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (v.getId()){

            case R.id.fragment_join_contest_join_contest_ohlc_tv_join_contest:

                // "-1" marks a failed eligibility check, so this tap re-runs the check rather than
                // joining with stale or unset fields.
                if (checkJoinContestStatus.equals("-1")){//error occured

                    checkJoinContest();
                }
                else {

                    // Sponsored contests join straight away with no credit or free-team check.
                    if (isSponsored.equals("true")){

                        joincontestmode=JOINMODE_SPONSORED;
                        joinContest();

                    }
                    else {
                        // The non-short-circuit | evaluates both sides. First-time users and users
                        // with no free teams skip the mode dialog and pay with credits. For
                        // example, isFirstTime "false" with freeTeams 2.0 reaches chooseJoinMode
                        // instead.
                        if (isFirstTime.equals("true") | freeTeams==0){

                            joincontestmode=JOINMODE_CREDIT;

                            if (checkCredits()){

                                joinContest();
                            }

                        }
                        else {
                            chooseJoinMode();
                        }

                    }
                }

                break;


        }
    }

    //****************************************************************** joincontest Section ************************************************//

    private void joinContest(){

        // Swapping the button for the spinner keeps it from being tapped again while the join
        // request is in flight.
        pbJoin.setVisibility(View.VISIBLE);
        tvJoinContest.setVisibility(View.GONE);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, HandleApiUrl.URL_JOIN_CONTEST_OHLC, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached, when getContext would be
                // null and the views gone, so it is dropped.
                if (!isAdded()) return;

                try {
                    JSONObject jsonObject=new JSONObject(response);

                    String jsonStatus=jsonObject.getString("status");
                    String jsonMsg=jsonObject.getString("msg");

                    // Only status "1" counts as joined; its data object carries the assigned team
                    // name under "Team".
                    if (jsonStatus.equals("1")){

                        JSONObject jsonData=jsonObject.getJSONObject("data");

                        teamName=jsonData.getString("Team");

                        Join_Contest_Success joinContest_success=new Join_Contest_Success();
                        Bundle bundle=new Bundle();

                        // The contest and OHLC objects are turned back into JSON strings so they
                        // can travel in the success fragment's Bundle.
                        String contestJson=GsonHandler.getGsonParser().toJson(pojoContest);
                        String ohlcJson=GsonHandler.getGsonParser().toJson(pojo_ohlc);

                        bundle.putString("contestInfo",contestJson);
                        bundle.putString("ohlcInfo",ohlcJson);
                        bundle.putString("teamName",teamName);
                        joinContest_success.setArguments(bundle);
                        // The spinner is not hidden here because this whole view is replaced by
                        // the success screen.
                        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container,joinContest_success,null).commit();




                    }
                    else {
                        // On a refused join the server's message is shown and the button comes
                        // back so the user can try again.
                        Toast.makeText(getContext(), jsonMsg, Toast.LENGTH_SHORT).show();

                        pbJoin.setVisibility(View.GONE);
                        tvJoinContest.setVisibility(View.VISIBLE);
                    }



                } catch (JSONException e) {
                    e.printStackTrace();

                    pbJoin.setVisibility(View.GONE);
                    tvJoinContest.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pbJoin.setVisibility(View.GONE);
                tvJoinContest.setVisibility(View.VISIBLE);

                Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                // open, high, low and close are the current values read from the arguments, sent
                // as the original strings, not the padded display text.
                Map<String,String> params=new HashMap<>();
                params.put("accesskey",HandleApiUrl.accessKey);
                params.put("userid",userid);
                params.put("subcontestid",subcontestid);
                params.put("open",currentOpen);
                params.put("high",currentHigh);
                params.put("low",currentLow);
                params.put("close",currentClose);
                params.put("joincontestmode",joincontestmode);

                return  params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);

    }
  //**************************************************** check credits ********************************************************//
  private boolean checkCredits(){

      // The check only blocks in credit mode. Credits 40.0 against a stake of 50 open the
      // add-credit dialog and return false; credits of exactly 50.0 pass.
      if (joincontestmode.equals(JOINMODE_CREDIT) && userCredits<minStakeAmt){

          showAddCreditDialogBox();
          return false;
      }

      else {

          return true;
      }
  }

  //**************************************************** check freeteams ********************************************************//

    private boolean checkFreeTeams(){

        // First-time users are refused free-team play whatever their count. Otherwise, for
        // example, freeTeams 0.0 is refused and 1.0 passes. Modes other than free teams always
        // pass.
        if (joincontestmode.equals(JOINMODE_FREE_TEAMS) && isFirstTime.equals("true")){

            showNoFreeTeamsDialogBox();
            return false;
        }
        else if (joincontestmode.equals(JOINMODE_FREE_TEAMS) && freeTeams<=0){

            showNoFreeTeamsDialogBox();
            return false;
        }
        else {

            return true;
        }
    }

  //**************************************************** show no free teams dialog ********************************************************//

    private void showNoFreeTeamsDialogBox(){

        Dialog noFreeTeamDialog=new Dialog(getContext());
        noFreeTeamDialog.setContentView(R.layout.component_no_freeteams_dialog);
        noFreeTeamDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnInvite=noFreeTeamDialog.findViewById(R.id.component_no_freeteams_dialog_btn_invite);
        TextView tvFreeTeams=noFreeTeamDialog.findViewById(R.id.component_no_freeteams_dialog_tv_freeteam);
        TextView tvMsg=noFreeTeamDialog.findViewById(R.id.component_no_freeteams_dialog_tv_msg);

        // The "00" pattern prints at least two digits with no decimals, so 3.0 shows as "03" and
        // 12.0 as "12".
        DecimalFormat dc=new DecimalFormat("00");
        dc.setGroupingUsed(true);

        String freeTeamsMsg=""+dc.format(freeTeams);
        tvFreeTeams.setText(freeTeamsMsg);


        // For first-time users the button turns into a plain "OK" and the message explains the
        // wallet requirement; otherwise the layout's own text stays.
        if (isFirstTime.equals("true")){

            btnInvite.setText("OK");
            tvMsg.setText("To use your Free Games Earned, you need to play atleast one contest using your wallet balance.");
        }

        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button re-runs the eligibility check so the join button and cached fields
                // are refreshed after the dialog closes.
                checkJoinContest();
                noFreeTeamDialog.dismiss();
            }
        });

        // Tapping outside does not close the dialog, so the user has to go through its button.
        noFreeTeamDialog.setCanceledOnTouchOutside(false);
        noFreeTeamDialog.show();
    }


  //**************************************************** add credit dialog ********************************************************//

    private void showAddCreditDialogBox(){

        Dialog addCreditDialog=new Dialog(getContext());
        addCreditDialog.setContentView(R.layout.component_add_credits_dialog);

        Button btnAddCredit=addCreditDialog.findViewById(R.id.component_add_credits_dialog_btn_add);
        TextView tvUserBalance=addCreditDialog.findViewById(R.id.component_add_credits_dialog_tv_your_balance);
        TextView tvMsg=addCreditDialog.findViewById(R.id.component_add_credits_dialog_tv_msg);

        // "00.##" keeps at least two integer digits and up to two decimals, dropping trailing
        // zeros: 5.0 shows as "05", 123.456 as "123.46".
        DecimalFormat dc=new DecimalFormat("00.##");
        dc.setGroupingUsed(true);

        String userbalance="₹"+dc.format(userCredits);
        tvUserBalance.setText(userbalance);
        // The shortfall is printed with at least two integer digits and up to two decimals. For
        // example, credits 45.5 and stake 50 give a shortfall of 4.5, shown as "ADD ₹04.5".
        String addMoneyMsg="ADD ₹"+dc.format((minStakeAmt-userCredits));
        btnAddCredit.setText(addMoneyMsg);


        btnAddCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent addMoneyIntent=new Intent(getContext(), AddMoneyActivity.class);
                // The shortfall is passed as a plain double string, for example "4.5" for credits
                // 45.5 against a stake of 50.
                addMoneyIntent.putExtra("amount",String.valueOf((minStakeAmt-userCredits)));
                startActivity(addMoneyIntent);
                // startActivity returns immediately, so this check goes out while the add-money
                // screen is still opening; onResume checks again when the user comes back.
                checkJoinContest();
                // The dialog is dismissed only after the add-money screen has been started and the
                // re-check queued.
                addCreditDialog.dismiss();

            }
        });

        addCreditDialog.setCanceledOnTouchOutside(false);
        addCreditDialog.show();
    }

  //**************************************************** choose game play mode ********************************************************//

    private void chooseJoinMode(){

        Dialog joinModeDialog=new Dialog(getContext());
        joinModeDialog.setContentView(R.layout.component_join_contest_mode_dialog);

        Button btnProceed=joinModeDialog.findViewById(R.id.component_join_contest_mode_dialog_btn_proceed);
        RadioGroup rgJoinMode=joinModeDialog.findViewById(R.id.component_join_contest_mode_dialog_rg);

        // This listener records the mode as soon as a button is picked. Proceed reads the checked
        // id again anyway, so the mode is correct even without this listener.
        rgJoinMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){

                    case R.id.component_join_contest_mode_dialog_rb_credits:

                        joincontestmode=JOINMODE_CREDIT;

                        break;

                    case R.id.component_join_contest_mode_dialog_rb_free_team:

                        joincontestmode=JOINMODE_FREE_TEAMS;

                        break;

                }
            }
        });

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If no radio button is checked, neither case matches: the dialog stays open and
                // nothing is sent.
                switch (rgJoinMode.getCheckedRadioButtonId()){

                    case R.id.component_join_contest_mode_dialog_rb_credits:

                        joincontestmode=JOINMODE_CREDIT;

                        // The mode dialog is closed before the checks, so any add-credit or
                        // no-free-team dialog they open appears on its own.
                        joinModeDialog.dismiss();

                        if (checkCredits()){
                            joinContest();
                        }

                        break;

                    case R.id.component_join_contest_mode_dialog_rb_free_team:

                        joincontestmode=JOINMODE_FREE_TEAMS;

                        joinModeDialog.dismiss();

                        if (checkFreeTeams()){
                            joinContest();
                        }

                        break;

                }


            }
        });

        joinModeDialog.setCanceledOnTouchOutside(false);
        joinModeDialog.show();
    }


    //**************************************************** check join contest ********************************************************//

    private void checkJoinContest(){

        // The join button stays hidden until this check answers, so the user can't tap it while
        // the check is still in flight.
        pbJoin.setVisibility(View.VISIBLE);
        tvJoinContest.setVisibility(View.GONE);

        StringRequest stringRequest= new StringRequest(Request.Method.POST, HandleApiUrl.URL_CHECK_JOIN_CONTEST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;

                try {
                    JSONObject jsonObject=new JSONObject(response);

                    // The status goes straight into the shared field that onClick tests; a non-"1"
                    // value is then replaced with "-1" below.
                    checkJoinContestStatus=jsonObject.getString("status");
                    String jsonMsg=jsonObject.getString("msg");

                    if (checkJoinContestStatus.equals("1")){

                        JSONObject jsonData=jsonObject.getJSONObject("data");

                        // These four fields drive every later decision in onClick, checkCredits
                        // and checkFreeTeams, and are refreshed on each call here, including from
                        // onResume.
                        isFirstTime=jsonData.getString("isfirstime");
                        isSponsored=jsonData.getString("issponsored");

                        userCredits=Double.parseDouble(jsonData.getString("usercredits"));
                        freeTeams=Double.parseDouble(jsonData.getString("freeteams"));

                        pbJoin.setVisibility(View.GONE);
                        tvJoinContest.setVisibility(View.VISIBLE);

                        // Sponsored contests read "JOIN FREE"; any other gets the layout's text
                        // back, replacing "Try Again" if an earlier check failed.
                        if (isSponsored.equals("true")){

                            tvJoinContest.setText("JOIN FREE");
                        }
                        else {
                            tvJoinContest.setText("JOIN CONTEST");
                        }




                    }
                    else {

                        // Any server status other than "1" is normalised to "-1", the single
                        // failure marker onClick looks for, and the button is relabelled "Try
                        // Again".
                        checkJoinContestStatus="-1";
                        pbJoin.setVisibility(View.GONE);
                        tvJoinContest.setVisibility(View.VISIBLE);
                        tvJoinContest.setText("Try Again");
                        Toast.makeText(getContext(), jsonMsg, Toast.LENGTH_SHORT).show();
                    }



                } catch (JSONException e) {
                    e.printStackTrace();

                    // Malformed JSON is treated like a refused check: the failure marker is set
                    // and the button offers a retry.
                    checkJoinContestStatus="-1";
                    pbJoin.setVisibility(View.GONE);
                    tvJoinContest.setVisibility(View.VISIBLE);
                    tvJoinContest.setText("Try Again");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // On a network error the marker is set but the button keeps its previous text; a
                // tap still retries the check because of the "-1".
                checkJoinContestStatus="-1";
                pbJoin.setVisibility(View.GONE);
                tvJoinContest.setVisibility(View.VISIBLE);
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params=new HashMap<>();

                // Only the user and sub-contest are sent; the server works out credits, free teams
                // and the sponsored flag from them.
                params.put("accesskey",HandleApiUrl.accessKey);
                params.put("userid",userid);
                params.put("subcontestid",subcontestid);

                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    //**************************************************** get contest info ********************************************************//

    private void getContestInfo(){

        // The user id comes from the stored user map and is sent with both the check and the join
        // requests.
        SharedPreferenceHandler sharedPreferenceHandler=new SharedPreferenceHandler(getContext());

        HashMap<String, String> user = sharedPreferenceHandler.getUser();

        userid = user.get("userid");

        Bundle bundle=getArguments();

        // The "contestInfo" argument holds the whole Pojo_Ohlc JSON, with the contest and
        // previous-day objects nested inside it.
        String ohlcJson=(String) bundle.get("contestInfo");

         pojo_ohlc= GsonHandler.getGsonParser().fromJson(ohlcJson,Pojo_Ohlc.class);

         pojoContest=pojo_ohlc.getPojoContest();
         pojo_prev_ohlc=pojo_ohlc.getPojo_prev_ohlc();

         subcontestid=pojoContest.getSubcontestid();
         contestName=pojoContest.getContestName();
         contestStartTime=pojoContest.getContestStartDate();
         contestEntryFee=pojoContest.getMinStakeAmt();
         // Integer.parseInt throws NumberFormatException if the fee string is not a whole number,
         // such as "50.5", and that exception is not caught here.
         minStakeAmt=Integer.parseInt(contestEntryFee);

         currentOpen=pojo_ohlc.getOpen();
         currentHigh=pojo_ohlc.getHigh();
         currentLow=pojo_ohlc.getLow();
         currentClose=pojo_ohlc.getClose();



    }

    private void setContestInfo(){

        tvContestName.setText(contestName);
        tvContestStartTime.setText(contestStartTime);
        // A fee of "50" is shown as "₹50 |".
        String entryFee="₹"+contestEntryFee+" |";
        tvContestEntryFee.setText(entryFee);

        // Each value is parsed from its string and re-printed through df, so every OHLC string
        // must be numeric: "18250.5" shows as "18250.50".
        tvCurrentOpen.setText(df.format(Double.parseDouble(currentOpen)));
        tvCurrentHigh.setText(df.format(Double.parseDouble(currentHigh)));
        tvCurrentLow.setText(df.format(Double.parseDouble(currentLow)));
        tvCurrentClose.setText(df.format(Double.parseDouble(currentClose)));


        // Dates are shown exactly as they arrive, with no parsing or formatting.
        tvCurrentDate.setText(pojo_prev_ohlc.getCurrentDate());
        tvPreviousDate.setText(pojo_prev_ohlc.getPrevDate());

        tvPreviousOpen.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevOpen())));
        tvPreviousHigh.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevHigh())));
        tvPreviousLow.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevLow())));
        tvPreviousClose.setText(df.format(Double.parseDouble(pojo_prev_ohlc.getPrevClose())));

    }

    private void initListeners(){

        // The join button is the only view wired to onClick, so its switch has just one case.
        tvJoinContest.setOnClickListener(this);

    }

    /**
     * Must run before every other method that touches a view. Each of them uses these fields
     * without a null check.
     */
    private void initViews(View view){

        pbJoin=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_pb);
        tvJoinContest=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_join_contest);

        tvContestName=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_contest_name);
        tvContestStartTime=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_contest_start_time);
        tvContestEntryFee=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_contest_entry_fee);

        tvCurrentDate=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_current_date);
        tvPreviousDate=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_previous_date);

        tvPreviousOpen=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_previous_open);
        tvPreviousClose=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_previous_close);
        tvPreviousHigh=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_previous_high);
        tvPreviousLow=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_previous_low);

        tvCurrentOpen=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_current_open);
        tvCurrentClose=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_current_close);
        tvCurrentLow=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_current_low);
        tvCurrentHigh=view.findViewById(R.id.fragment_join_contest_join_contest_ohlc_tv_current_high);


    }
}
