/*
 * Lists the user's teams for an upcoming script contest, each card holding the team name and a
 * nested vertical list of that team's scripts. Every bind gives the card's inner RecyclerView a
 * fresh layout manager and a new Adapter_Scripts over the team's script list. All inner lists draw
 * their rows from one shared view pool. The edit icon hands the card's position to the caller
 * through OnTeamClick.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Upcoming_Contest_Script_Teams extends RecyclerView.Adapter<Adapter_Upcoming_Contest_Script_Teams.ViewHolder> {
    private static String TAG = Adapter_Upcoming_Contest_Script_Teams.class.getSimpleName();
    /**
     * One pool is shared by every nested list, so script row views that scroll out of one team's
     * card can be reused in another instead of being inflated again.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    private Context mContext;
    private OnTeamClick anInterface;

    private POJO_User_Contest pojo_userContest;
    private ArrayList<POJO_User_Script_Team> pojoArrayList;
    private ArrayList<Pojo_Script> scriptsList;

    private String categoryid;
    private String teamName;

    public Adapter_Upcoming_Contest_Script_Teams(Context mContext, OnTeamClick anInterface, POJO_User_Contest pojo_userContest, ArrayList<POJO_User_Script_Team> pojoArrayList) {
        this.mContext = mContext;
        this.anInterface = anInterface;
        this.pojo_userContest = pojo_userContest;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_upcoming_script_team, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        categoryid = pojo_userContest.getCategoryid();
        teamName = pojoArrayList.get(position).getTeamName();
        // The cast needs getPojoScripts to return an ArrayList; any other List type makes it throw
        // ClassCastException.
        scriptsList = (ArrayList<Pojo_Script>) pojoArrayList.get(position).getPojoScripts();

        holder.tvTeamName.setText("TEAM " + teamName);

        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.rvScripts.getContext(), LinearLayoutManager.VERTICAL, false);
        // Asks the layout manager to prefetch the whole script list, so nested rows can be
        // prepared ahead as the outer card scrolls in; a team with 5 scripts prefetches 5.
        layoutManager.setInitialPrefetchItemCount(scriptsList.size());

        // A new inner adapter on each bind replaces the one left by the previous team, so a
        // recycled card never shows another team's scripts.
        Adapter_Scripts adapter_scripts_gainers = new Adapter_Scripts(mContext, scriptsList);
        holder.rvScripts.setLayoutManager(layoutManager);
        holder.rvScripts.setRecycledViewPool(viewPool);
        holder.rvScripts.setAdapter(adapter_scripts_gainers);
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llHeader;
        private TextView tvTeamName;
        private ImageView ivEditTeam;
        private RecyclerView rvScripts;

        public ViewHolder(View convertView) {
            super(convertView);

            llHeader = convertView.findViewById(R.id.component_my_contest_upcoming_script_team_ll_header);
            tvTeamName = convertView.findViewById(R.id.component_my_contest_upcoming_script_team_tv_team_name);
            ivEditTeam = convertView.findViewById(R.id.component_my_contest_upcoming_script_team_iv_edit_team);
            rvScripts = convertView.findViewById(R.id.component_my_contest_upcoming_script_team_rv);

            // getAdapterPosition is read at tap time, so the callback receives the team card this
            // holder now shows.
            ivEditTeam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anInterface.onTeamClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Implemented by the caller to edit a team; receives the adapter position of the card whose
     * edit icon was tapped.
     */
    interface OnTeamClick {
        public void onTeamClick(int position);
    }
}
