/*
 * Shows the teams the user has entered in one sub-contest and routes taps to the screens for
 * editing a team, adding teams or viewing the leaderboard. onCreateView reads the contest JSON and
 * a status flag from the fragment arguments, fills the header, then POSTs to either the
 * script-team or the OHLC-team endpoint depending on categoryid. The response is parsed with Gson
 * into one of two lists, and initRecyclerView picks an adapter by flag and category, or shows a
 * message for live OHLC contests. Every navigation goes through MainActivity's shared fragment
 * manager and passes the contest on as JSON under "contestInfo".
 */
package com.application.gameoftrades.MenuMyContest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Join_Contest_Main;
import com.application.gameoftrades.Leaderboard.Leaderboard_Main;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single onTeamClick below answers both upcoming adapters; it tells script and OHLC apart by
 * categoryid, not by which adapter made the call.
 */
public class My_Teams_Main_Fragment extends Fragment
        implements View.OnClickListener, Adapter_Upcoming_Contest_Script_Teams.OnTeamClick, Adapter_Upcoming_Contest_Ohlc_Teams.OnTeamClick {

    private static final String TAG = "My_Teams_Main_Fragment";
    /**
     * All are filled by getContestInfo; flag is "upcoming", "live" or anything else, which every
     * branch here treats as completed.
     */
    private String contestName, categoryid, subcontestid, flag, topCount;
    /**
     * Static, so they point at the views of whichever instance last ran initViews;
     * setActionBarText depends on tvActionBar having been set that way.
     */
    private static TextView tvActionBar, tvContestName, tvOhlcLiveMsg;

    /**
     * Both are reassigned by each fetch before queuing; getParams reads userid later, when Volley
     * builds the request body.
     */
    private String url, userid;

    private ShimmerFrameLayout shimmerFrameLayout;
    private RecyclerView rvTeams;
    /**
     * The lists are filled by the fetches and handed to the adapters, and onTeamClick indexes into
     * them by position; only the list matching the category gets filled.
     */
    private ArrayList<POJO_User_Script_Team> pojoScriptTeamArrayList = new ArrayList<>();
    private ArrayList<POJO_User_Ohlc_Team> pojoOhlcTeamArrayList = new ArrayList<>();

    private Adapter_Upcoming_Contest_Script_Teams adapterUpcomingScript;
    private Adapter_Upcoming_Contest_Ohlc_Teams adapterUpcomingOhlc;

    private Adapter_Live_Contest_Script_Teams adapterLiveScript;

    private Adapter_Completed_Contest_Script_Teams adapterCompletedScript;
    private Adapter_Completed_Contest_Ohlc_Teams adapterCompletedOhlc;

    private ImageView ivIcon;
    private Button btnViewLeaderboard, btnAddMoreTeams;
    private ImageButton ibBack;
    /**
     * Parsed once from the arguments and serialized back to JSON for each screen this one opens.
     */
    private POJO_User_Contest pojo_userContest;
    /**
     * These two only hold the element most recently parsed inside the fetch loops.
     */
    private POJO_User_Script_Team pojo_user_script_team;
    private POJO_User_Ohlc_Team pojo_user_ohlc_team;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_my__teams__main_, container, false);
        // Views must be looked up before listeners are set or anything reads them.
        initViews(view);
        initListeners();
        // The shimmer runs until initRecyclerView or a JSON error in a fetch stops it.
        shimmerFrameLayout.startShimmer();
        // Must come before setContestInfo and the fetch, since both read the fields it sets.
        getContestInfo();
        setContestInfo();
        // "1" and "2" fetch script teams; any other categoryid fetches OHLC teams.
        if (categoryid.equals("1") | categoryid.equals("2")) {//SCRIPT
            getScriptTeams();
        } else {//OHLC
            getOhlcTeams();
        }
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_my_teams_main_ib_back:
                // A 40 ms vibration gives haptic feedback before navigating.
                VibrationHandler.getInstance(getContext()).vibrate(40L);
                // Pops this screen so back returns to the screen that added it.
                MainActivity.fragmentManager.popBackStack();
                break;

            case R.id.fragment_my_teams_main_btn_view_leaderboard:
                VibrationHandler.getInstance(getContext()).vibrate(40L);
                showLeaderBoard();
                break;

            case R.id.fragment_my_teams_main_btn_add_more_teams:
                addMoreTeams();
                break;
        }
    }

    /**
     * Called only after a successful fetch. The adapter follows flag and category: for example
     * flag "completed" with categoryid "3" gives Adapter_Completed_Contest_Ohlc_Teams. Only the
     * two upcoming adapters receive this fragment as click listener.
     */
    private void initRecyclerView() {
        // Hidden first so the shimmer is gone whichever branch follows.
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        if (flag.equals("upcoming")) {
            if (categoryid.equals("3")) {
                rvTeams.setVisibility(View.VISIBLE);
                // Each call sets a new layout manager and a new adapter over the same list object.
                rvTeams.setLayoutManager(new LinearLayoutManager(getContext()));
                adapterUpcomingOhlc = new Adapter_Upcoming_Contest_Ohlc_Teams(getContext(), this, pojo_userContest, pojoOhlcTeamArrayList);
                rvTeams.setAdapter(adapterUpcomingOhlc);
            } else {
                rvTeams.setVisibility(View.VISIBLE);
                rvTeams.setLayoutManager(new LinearLayoutManager(getContext()));
                adapterUpcomingScript = new Adapter_Upcoming_Contest_Script_Teams(getContext(), this, pojo_userContest, pojoScriptTeamArrayList);
                rvTeams.setAdapter(adapterUpcomingScript);
            }
        } else if (flag.equals("live")) {
            if (categoryid.equals("3")) {
                // Live OHLC contests show a message in place of the list, so the fetched OHLC
                // teams are not displayed.
                rvTeams.setVisibility(View.GONE);
                tvOhlcLiveMsg.setVisibility(View.VISIBLE);
            } else {
                rvTeams.setVisibility(View.VISIBLE);
                rvTeams.setLayoutManager(new LinearLayoutManager(getContext()));
                adapterLiveScript = new Adapter_Live_Contest_Script_Teams(getContext(), pojo_userContest, pojoScriptTeamArrayList);
                rvTeams.setAdapter(adapterLiveScript);
            }
        } else {
            if (categoryid.equals("3")) {
                rvTeams.setVisibility(View.VISIBLE);
                rvTeams.setLayoutManager(new LinearLayoutManager(getContext()));
                adapterCompletedOhlc = new Adapter_Completed_Contest_Ohlc_Teams(getContext(), pojo_userContest, pojoOhlcTeamArrayList);
                rvTeams.setAdapter(adapterCompletedOhlc);
            } else {
                rvTeams.setVisibility(View.VISIBLE);
                rvTeams.setLayoutManager(new LinearLayoutManager(getContext()));
                adapterCompletedScript = new Adapter_Completed_Contest_Script_Teams(getContext(), pojo_userContest, pojoScriptTeamArrayList);
                rvTeams.setAdapter(adapterCompletedScript);
            }
        }
    }

    /**
     * Posts subcontestid and userid. On status "1" it replaces the OHLC list and rebuilds the
     * adapter; any other status leaves the screen unchanged, and a JSON error stops the shimmer
     * and tells the user.
     */
    private void getOhlcTeams() {
        // userid is read from the stored profile at call time and cast to String.
        userid = (String) new SharedPreferenceHandler(getContext()).getProfile().get("userid");
        url = HandleApiUrl.URL_GET_USER_OHLC_TEAMS;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // Clearing before refilling keeps a repeated response from adding the same
                        // teams twice.
                        pojoOhlcTeamArrayList.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Each element is turned back into a string so Gson can map it
                                // onto the POJO through its field annotations.
                                String jsonObjectString = dataArray.getJSONObject(i).toString();
                                pojo_user_ohlc_team = GsonHandler.getGsonParser().fromJson(jsonObjectString, POJO_User_Ohlc_Team.class);
                                pojoOhlcTeamArrayList.add(pojo_user_ohlc_team);
                            }
                            initRecyclerView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors go to the shared handler; this path does not touch the
                // shimmer.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("subcontestid", subcontestid);
                params.put("userid", userid);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Mirrors getOhlcTeams against the script-team endpoint and list: status "1" replaces the
     * script list and rebuilds the adapter, and a JSON error stops the shimmer and shows a toast.
     */
    private void getScriptTeams() {
        userid = (String) new SharedPreferenceHandler(getContext()).getProfile().get("userid");
        url = HandleApiUrl.URL_GET_USER_SCRIPT_TEAMS;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        pojoScriptTeamArrayList.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                String jsonObjectString = dataArray.getJSONObject(i).toString();
                                pojo_user_script_team = GsonHandler.getGsonParser().fromJson(jsonObjectString, POJO_User_Script_Team.class);
                                pojoScriptTeamArrayList.add(pojo_user_script_team);
                            }
                            initRecyclerView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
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
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("subcontestid", subcontestid);
                params.put("userid", userid);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects arguments holding a "contestInfo" JSON string for a POJO_User_Contest and a "flag"
     * string.
     */
    private void getContestInfo() {
        Bundle bundle = getArguments();
        String contestInfo = (String) bundle.get("contestInfo");
        flag = (String) bundle.get("flag");
        // Gson maps the JSON keys onto fields by their SerializedName annotations.
        pojo_userContest = GsonHandler.getGsonParser().fromJson(contestInfo, POJO_User_Contest.class);
        categoryid = pojo_userContest.getCategoryid();
        subcontestid = pojo_userContest.getSubcontestid();
        contestName = pojo_userContest.getContestName();
        topCount = pojo_userContest.getTopCount();
    }

    /**
     * Fills the header and sets button visibility. For example, contestName "Weekly" with topCount
     * "5" shows "Weekly | TOP 5". Upcoming contests show only the add-teams button; live and
     * completed ones show only the leaderboard button.
     */
    @SuppressLint("SetTextI18n")
    private void setContestInfo() {
        tvContestName.setText(contestName + " | TOP " + topCount);
        // Only "1" and "2" have their own icons; every other category gets the OHLC icon.
        if (categoryid.equals("1")) {//GAINERS
            ivIcon.setImageResource(R.drawable.ic_gainers_up_arrow);
        } else if (categoryid.equals("2")) {//LOSERS
            ivIcon.setImageResource(R.drawable.ic_losers_down_arrow);
        } else {//OHLC
            ivIcon.setImageResource(R.drawable.ic_ohlc);
        }
        if (flag.equals("upcoming")) {
            setActionBarText("My Contest | Upcoming");
            btnAddMoreTeams.setVisibility(View.VISIBLE);
            btnViewLeaderboard.setVisibility(View.GONE);
        } else if (flag.equals("live")) {
            setActionBarText("My Contest | Live");
            btnAddMoreTeams.setVisibility(View.GONE);
            btnViewLeaderboard.setVisibility(View.VISIBLE);
        } else {
            setActionBarText("My Contest | Completed");
            btnAddMoreTeams.setVisibility(View.GONE);
            btnViewLeaderboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so other classes can call it, but it writes to whichever view initViews stored last.
     */
    public static void setActionBarText(String text) {
        tvActionBar.setText(text);
    }

    /**
     * All IDs come from fragment_my__teams__main_; each view is stored in a field for later use.
     */
    private void initViews(View view) {
        shimmerFrameLayout = view.findViewById(R.id.fragment_my_teams_main_sf);
        tvActionBar = view.findViewById(R.id.fragment_my_teams_main_tv_ab);
        tvContestName = view.findViewById(R.id.fragment_my_teams_main_tv_contest_name);
        btnViewLeaderboard = view.findViewById(R.id.fragment_my_teams_main_btn_view_leaderboard);
        btnAddMoreTeams = view.findViewById(R.id.fragment_my_teams_main_btn_add_more_teams);
        ivIcon = view.findViewById(R.id.fragment_my_teams_main_iv_icon);
        ibBack = view.findViewById(R.id.fragment_my_teams_main_ib_back);
        rvTeams = view.findViewById(R.id.fragment_my_teams_main_rv);
        tvOhlcLiveMsg = view.findViewById(R.id.fragment_my_teams_main_tv_ohlc_live_msg);
    }

    private void initListeners() {
        ibBack.setOnClickListener(this);
        btnViewLeaderboard.setOnClickListener(this);
        btnAddMoreTeams.setOnClickListener(this);
    }

    /**
     * Acts only on upcoming contests, the only state in which setContestInfo shows this button.
     */
    private void addMoreTeams() {
        if (flag.equals("upcoming")) {
            /*
             * Open join new contest fragment
             * */
            Fragment fragmentJoinContestMain = new Join_Contest_Main();
            Bundle bundleJoinContestMain = new Bundle();
            // The join screen gets the same contest as JSON under "contestInfo".
            bundleJoinContestMain.putString("contestInfo", GsonHandler.getGsonParser().toJson(pojo_userContest));
            fragmentJoinContestMain.setArguments(bundleJoinContestMain);
            // Replaces the main container and adds to the back stack, so back returns to this
            // list.
            MainActivity.fragmentManager.beginTransaction()
                    .replace(R.id.activity_main_fl_container, fragmentJoinContestMain, "Join_Contest_Main")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * "live" opens Leaderboard_Main with flag "live"; any other flag opens
     * Completed_Contest_Leaderboard with flag "completed".
     */
    private void showLeaderBoard() {
        if (flag.equals("live")) {
            /*
             * Open live leaderboard
             * */
            Fragment fragmentLeaderboardMain = new Leaderboard_Main();
            Bundle bundleLeaderboardMain = new Bundle();
            bundleLeaderboardMain.putString("contestInfo", GsonHandler.getGsonParser().toJson(pojo_userContest));
            bundleLeaderboardMain.putString("flag", "live");
            fragmentLeaderboardMain.setArguments(bundleLeaderboardMain);
            MainActivity.fragmentManager.beginTransaction()
                    .replace(R.id.activity_main_fl_container, fragmentLeaderboardMain, "Leaderboard_Main")
                    .addToBackStack(null)
                    .commit();
        } else {
            /*
             * Open completed leaderboard
             * */
            Fragment fragmentCompletedContestLeaderboard = new Completed_Contest_Leaderboard();
            Bundle bundleCompletedLeaderboardMain = new Bundle();
            bundleCompletedLeaderboardMain.putString("contestInfo", GsonHandler.getGsonParser().toJson(pojo_userContest));
            bundleCompletedLeaderboardMain.putString("flag", "completed");
            fragmentCompletedContestLeaderboard.setArguments(bundleCompletedLeaderboardMain);
            MainActivity.fragmentManager.beginTransaction()
                    .replace(R.id.activity_main_fl_container, fragmentCompletedContestLeaderboard, null)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * position indexes the list matching the category, so it must come from the adapter showing
     * that list. Only upcoming contests react; in other states the tap just vibrates. For example,
     * position 2 under categoryid "1" sends the third script team as JSON under "scriptsInfo".
     */
    @Override
    public void onTeamClick(int position) {
        VibrationHandler.getInstance(getContext()).vibrate(40L);
        if (flag.equals("upcoming")) {
            if (categoryid.equals("1") | categoryid.equals("2")) {
                Fragment fragmentMyContestUpdateScriptTeam = new My_Contest_Update_Script_Team();
                Bundle bundleForUpdateScriptTeam = new Bundle();
                String contestInfo = GsonHandler.getGsonParser().toJson(pojo_userContest);
                String scripts = GsonHandler.getGsonParser().toJson(pojoScriptTeamArrayList.get(position));
                bundleForUpdateScriptTeam.putString("contestInfo", contestInfo);
                bundleForUpdateScriptTeam.putString("scriptsInfo", scripts);
                fragmentMyContestUpdateScriptTeam.setArguments(bundleForUpdateScriptTeam);
                MainActivity.fragmentManager.beginTransaction()
                        .replace(R.id.activity_main_fl_container, fragmentMyContestUpdateScriptTeam, null)
                        .addToBackStack(null)
                        .commit();
            } else {
                // OHLC teams go to their own update screen, keyed "ohlcInfo" instead of
                // "scriptsInfo".
                Fragment fragmentMyContestUpdateOhlcTeam = new My_Contest_Update_Ohlc_Team();
                Bundle bundleForUpdateOhlcTeam = new Bundle();
                String contestInfo = GsonHandler.getGsonParser().toJson(pojo_userContest);
                String ohlc = GsonHandler.getGsonParser().toJson(pojoOhlcTeamArrayList.get(position));
                bundleForUpdateOhlcTeam.putString("contestInfo", contestInfo);
                bundleForUpdateOhlcTeam.putString("ohlcInfo", ohlc);
                fragmentMyContestUpdateOhlcTeam.setArguments(bundleForUpdateOhlcTeam);
                MainActivity.fragmentManager.beginTransaction()
                        .replace(R.id.activity_main_fl_container, fragmentMyContestUpdateOhlcTeam, null)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }
}
