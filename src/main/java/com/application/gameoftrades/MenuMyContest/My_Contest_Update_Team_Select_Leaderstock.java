/*
 * A screen that lets the user pick one leader stock from the scripts of an existing contest team
 * and then sends the updated team to the server. onCreateView reads the contest, stock list and
 * team from the arguments as JSON, clears every leader flag and binds the list to
 * Adapter_Leader_Stock. Row clicks come back through onItemClick, which keeps a single leader.
 * Save first checks that a leader exists, then builds a comma-separated list of the checked script
 * ids and POSTs it. Success pops MainActivity's back stack, while Back pops only the child
 * fragment manager of My_Contest_Update_Script_Team.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Adapter_Leader_Stock;
import com.application.gameoftrades.JoinContest.Adapter_Stocks_List;
import com.application.gameoftrades.JoinContest.Pojo_Contest;
import com.application.gameoftrades.JoinContest.Pojo_Script;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My_Contest_Update_Team_Select_Leaderstock extends Fragment implements View.OnClickListener, Adapter_Stocks_List.InterfaceStockList {

    private static String TAG = "Join_Contest_Select_Leader_Stock";


    private TextView tvDisclaimer, tvBack, tvSaveTeam;
    //Contest Details
    private String contestName, contestStartDate, contestEndDate, minStakeAmt, parentContest, topCount, indexName, contestSource, maxParticipants, maxTeams, teamid, categoryid;

    private ArrayList<Pojo_Script> pojoArrayList;
    private RecyclerView rvLeaderStock;
    /**
     * scriptsid is rebuilt from scratch on every save, and leaderstockid is set at the same time;
     * subcontestid and userid come from getContestInfo. All four are read by getParams when the
     * request is sent.
     */
    private String scriptsid = "", leaderstockid, subcontestid, userid;

    private ProgressBar pbUpdate;
    private Pojo_Contest pojoContest;
    private POJO_User_Script_Team pojo_user_script_team;
    private Adapter_Leader_Stock adapterLeaderStock;
    private Context context;

    @Override
    public void onAttach(Context context) {
        // The attached Context is kept so the Volley callbacks can show toasts and reach the
        // request queue.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my__contest__update__team__select__leaderstock, container, false);
        // The order matters: the views must exist before listeners and the adapter are set, and
        // getContestInfo must fill pojoArrayList before setContestInfo and initRecyclerView use
        // it.
        initViews(v);
        getContestInfo();
        setContestInfo();
        initRecyclerView();
        initListeners();
        return v;
    }


    @Override
    public void onClick(View view) {
        VibrationHandler.getInstance(getContext()).vibrate(40L);
        switch (view.getId()) {
            case R.id.fragment_my_contest_update_team_select_leaderstock_tv_back:
                // Back goes one step back inside the child container of
                // My_Contest_Update_Script_Team, leaving the main back stack alone.
                My_Contest_Update_Script_Team.childfragmentManager.popBackStack();
                break;

            case R.id.fragment_my_contest_update_team_select_leaderstock_tv_save: {
                // checkLeaderStock also updates the disclaimer text, so a failed check shows the
                // prompt and nothing is sent.
                boolean isLeaderSelected = checkLeaderStock();
                if (!isLeaderSelected) {
                    return;
                }
                updateTeam();
            }
            break;
        }
    }

    private void updateTeam() {
        // The save button stays hidden while the request is pending, so it can't be tapped again,
        // and both callbacks bring it back.
        pbUpdate.setVisibility(View.VISIBLE);
        tvSaveTeam.setVisibility(View.GONE);
        scriptsid = "";
        // The leader id comes from the last row flagged as leader, and onItemClick keeps at most
        // one. Each checked row adds "id," so checked ids 12, 7 and 30 give "12,7,30,", which the
        // trim below turns into "12,7,30". With no checked row, scriptsid stays empty and the trim
        // throws StringIndexOutOfBoundsException.
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getLeader()) {
                leaderstockid = "" + pojoArrayList.get(i).getScriptid();
            }
            if (pojoArrayList.get(i).getChecked()) {
                scriptsid = scriptsid + pojoArrayList.get(i).getScriptid() + ",";
            }
        }

        // drop the trailing comma
        scriptsid = scriptsid.substring(0, scriptsid.length() - 1);

        // The body of this POST is built by getParams below rather than passed in here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_UPDATE_SCRIPT_TEAM, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The progress bar and button are restored before parsing, so the button comes
                    // back even when the response can't be parsed.
                    pbUpdate.setVisibility(View.GONE);
                    tvSaveTeam.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    // Status "1" means the update was accepted: the server message is shown and
                    // the whole update flow is popped from the main back stack. Any other status
                    // shows the message and stays on this screen so the user can try again.
                    if (status.equals("1")) {
                        Toast.makeText(context, "" + msg, Toast.LENGTH_LONG).show();
                        MainActivity.fragmentManager.popBackStack();
                    } else {
                        Toast.makeText(context, "" + msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbUpdate.setVisibility(View.GONE);
                tvSaveTeam.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                // After the generic toast, the error is also passed to VolleyErrorHandler.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                params.put("subcontestid", subcontestid);
                params.put("scriptsid", scriptsid);
                params.put("leaderstock", leaderstockid);
                params.put("teamid", teamid);
                return params;

            }
        };
        VolleySingelton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The check stops at the first row marked leader. It turns the disclaimer white with the
     * go-ahead text, or red with a prompt when no row is marked.
     */
    private boolean checkLeaderStock() {
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getLeader()) {
                tvDisclaimer.setText("GOOD TO GO!!");
                tvDisclaimer.setTextColor(getResources().getColor(R.color.colorWhite));
                return true;
            }
        }
        tvDisclaimer.setText("CHOOSE YOUR STAR PERFORMER");
        tvDisclaimer.setTextColor(getResources().getColor(R.color.colorRed));
        return false;
    }

    private void getContestInfo() {

        // The arguments must hold JSON strings under "contestInfo", "stocksInfo" and "teamInfo";
        // each one is parsed below.
        Bundle result = getArguments();
        String contestinfo = (String) result.get("contestInfo");
        String stockinfo = (String) result.get("stocksInfo");
        String teamInfo = (String) result.get("teamInfo");
        // The anonymous TypeToken keeps the generic type, so Gson builds an ArrayList<Pojo_Script>
        // instead of a list of maps.
        Type type = new TypeToken<ArrayList<Pojo_Script>>() {
        }.getType();

        pojoContest = GsonHandler.getGsonParser().fromJson(contestinfo, Pojo_Contest.class);
        pojo_user_script_team = GsonHandler.getGsonParser().fromJson(teamInfo, POJO_User_Script_Team.class);
        pojoArrayList = GsonHandler.getGsonParser().fromJson(stockinfo, type);
        // The user id comes from the stored profile map, not from the arguments.
        userid = (String) new SharedPreferenceHandler(getContext()).getProfile().get("userid");
        // The team id comes from the team JSON; the contest fields that follow come from the
        // contest JSON.
        teamid = pojo_user_script_team.getTeamId();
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
        // Every leader flag is cleared, so the screen always starts with no leader, even if the
        // incoming stock JSON had one. The user must choose again before checkLeaderStock lets the
        // save go ahead.
        for (int i = 0; i < pojoArrayList.size(); i++) {
            pojoArrayList.get(i).setLeader(false);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvLeaderStock.setLayoutManager(layoutManager);
        rvLeaderStock.hasFixedSize();
        // The adapter gets this fragment as its InterfaceStockList, so a row click calls
        // onItemClick here.
        adapterLeaderStock = new Adapter_Leader_Stock(getContext(), this, pojoArrayList);
        rvLeaderStock.setAdapter(adapterLeaderStock);
    }


    private void initListeners() {
        tvSaveTeam.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    private void initViews(View v) {
        tvDisclaimer = v.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_tv_disclaimer);
        tvBack = v.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_tv_back);
        tvSaveTeam = v.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_tv_save);
        rvLeaderStock = v.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_rv_leader_stock);
        pbUpdate = v.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_pb_update);

    }

    @Override
    public void onItemClick(int position, View view, ArrayList<Pojo_Script> arrayList) {

        for (int i = 0; i < arrayList.size(); i++) {
            if (i == position) {
                arrayList.get(i).setLeader(true);
            } else {
                arrayList.get(i).setLeader(false);
            }
        }

        // The adapter is asked to refresh so the list shows the new leader.
        adapterLeaderStock.refreshList();
    }
}
