/*
 * Shows each team of a completed script contest as a card with team name, points, padded rank,
 * prize money and a nested list of the team's scripts. onBindViewHolder reads the team at the
 * given position and fills the header texts. It then gives the card's inner RecyclerView a new
 * Adapter_Completed_Scripts built over that team's script list. Every inner list shares one
 * RecycledViewPool owned by this adapter, so script rows that scroll away in one card can be
 * reused in another.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class Adapter_Completed_Contest_Script_Teams extends RecyclerView.Adapter<Adapter_Completed_Contest_Script_Teams.ViewHolder> {

    private Context mContext;
    private static String TAG = "Adapter_Completed_Contest_Script_Teams";
    /**
     * One pool per adapter instance, handed to every nested script list this adapter binds, so
     * script rows are recycled across team cards instead of per card.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    private POJO_User_Contest pojo_userContest;
    private ArrayList<POJO_User_Script_Team> pojoArrayList;
    private ArrayList<Pojo_Script> scriptsList;

    NumberFormat amountFormat = NumberFormat.getInstance();
    DecimalFormat countFormat = new DecimalFormat("00");

    private String categoryid;
    private String teamName;
    private String teamPoints;
    private String teamRank;
    private String prizeMoney;

    public Adapter_Completed_Contest_Script_Teams(Context mContext, POJO_User_Contest pojo_userContest, ArrayList<POJO_User_Script_Team> pojoArrayList) {
        this.mContext = mContext;
        this.pojo_userContest = pojo_userContest;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_completed_script_team, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        categoryid = pojo_userContest.getCategoryid();
        teamName = pojoArrayList.get(position).getTeamName();
        teamPoints = pojoArrayList.get(position).getTeamPoints();
        teamRank = pojoArrayList.get(position).getTeamRank();
        prizeMoney = pojoArrayList.get(position).getPrizeMoney();
        // The cast needs getPojoScripts to return an actual ArrayList; any other List type throws
        // ClassCastException here.
        scriptsList = (ArrayList<Pojo_Script>) pojoArrayList.get(position).getPojoScripts();

        holder.tvTeamName.setText("TEAM " + teamName);
        holder.tvTeamPoints.setText(teamPoints);
        // Rank is parsed and padded to at least two digits, so 3 shows as #03, 12 as #12 and 105
        // as #105; non-integer text throws NumberFormatException.
        holder.tvTeamRank.setText("#" + countFormat.format(Integer.parseInt(teamRank)));

        amountFormat.setGroupingUsed(true);
        // Prize money is shown as received after the rupee sign, so 250 shows as PRIZE MONEY :
        // ₹250.
        holder.tvPrizeMoney.setText("PRIZE MONEY : ₹" + prizeMoney);

        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.rvScripts.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setInitialPrefetchItemCount(scriptsList.size());

        // A new inner adapter and layout manager are set on each bind because a recycled holder
        // may still show another team's scripts, and replacing the adapter drops them.
        Adapter_Completed_Scripts adapter_completed_scripts = new Adapter_Completed_Scripts(mContext, scriptsList);
        holder.rvScripts.setLayoutManager(new LinearLayoutManager(mContext));
        holder.rvScripts.setRecycledViewPool(viewPool);
        holder.rvScripts.setAdapter(adapter_completed_scripts);
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * Caches the card's header views and its inner RecyclerView once per inflated card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llHeader;
        private TextView tvTeamName;
        private TextView tvTeamPoints;
        private TextView tvTeamRank;
        private TextView tvPrizeMoney;
        private RecyclerView rvScripts;
        private LinearLayout llFooter;

        public ViewHolder(View view) {
            super(view);

            llHeader = view.findViewById(R.id.component_my_contest_completed_script_team_ll_header);
            llFooter = view.findViewById(R.id.component_my_contest_completed_script_team_ll_footer);
            tvTeamName = view.findViewById(R.id.component_my_contest_completed_script_team_tv_team_name);
            tvTeamPoints = view.findViewById(R.id.component_my_contest_completed_script_team_tv_team_points);
            tvTeamRank = view.findViewById(R.id.component_my_contest_completed_script_team_tv_team_rank);
            tvPrizeMoney = view.findViewById(R.id.component_my_contest_completed_script_team_tv_prize_money);
            rvScripts = view.findViewById(R.id.component_my_contest_completed_script_team_rv);
        }
    }


}
