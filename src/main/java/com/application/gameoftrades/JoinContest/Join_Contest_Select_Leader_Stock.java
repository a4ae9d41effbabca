/*
 * Lets the user mark one of the chosen stocks as leader before the team is saved. The contest and
 * stock list arrive as JSON under "contestInfo" and "stocksInfo", every leader flag is cleared,
 * and the list is shown through Adapter_Leader_Stock. A tap sets the leader flag on that entry
 * alone. Save requires a flagged stock, then serializes the contest and stocks again and adds the
 * scripts screen over this one. Back marks the second step bar and pops this screen.
 */
package com.application.gameoftrades.JoinContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Join_Contest_Select_Leader_Stock extends Fragment implements View.OnClickListener, Adapter_Stocks_List.InterfaceStockList {

    private static String TAG = "Join_Contest_Select_Leader_Stock";
    private TextView tvDisclaimer,tvSaveTeam,tvBack;
    private Pojo_Contest pojoContest;
    private RecyclerView rvLeaderStock;
    private Adapter_Leader_Stock adapterLeaderStock;
    private ArrayList<Pojo_Script> pojoArrayList;
    private String categoryid, subcontestid, contestName, contestStartDate, contestEndDate,
            minStakeAmt, parentContest, topCount, indexName, contestSource, maxParticipants, maxTeams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_join__contest__select__leader__stock, container, false);
        // Order matters: the views must exist before the list is bound, and the arguments must be
        // parsed before setContestInfo and initRecyclerView use pojoArrayList.
        initViews(view);
        getContestInfo();
        setContestInfo();
        initRecyclerView();
        initListeners();
        return view;
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId()) {
            case R.id.fragment_join_contest_select_leader_stock_tv_back:
                // Marks the second bar as the active step again before popping back to the
                // previous screen.
                Join_Contest_Main.setStepBarActive(1);
                Join_Contest_Main.childfragmentManager.popBackStack();
                break;
            case R.id.fragment_join_contest_select_leader_stock_tv_save:
                boolean isLeaderStockSelected = checkLeaderStock();
                if (isLeaderStockSelected) {
                    // stocksInfo now carries the leader flag set on this screen, so the next
                    // screen receives which stock leads.
                    Join_Contest_Join_Contest_Scripts fragment = new Join_Contest_Join_Contest_Scripts();
                    Bundle bundle = new Bundle();
                    String jsonContest = GsonHandler.getGsonParser().toJson(pojoContest);
                    String stocks = GsonHandler.getGsonParser().toJson(pojoArrayList);
                    bundle.putString("contestInfo", jsonContest);
                    bundle.putString("stocksInfo", stocks);
                    fragment.setArguments(bundle);
                    Join_Contest_Main.setStepBarActive(2);
                    // Using add rather than replace keeps this fragment and its view under the new
                    // screen, and the back-stack entry lets back remove only the new screen.
                    Join_Contest_Main.childfragmentManager.beginTransaction()
                            .add(R.id.fragment_join_contest_main_container, fragment, "Join_Contest_Join_Contest_Gainers_Losers")
                            .addToBackStack(null).commit();
                }
                break;
        }
    }
    private boolean checkLeaderStock() {
        // Stops at the first flagged stock. An empty list or one with no flag returns false after
        // a toast, and only success changes the disclaimer to white "GOOD TO GO!!".
        boolean isSelected = false;
        for(int i=0; i<pojoArrayList.size(); i++)
        {
            boolean leader = pojoArrayList.get(i).getLeader();
            if(leader)
            {
                tvDisclaimer.setText("GOOD TO GO!!");
                tvDisclaimer.setTextColor(getResources().getColor(R.color.colorWhite));
                isSelected = true;
                break;
            }
        }
        if(!isSelected)
        {
            Toast.makeText(getContext(), "Please Select Your Leader Stock", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void getContestInfo() {
        Bundle bundle = getArguments();
        // Requires arguments holding both JSON strings; without a bundle, this line throws.
        String jsonContest = (String) bundle.get("contestInfo");
        String stocks = (String) bundle.get("stocksInfo");

        // The TypeToken keeps the full ArrayList<Pojo_Script> type, which Gson needs to build
        // Pojo_Script elements rather than plain maps.
        Type type = new TypeToken<ArrayList<Pojo_Script>>() {}.getType();

        pojoContest = GsonHandler.getGsonParser().fromJson(jsonContest, Pojo_Contest.class);
        pojoArrayList = GsonHandler.getGsonParser().fromJson(stocks, type);

        categoryid = pojoContest.getCategoryid();
        subcontestid = pojoContest.getSubcontestid();
        contestName = pojoContest.getContestName();
        contestStartDate = pojoContest.getContestStartDate();
        contestEndDate = pojoContest.getContestEndDate();
        minStakeAmt = pojoContest.getMinStakeAmt();
        parentContest = pojoContest.getParentContest();
        topCount = pojoContest.getTopCount();
        indexName = pojoContest.getIndexName();
        contestSource= pojoContest.getContestSource();
        maxParticipants = pojoContest.getMaxParticipants();
        maxTeams = pojoContest.getMaxTeams();
    }

    /**
     * Clears every leader flag, so save passes only after a stock is tapped on this screen.
     */
    private void setContestInfo() {
            for(int i=0;i<pojoArrayList.size();i++) {
                pojoArrayList.get(i).setLeader(false);
            }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvLeaderStock.setLayoutManager(linearLayoutManager);
        rvLeaderStock.hasFixedSize();

        adapterLeaderStock = new Adapter_Leader_Stock(getContext(), this, pojoArrayList);
        rvLeaderStock.setAdapter(adapterLeaderStock);
    }

    private void initListeners() {
        tvSaveTeam.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    private void initViews(View view) {
        tvDisclaimer = view.findViewById(R.id.fragment_join_contest_select_leader_stock_tv_disclaimer);
        tvBack = view.findViewById(R.id.fragment_join_contest_select_leader_stock_tv_back);
        tvSaveTeam = view.findViewById(R.id.fragment_join_contest_select_leader_stock_tv_save);
        rvLeaderStock = view.findViewById(R.id.fragment_join_contest_select_leader_stock_rv_leader_stock);
    }

    /**
     * Single selection: with three stocks and position 1, the flags become false, true, false,
     * which clears any earlier leader before refreshList is called on the adapter.
     */
    @Override
    public void onItemClick(int position, View sourceView, ArrayList<Pojo_Script> mlist) {
        int listSize = mlist.size();
        for(int i=0;i<listSize;i++)
        {
            if(i==position)
            {
                mlist.get(i).setLeader(true);
            }
            else {
                mlist.get(i).setLeader(false);
            }
        }
        adapterLeaderStock.refreshList();
    }
}
