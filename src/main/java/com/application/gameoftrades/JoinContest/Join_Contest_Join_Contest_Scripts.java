/*
 * Shows a chosen contest with its selected scripts and lets the user join it over two Volley POST
 * calls. onCreateView reads the contest and script JSON from the fragment arguments into fields.
 * It then fills the header views and asks the server whether the user may join, caching credits,
 * free teams and flags from the reply. A tap on the join text uses those cached values to pick a
 * join mode, optionally through a chooser or a top-up dialog. The join request then sends the mode
 * with the script list, and on success hands the same JSON plus the returned team name to the
 * success screen.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Join_Contest_Join_Contest_Scripts extends Fragment implements View.OnClickListener {

    /**
     * Values sent to the server as the joincontestmode parameter; the onClick branches and the
     * chooser dialog pick one of them.
     */
    private static final String JOINMODE_SPONSORED = "sponsored";
    private static final String JOINMODE_CREDIT = "credits";
    private static final String JOINMODE_FREE_TEAMS = "freeteam";

    private static String TAG = "Join_Contest_Join_Contest_Gainers_Losers";
    private String userid, categoryid, subcontestid, leaderstockid, scriptsid = "", contestName, contestStartDate, contestEndDate, contestSource, parentContest, topCount, indexName, maxParticipants, maxTeams, joincontestmode, teamName;
    /**
     * Holds the server status "1" after a successful check, or "-1" set locally after any failed
     * check; "-1" turns the next tap into a retry of the check instead of a join.
     */
    private String checkJoinContestStatus;
    /**
     * Both hold the strings the check returns and are compared against "true".
     */
    private String isSponsored, isFirstTime;
    /**
     * Filled from the check reply as parsed doubles and null until the first successful check;
     * freeTeams is unboxed when compared with 0.
     */
    private Double userCredits,freeTeams;

    private int minStakeAmt;
    private Pojo_Contest pojoContest;
    private ArrayList<Pojo_Script> pojoArrayList;
    private TextView tvContestName, tvContestStartDate, tvContestFee, tvJoinContest;
    private ImageView ivIcon;
    private CardView cvMain;
    private ProgressBar pbJoin;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_join__contest__join__contest__scripts, container, false);

        // Order matters: the views must exist before anything writes to them, and getContestInfo
        // must run first because setContestInfo and checkJoinContest read the fields it fills
        // (userid, subcontestid, minStakeAmt, names).
        initViews(view);
        getContestInfo();
        setContestInfo();
        checkJoinContest();
        initListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-runs the eligibility check each time the fragment comes back, so a balance topped up
        // in AddMoneyActivity shows up in userCredits before the next tap.
        checkJoinContest();
    }

    @Override
    public void onClick(View view) {

        //Vibration
        VibrationHandler.getInstance(getContext()).vibrate(40);

        if (view.getId() == R.id.fragment_join_contest_join_contest_gainers_losers_tv_join) {
            // A failed check means the cached credits and flags may be stale or null, so the tap
            // only retries the check.
            if (checkJoinContestStatus.equals("-1")) {
                checkJoinContest();
                return;
            }
            // Sponsored contests skip every balance check and join at once.
            if(isSponsored.equals("true")){
                joincontestmode = JOINMODE_SPONSORED;
                joinContest();
                return;

            }
            // First-time users and users whose free teams equal zero can only pay from credits, so
            // no chooser is shown; every other user picks between credits and a free team.
            if(isFirstTime.equals("true") | freeTeams == 0){
                joincontestmode = JOINMODE_CREDIT;
                if(checkCredits()) {
                    joinContest();
                }
            }else {
                chooseJoinMode();
            }
        }
    }

    /**
     * Shows a non-cancellable chooser for the payment mode; tapping outside does nothing, so the
     * user must press Proceed.
     */
    private void chooseJoinMode() {
        final Dialog joinModeDialog = new Dialog(getContext());
        joinModeDialog.setContentView(R.layout.component_join_contest_mode_dialog);
        joinModeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnProceed = joinModeDialog.findViewById(R.id.component_join_contest_mode_dialog_btn_proceed);
        final RadioGroup rgJoinMode = joinModeDialog.findViewById(R.id.component_join_contest_mode_dialog_rg);

        // Tracks the current radio choice in joincontestmode as the user changes it.
        rgJoinMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId){
                    case R.id.component_join_contest_mode_dialog_rb_credits:
                        joincontestmode = JOINMODE_CREDIT;
                        break;
                    case R.id.component_join_contest_mode_dialog_rb_free_team:
                        joincontestmode = JOINMODE_FREE_TEAMS;
                        break;
                }
            }
        });
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the checked button again at Proceed time; if nothing is checked, neither
                // case matches, so nothing happens and the dialog stays open.
                switch (rgJoinMode.getCheckedRadioButtonId()){
                    case R.id.component_join_contest_mode_dialog_rb_credits:
                        joincontestmode = JOINMODE_CREDIT;
                        // The chooser is dismissed before the check so any follow-up dialog from
                        // checkCredits is shown on its own.
                        joinModeDialog.dismiss();
                        if(checkCredits()) {
                            joinContest();
                        }
                        break;
                    case R.id.component_join_contest_mode_dialog_rb_free_team:
                        joincontestmode = JOINMODE_FREE_TEAMS;
                        joinModeDialog.dismiss();
                        if(checkFreeTeams()) {
                            joinContest();
                        }
                        break;
                }
            }
        });
        joinModeDialog.setCanceledOnTouchOutside(false);
        joinModeDialog.show();
    }

    /**
     * Returns false and opens the top-up dialog only in credit mode when the balance is below the
     * fee, e.g. 20.5 credits against a fee of 50; any other mode passes.
     */
    private boolean checkCredits() {
        if(joincontestmode.equals(JOINMODE_CREDIT) && userCredits < minStakeAmt) {
            showAddCreditDialogBox();
            return false;
        }
        return true;
    }

    /**
     * First-time users may not use free teams at all, and others need a positive count; both
     * failures show the same dialog, which then changes its wording for first-time users.
     */
    private boolean checkFreeTeams() {
        if(joincontestmode.equals(JOINMODE_FREE_TEAMS) && isFirstTime.equals("true")) {
            showNoFreeTeamsDialogBox();
            return false;
        }
        if(joincontestmode.equals(JOINMODE_FREE_TEAMS) && freeTeams<=0) {
            showNoFreeTeamsDialogBox();
            return false;
        }
        return true;
    }

    private void showNoFreeTeamsDialogBox() {
        final Dialog noFreeTeamDialog = new Dialog(getContext());
        noFreeTeamDialog.setContentView(R.layout.component_no_freeteams_dialog);
        noFreeTeamDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnInvite = noFreeTeamDialog.findViewById(R.id.component_no_freeteams_dialog_btn_invite);
        TextView tvFreeTeam = noFreeTeamDialog.findViewById(R.id.component_no_freeteams_dialog_tv_freeteam);
        TextView tvMsg = noFreeTeamDialog.findViewById(R.id.component_no_freeteams_dialog_tv_msg);

        // The "00" pattern pads to two digits and rounds away any fraction, e.g. 3.0 is shown as
        // "03".
        DecimalFormat decimalFormat = new DecimalFormat("00");
        decimalFormat.setGroupingUsed(true);

        tvFreeTeam.setText(""+decimalFormat.format(freeTeams));
        // For first-time users the dialog becomes a plain notice: the button reads OK and the
        // message explains that one paid contest must come first.
        if(isFirstTime.equals("true")){
            btnInvite.setText("OK");
            tvMsg.setText("To use your Free Games Earned, you need to play atleast one contest using your wallet balance."); }
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button refreshes the eligibility data before closing, so the next tap uses
                // current values.
                checkJoinContest();
                noFreeTeamDialog.dismiss();
            }
        });
        noFreeTeamDialog.setCanceledOnTouchOutside(false);
        noFreeTeamDialog.show();
    }

    private void showAddCreditDialogBox() {
        final Dialog addCreditDialog = new Dialog(getContext());
        addCreditDialog.setContentView(R.layout.component_add_credits_dialog);
        addCreditDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnAdd = addCreditDialog.findViewById(R.id.component_add_credits_dialog_btn_add);
        TextView tvYourBalance = addCreditDialog.findViewById(R.id.component_add_credits_dialog_tv_your_balance);
        TextView tvMsg = addCreditDialog.findViewById(R.id.component_add_credits_dialog_tv_msg);

        // The pattern "00.##" shows at least two integer digits and up to two decimals; with a fee
        // of 50 and 20.5 credits the balance reads "₹20.5" and the button reads "ADD ₹29.5".
        DecimalFormat decimalFormat = new DecimalFormat("00.##");
        decimalFormat.setGroupingUsed(true);

        tvYourBalance.setText("₹" + decimalFormat.format(userCredits));
        btnAdd.setText("ADD ₹" + decimalFormat.format(minStakeAmt - userCredits));
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), AddMoneyActivity.class);
                // The shortfall is sent as String.valueOf of a double, e.g. "29.5", or "30.0" for
                // a whole amount.
                intent.putExtra("amount", String.valueOf(minStakeAmt - userCredits));
                startActivity(intent);

                // Started right after the activity is launched, while AddMoneyActivity is still
                // open; onResume checks again once the user returns.
                checkJoinContest();

                addCreditDialog.dismiss();
            }
        });
        addCreditDialog.setCanceledOnTouchOutside(false);
        addCreditDialog.show();
    }

    /**
     * Hides the join text behind the progress bar until the reply arrives, so the user cannot tap
     * while the request is in flight.
     */
    private void checkJoinContest() {
        pbJoin.setVisibility(View.VISIBLE);
        tvJoinContest.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_CHECK_JOIN_CONTEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment has left its activity, when
                        // getContext would be null, so it is dropped.
                        if (!isAdded()) return;

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            checkJoinContestStatus = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");

                            // Only status "1" carries a data object; its four values replace the
                            // cached ones used by onClick and the checks.
                            if (checkJoinContestStatus.equals("1")) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                isFirstTime = jsonData.getString("isfirstime");
                                isSponsored = jsonData.getString("issponsored");
                                userCredits = Double.parseDouble(jsonData.getString("usercredits"));
                                freeTeams = Double.parseDouble(jsonData.getString("freeteams"));
                                pbJoin.setVisibility(View.GONE);
                                tvJoinContest.setVisibility(View.VISIBLE);
                                // "JOIN FREE" for sponsored contests; any other gets the layout's
                                // text back, replacing "Try Again" if an earlier check failed.
                                if(isSponsored.equals("true")){
                                    tvJoinContest.setText("JOIN FREE");
                                } else {
                                    tvJoinContest.setText("JOIN CONTEST");
                                }
                            } else {
                                // Any other status is stored as "-1" so the next tap retries, and
                                // the server's message is shown.
                                checkJoinContestStatus = "-1";
                                pbJoin.setVisibility(View.GONE);
                                tvJoinContest.setText("Try Again");
                                tvJoinContest.setVisibility(View.VISIBLE);
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is handled like a refused check: retry state and a
                            // "Try Again" label.
                            checkJoinContestStatus = "-1";
                            pbJoin.setVisibility(View.GONE);
                            tvJoinContest.setText("Try Again");
                            tvJoinContest.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                // Network or server errors also set the retry state; the message comes from
                // VolleyErrorHandler.
                checkJoinContestStatus = "-1";
                pbJoin.setVisibility(View.GONE);
                tvJoinContest.setVisibility(View.VISIBLE);
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so it reads userid and
                // subcontestid as they are at send time.
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                params.put("subcontestid", subcontestid);
                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the join with the mode chosen in onClick or the chooser; on any failure it restores
     * the join text so the user can tap again.
     */
    private void joinContest() {
        pbJoin.setVisibility(View.VISIBLE);
        tvJoinContest.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_JOIN_CONTEST,
                response -> {
                    if (!isAdded()) return;

                    String joinStatus;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        joinStatus = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");

                        if (joinStatus.equals("1")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // The team name comes only from the join reply and is passed on to the
                            // success screen.
                            teamName = jsonData.getString("Team");
                            Join_Contest_Success join_contest_success = new Join_Contest_Success();

                            Bundle bundle = new Bundle();
                            // The contest and script objects are serialized back to the same JSON
                            // form this fragment received, under the same argument keys.
                            String contestInfo = GsonHandler.getGsonParser().toJson(pojoContest);
                            String stocksInfo = GsonHandler.getGsonParser().toJson(pojoArrayList);
                            bundle.putString("contestInfo", contestInfo);
                            bundle.putString("stocksInfo", stocksInfo);
                            bundle.putString("teamName", teamName);
                            join_contest_success.setArguments(bundle);

                            // Replaces this fragment in the main container through MainActivity's
                            // static fragmentManager.
                            MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, join_contest_success, null).commit();
                        } else {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            pbJoin.setVisibility(View.GONE);
                            tvJoinContest.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pbJoin.setVisibility(View.GONE);
                        tvJoinContest.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pbJoin.setVisibility(View.GONE);
                tvJoinContest.setVisibility(View.VISIBLE);
                // Shows a generic toast as well as whatever VolleyErrorHandler reports.
                Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                params.put("subcontestid", subcontestid);
                // scriptsid is the comma-joined list built in getContestInfo, and leaderstock is
                // the id of the script flagged as leader.
                params.put("scriptsid", scriptsid);
                params.put("leaderstock", leaderstockid);
                params.put("joincontestmode", joincontestmode);
                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void setContestInfo() {

        // Category "1" gets the up-arrow icon; every other category id gets the down-arrow icon.
        if (categoryid.equals("1")) {
            ivIcon.setImageResource(R.drawable.ic_gainers_up_arrow);
        } else {
            ivIcon.setImageResource(R.drawable.ic_losers_down_arrow);
        }

        tvContestName.setText(contestName);
        tvContestStartDate.setText(contestStartDate);
        // The fee is shown with a currency sign and a trailing bar, e.g. "₹50 |".
        tvContestFee.setText("₹" + minStakeAmt + " |");
    }

    private void getContestInfo() {
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        // The user id comes from stored preferences and is sent with both requests.
        userid = (String) sharedPreferenceHandler.getUser().get("userid");

        Bundle args = getArguments();

        String contestInfoString = (String) args.get("contestInfo");
        String stocksInfoString = (String) args.get("stocksInfo");
        // The TypeToken keeps the generic ArrayList<Pojo_Script> type, which Gson needs to build
        // Pojo_Script elements, since a plain class literal would lose it.
        Type type = new TypeToken<ArrayList<Pojo_Script>>() {
        }.getType();
        pojoContest = GsonHandler.getGsonParser().fromJson(contestInfoString, Pojo_Contest.class);
        pojoArrayList = GsonHandler.getGsonParser().fromJson(stocksInfoString, type);

        categoryid = pojoContest.getCategoryid();
        subcontestid = pojoContest.getSubcontestid();
        contestName = pojoContest.getContestName();
        contestStartDate = pojoContest.getContestStartDate();
        contestEndDate = pojoContest.getContestEndDate();
        // The fee string must hold a whole number; Integer.parseInt throws NumberFormatException
        // on anything else, such as "50.0".
        minStakeAmt = Integer.parseInt(pojoContest.getMinStakeAmt());
        parentContest = pojoContest.getParentContest();
        topCount = pojoContest.getTopCount();
        indexName = pojoContest.getIndexName();
        contestSource = pojoContest.getContestSource();
        maxParticipants = pojoContest.getMaxParticipants();
        maxTeams = pojoContest.getMaxTeams();

        for (int i = 0; i < pojoArrayList.size(); i++) {
            // When several entries are flagged as leader, the last one wins because each match
            // overwrites leaderstockid.
            if (pojoArrayList.get(i).getLeader()) {
                leaderstockid = pojoArrayList.get(i).getScriptid() + "";
            }
            if (pojoArrayList.get(i).getChecked()) {
                // Each checked script id is appended with a trailing comma, e.g. checked ids 12
                // and 40 give "12,40,".
                scriptsid = scriptsid + pojoArrayList.get(i).getScriptid() + ",";
            }
        }
        // Drops the final comma, turning "12,40," into "12,40"; at least one checked script is
        // required, because substring on an empty string throws StringIndexOutOfBoundsException.
        scriptsid = scriptsid.substring(0, scriptsid.length() - 1);
    }

    private void initListeners() {
        // Only the join text is clickable; onClick routes on its id.
        tvJoinContest.setOnClickListener(this);
    }

    private void initViews(View view) {
        tvContestName = view.findViewById(R.id.fragment_join_contest_join_contest_gainers_losers_tv_contest_name);
        tvContestFee = view.findViewById(R.id.fragment_join_contest_join_contest_gainers_losers_tv_contest_fee);
        tvContestStartDate = view.findViewById(R.id.fragment_join_contest_join_contest_gainers_losers_tv_contest_start_date);
        ivIcon = view.findViewById(R.id.fragment_join_contest_join_contest_gainers_losers_iv_contest_icon);
        cvMain = view.findViewById(R.id.fragment_join_contest_join_contest_gainers_losers_cv_main);
        // The join text doubles as the button and as the "Try Again" retry control; it and pbJoin
        // are toggled so only one shows at a time.
        tvJoinContest = view.findViewById(R.id.fragment_join_contest_join_contest_gainers_losers_tv_join);
        pbJoin = view.findViewById(R.id.fragment_join_contest_join_contest_gainers_losers_pb);

    }
}
