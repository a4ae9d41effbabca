/*
 * Shows the confirmation after a team has been entered in a contest. The arguments carry the
 * contest and the chosen stocks as JSON plus the team name, and the contest name, team name and
 * start date fill the screen. Two buttons replace the main activity's container: one with a fresh
 * Join_Contest_Main to build another team, the other with the home screen.
 */
package com.application.gameoftrades.JoinContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Join_Contest_Success extends Fragment implements View.OnClickListener {

    private String categoryid, subcontestid,
            contestName, contestStartDate,
            topCount, parentContest, indexName,
            contestEndDate, minStakeAmt,
            contestSource, maxParticipants,
            maxTeams, teamName;

    private Pojo_Contest pojoContest;
    private ArrayList<Pojo_Script> pojoArrayList;

    private TextView tvContestName, tvTeamName;
    private Button btnLive, btnAddTeam, btnNoThanks;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join__contest__success, container, false);
        initViews(view);
        getContestInfo();
        setContestInfo();
        initListeners();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Vibrates on every click; the live button gets no listener, so only the two handled
        // buttons reach this method.
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (v.getId()) {
            case R.id.fragment_join_contest_success_btn_add_team:
                // Replaces without a back stack entry, so back does not return to this
                // confirmation.
                MainActivity.fragmentManager.beginTransaction()
                        .replace(R.id.activity_main_fl_container, new Join_Contest_Main(), "Join_Contest_Main")
                        .commit();
                break;

            case R.id.fragment_join_contest_success_btn_no_thanks:
                MainActivity.fragmentManager.beginTransaction()
                        .replace(R.id.activity_main_fl_container, new HomeFragment(), "HomeFragment")
                        .commit();
                break;
        }
    }

    private void getContestInfo() {
        Bundle bundle = getArguments();
        String contestinfo = (String) bundle.get("contestInfo");
        String stockInfo = (String) bundle.get("stocksInfo");
        // Each key is read with a plain cast; a missing teamName gives null, which the string
        // concatenation below prints as "null".
        teamName = (String) bundle.get("teamName");

        // The anonymous TypeToken subclass keeps the generic ArrayList<Pojo_Script> type, which a
        // plain class literal would lose to erasure, so Gson builds Pojo_Script elements.
        Type type = new TypeToken<ArrayList<Pojo_Script>>() {
        }.getType();

        pojoContest = GsonHandler.getGsonParser().fromJson(contestinfo, Pojo_Contest.class);
        pojoArrayList = GsonHandler.getGsonParser().fromJson(stockInfo, type);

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
        tvContestName.setText(contestName);
        tvTeamName.setText("TEAM " + teamName);
        // The start date string is shown exactly as received, with no formatting.
        btnLive.setText("LIVE ON " + contestStartDate);
    }

    private void initListeners() {
        btnAddTeam.setOnClickListener(this);
        btnNoThanks.setOnClickListener(this);
    }

    private void initViews(View view) {
        tvContestName = view.findViewById(R.id.fragment_join_contest_success_tv_contest_name);
        tvTeamName = view.findViewById(R.id.fragment_join_contest_success_tv_team_name);
        btnLive = view.findViewById(R.id.fragment_join_contest_success_btn_contest_live_on);
        btnAddTeam = view.findViewById(R.id.fragment_join_contest_success_btn_add_team);
        btnNoThanks = view.findViewById(R.id.fragment_join_contest_success_btn_no_thanks);
    }
}
