/*
 * Binds each POJO_User_Contest in the caller's list to a live-contest card showing its name, its
 * top count, the user's team count and an icon chosen by category. Row values pass through scratch
 * fields that every bind overwrites, so they only ever hold the most recently bound row. Taps go
 * back to the caller with the row's adapter position: a tap anywhere on the card goes to
 * ItemViewClickListener, and a tap on the leaderboard button goes to ViewButtonListener.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adapter_Live_Contests extends RecyclerView.Adapter<Adapter_Live_Contests.ViewHolder> {
    private Context mContext;
    private ItemViewClickListener itemViewClickListener;
    private ViewButtonListener viewButtonListener;

    private String categoryId;
    private String subContestId;
    private String contestName;
    private String contestStartDate;
    private String topCount;
    private String userTeamCount;
    /**
     * Pads the team count to at least two digits: 5 prints as "05", 12 as "12" and 123 as "123".
     */
    private DecimalFormat countFormat = new DecimalFormat("00");

    /**
     * The constructor stores the caller's list itself, so getItemCount and binding follow later
     * changes once the caller notifies the adapter.
     */
    private ArrayList<POJO_User_Contest> pojoArrayList;


    public Adapter_Live_Contests(Context context, ItemViewClickListener itemViewClickListener, ViewButtonListener viewButtonListener, ArrayList<POJO_User_Contest> pojoArrayList) {
        this.mContext = context;
        this.itemViewClickListener = itemViewClickListener;
        this.viewButtonListener = viewButtonListener;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_live, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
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
        holder.tvTopCount.setText("| TOP " + topCount);
        // userTeamCount must be an integer string; a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException while binding.
        holder.tvTeamCount.setText(" " + countFormat.format(Integer.parseInt(userTeamCount)));

        // categoryId is compared as a string and must be non-null: "1" picks the gainers up-arrow,
        // "2" the losers down-arrow, and any other value, such as "3", falls through to the OHLC
        // icon.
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
        private TextView tvContestName, tvTopCount, tvTeamCount;
        private Button btnViewLeaderboard;

        public ViewHolder(View convertView) {
            super(convertView);

            clMain = convertView.findViewById(R.id.component_my_contest_live_cl);
            ivIcon = convertView.findViewById(R.id.component_my_contest_live_iv_icon);
            tvContestName = convertView.findViewById(R.id.component_my_contest_live_tv_contest_name);
            tvTopCount = convertView.findViewById(R.id.component_my_contest_live_tv_top_count);
            tvTeamCount = convertView.findViewById(R.id.component_my_contest_live_tv_my_teams_count);
            btnViewLeaderboard = convertView.findViewById(R.id.component_my_contest_live_btn_view_leaderboard);

            // Listeners are attached once per holder, not per bind; getAdapterPosition is read at
            // click time so the callback gets the row the holder currently shows.
            btnViewLeaderboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewButtonListener.onViewLeaderboardClick(getAdapterPosition());
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemViewClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Implemented by the caller to react to a tap anywhere on a contest card; receives that card's
     * adapter position.
     */
    interface ItemViewClickListener {
        public void onItemClick(int position);
    }

    /**
     * Implemented by the caller to open a contest's leaderboard; receives the adapter position of
     * the card whose button was pressed.
     */
    interface ViewButtonListener {
        public void onViewLeaderboardClick(int position);
    }
}
