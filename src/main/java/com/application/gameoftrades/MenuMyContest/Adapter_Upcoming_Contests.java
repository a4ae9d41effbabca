/*
 * Binds a list of a user's upcoming contests to RecyclerView rows: onCreateViewHolder inflates the
 * row layout, ViewHolder looks up its views once and sends row taps to the host's
 * InterfaceUpcomingContests, and onBindViewHolder fills each row from the POJO_User_Contest at
 * that position. The constructor keeps the caller's list itself rather than a copy, so the caller
 * must notify the adapter after changing that list.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adapter_Upcoming_Contests extends RecyclerView.Adapter<Adapter_Upcoming_Contests.ViewHolder> {
    private static final String TAG = "Adapter_Upcoming_Contes";

    //Variables
    private Context mContext;
    /**
     * Receives row taps; it is set once in the constructor and used by every ViewHolder's click
     * listener.
     */
    private InterfaceUpcomingContests anInterface;
    private ArrayList<POJO_User_Contest> pojoArrayList;

    /**
     * These are scratch fields that each bind overwrites, so they only ever hold the values of the
     * last row bound.
     */
    private String categoryId, subContestId, contestName, contestStartDate, topCount, userTeamCount;

    interface InterfaceUpcomingContests {
        void onItemClick(int index);

    }

    public Adapter_Upcoming_Contests(Context mContext, InterfaceUpcomingContests anInterface, ArrayList<POJO_User_Contest> pojoArrayList) {
        this.mContext = mContext;
        this.anInterface = anInterface;
        this.pojoArrayList = pojoArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_upcoming, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        categoryId = pojoArrayList.get(position).getCategoryid();
        subContestId = pojoArrayList.get(position).getSubcontestid();
        contestName = pojoArrayList.get(position).getContestName();
        contestStartDate = pojoArrayList.get(position).getContestStartDate();
        topCount = pojoArrayList.get(position).getTopCount();
        userTeamCount = pojoArrayList.get(position).getUserTeamCount();

        holder.tvContestName.setText(contestName);
        holder.tvStartTime.setText(contestStartDate);
        holder.tvTopCount.setText("| TOP " + topCount);
        // userTeamCount must be a decimal integer string or parseInt throws; countFormat pads it
        // to at least two digits, so "5" shows as " 05" and "12" as " 12".
        holder.tvTeamCount.setText(" " + countFormat.format(Integer.parseInt(userTeamCount)));

        // categoryId must be non-null here; "1" picks the up-arrow icon, "2" the down-arrow icon,
        // and any other value falls back to the OHLC icon.
        if (categoryId.equals("1")) {
            holder.ivIcon.setImageResource(R.drawable.ic_gainers_up_arrow);
        } else if (categoryId.equals("2")) {
            holder.ivIcon.setImageResource(R.drawable.ic_losers_down_arrow);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_ohlc);
        }
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clMain;
        private ImageView ivIcon;
        private TextView tvContestName, tvStartTime, tvTopCount, tvTeamCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            clMain = itemView.findViewById(R.id.component_my_contest_upcoming_cl);
            ivIcon = itemView.findViewById(R.id.component_my_contest_upcoming_iv_icon);
            tvContestName = itemView.findViewById(R.id.component_my_contest_upcoming_tv_contest_name);
            tvStartTime = itemView.findViewById(R.id.component_my_contest_upcoming_tv_contest_start_time);
            tvTopCount = itemView.findViewById(R.id.component_my_contest_upcoming_tv_top_count);
            tvTeamCount = itemView.findViewById(R.id.component_my_contest_upcoming_tv_my_teams_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position in the adapter, which is
                    // RecyclerView.NO_POSITION (-1) while an update waits for layout, and the host
                    // receives it unchanged.
                    anInterface.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * As an instance field initializer this runs at construction, before any bind, so its place
     * after the methods does not matter.
     */
    private DecimalFormat countFormat = new DecimalFormat("00");

}
