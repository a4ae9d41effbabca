/*
 * Lists the user's teams for an upcoming OHLC contest, one card per POJO_User_Ohlc_Team. Each card
 * pairs a previous set of open, high, low and close values with the user's own set, each with its
 * date. Binding reads both value objects from the team, parses the eight price strings, formats
 * them to a fixed width and writes them into the card. The edit icon reports the card's position
 * to the caller through OnTeamClick, and values are staged in fields that each bind overwrites.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adapter_Upcoming_Contest_Ohlc_Teams extends RecyclerView.Adapter<Adapter_Upcoming_Contest_Ohlc_Teams.ViewHolder> {
    private static String TAG = Adapter_Upcoming_Contest_Ohlc_Teams.class.getSimpleName();

    private Context mContext;
    private OnTeamClick anInterface;

    /**
     * Pads the integer part to five digits and rounds to two decimals: 123.4 prints as "00123.40",
     * while 1234567.891 keeps all of its integer digits and prints as "1234567.89".
     */
    private DecimalFormat df = new DecimalFormat("00000.00");

    private POJO_User_Contest pojo_userContest;
    /**
     * Held by reference from the caller, so getItemCount follows the caller's list.
     */
    private ArrayList<POJO_User_Ohlc_Team> pojoArrayList;

    private String teamName;
    private String prevDate, prevOpen, prevHigh, prevLow, prevClose;
    private String currentDate, currentOpen, currentHigh, currentLow, currentClose;

    public Adapter_Upcoming_Contest_Ohlc_Teams(Context mContext, OnTeamClick anInterface, POJO_User_Contest pojo_userContest, ArrayList<POJO_User_Ohlc_Team> pojoArrayList) {
        this.mContext = mContext;
        this.anInterface = anInterface;
        this.pojo_userContest = pojo_userContest;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_upcoming_ohlc_team, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        teamName = pojoArrayList.get(position).getTeamName();
        // getPojoPreviousValue and getPojoUserValue must both be non-null for every team, or
        // binding fails with a NullPointerException before any view is set.
        prevDate = pojoArrayList.get(position).getPojoPreviousValue().getDate();
        prevOpen = pojoArrayList.get(position).getPojoPreviousValue().getOpen();
        prevHigh = pojoArrayList.get(position).getPojoPreviousValue().getHigh();
        prevLow = pojoArrayList.get(position).getPojoPreviousValue().getLow();
        prevClose = pojoArrayList.get(position).getPojoPreviousValue().getClose();
        currentDate = pojoArrayList.get(position).getPojoUserValue().getDate();
        currentOpen = pojoArrayList.get(position).getPojoUserValue().getOpen();
        currentHigh = pojoArrayList.get(position).getPojoUserValue().getHigh();
        currentLow = pojoArrayList.get(position).getPojoUserValue().getLow();
        currentClose = pojoArrayList.get(position).getPojoUserValue().getClose();

        // A team name of "2" shows as "TEAM 2".
        holder.tvTeamName.setText("TEAM " + teamName);

        // Dates are shown exactly as supplied, with no parsing or formatting.
        holder.tvPrevDate.setText(prevDate);
        holder.tvCurrentDate.setText(currentDate);

        // Each price must be a numeric string; a null or non-numeric value makes
        // Double.parseDouble throw and stops the bind partway through the card.
        holder.tvCurrentOpen.setText(df.format(Double.parseDouble(currentOpen)));
        holder.tvCurrentHigh.setText(df.format(Double.parseDouble(currentHigh)));
        holder.tvCurrentLow.setText(df.format(Double.parseDouble(currentLow)));
        holder.tvCurrentClose.setText(df.format(Double.parseDouble(currentClose)));

        holder.tvPrevOpen.setText(df.format(Double.parseDouble(prevOpen)));
        holder.tvPrevHigh.setText(df.format(Double.parseDouble(prevHigh)));
        holder.tvPrevLow.setText(df.format(Double.parseDouble(prevLow)));
        holder.tvPrevClose.setText(df.format(Double.parseDouble(prevClose)));
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivEditTeam;
        private TextView tvTeamName;

        private TextView tvPrevDate;
        private TextView tvCurrentDate;

        private TextView tvPrevOpen, tvPrevHigh, tvPrevLow, tvPrevClose;
        private TextView tvCurrentOpen, tvCurrentHigh, tvCurrentLow, tvCurrentClose;

        public ViewHolder(View convertView) {
            super(convertView);

            ivEditTeam = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_iv_edit_team);
            tvTeamName = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_team_name);
            tvPrevDate = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_prev_date);
            tvCurrentDate = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_current_date);
            tvPrevOpen = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_previous_open);
            tvPrevHigh = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_previous_high);
            tvPrevLow = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_previous_low);
            tvPrevClose = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_previous_close);
            tvCurrentOpen = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_current_open);
            tvCurrentHigh = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_current_high);
            tvCurrentLow = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_current_low);
            tvCurrentClose = convertView.findViewById(R.id.component_my_contest_upcoming_ohlc_team_tv_current_close);

            // Only the edit icon is clickable; getAdapterPosition is read when it is tapped, so
            // the callback gets the card the holder is currently bound to.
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
