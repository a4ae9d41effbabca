/*
 * Shows each team of a live script contest as a card with team name, current points, padded rank
 * and a nested list of the team's scripts. Binding reads the team at the given position and fills
 * the header. It then sets a new Adapter_Live_Scripts over that team's scripts on the card's inner
 * RecyclerView. All inner lists share this adapter's RecycledViewPool, so script rows can move
 * between team cards as they scroll.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adapter_Live_Contest_Script_Teams extends RecyclerView.Adapter<Adapter_Live_Contest_Script_Teams.ViewHolder> {

    private Context mContext;
    private static String TAG = "Adapter_Upcoming_Contest_Script_Teams";
    /**
     * Given to every nested script list this adapter binds, so their rows are recycled across all
     * team cards.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    private POJO_User_Contest pojo_userContest;
    private ArrayList<POJO_User_Script_Team> pojoArrayList;
    private ArrayList<Pojo_Script> scriptsList;

    DecimalFormat countFormat = new DecimalFormat("00");

    private String categoryid;
    private String teamName;
    private String teamPoints;
    private String teamRank;
    private String teamStatus;

    public Adapter_Live_Contest_Script_Teams(Context mContext, POJO_User_Contest pojo_userContest, ArrayList<POJO_User_Script_Team> pojoArrayList) {
        this.mContext = mContext;
        this.pojo_userContest = pojo_userContest;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_live_script_team, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        categoryid = pojo_userContest.getCategoryid();
        teamName = pojoArrayList.get(position).getTeamName();
        teamPoints = pojoArrayList.get(position).getTeamPoints();
        teamRank = pojoArrayList.get(position).getTeamRank();
        teamStatus = pojoArrayList.get(position).getTeamStatus();
        // The cast needs getPojoScripts to return an actual ArrayList, or a ClassCastException is
        // thrown.
        scriptsList = (ArrayList<Pojo_Script>) pojoArrayList.get(position).getPojoScripts();

        holder.tvTeamName.setText("TEAM " + teamName);
        // Points are shown exactly as received, with no number formatting.
        holder.tvTeamPoints.setText(teamPoints);
        // Rank is parsed and padded to two digits, so 7 shows as #07 and 15 as #15; non-integer
        // text throws NumberFormatException.
        holder.tvTeamRank.setText("#" + countFormat.format(Integer.parseInt(teamRank)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.rvScripts.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setInitialPrefetchItemCount(scriptsList.size());

        // A new inner adapter is set on each bind, so a recycled card stops showing the previous
        // team's scripts.
        Adapter_Live_Scripts adapter_live_scripts = new Adapter_Live_Scripts(mContext, scriptsList);
        holder.rvScripts.setLayoutManager(new LinearLayoutManager(mContext));
        holder.rvScripts.setRecycledViewPool(viewPool);
        holder.rvScripts.setAdapter(adapter_live_scripts);
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * Caches the header views and the inner RecyclerView once per inflated card, so binding does
     * no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llHeader;
        private TextView tvTeamName;
        private TextView tvTeamPoints;
        private TextView tvTeamRank;
        private ImageView ivTeamStatus;
        private RecyclerView rvScripts;

        public ViewHolder(View view) {
            super(view);

            llHeader = view.findViewById(R.id.component_my_contest_live_script_team_ll_header);
            tvTeamName = view.findViewById(R.id.component_my_contest_live_script_team_tv_team_name);
            tvTeamPoints = view.findViewById(R.id.component_my_contest_live_script_team_tv_team_points);
            tvTeamRank = view.findViewById(R.id.component_my_contest_live_script_team_tv_team_rank);
            rvScripts = view.findViewById(R.id.component_my_contest_live_script_team_rv);
        }
    }


}
