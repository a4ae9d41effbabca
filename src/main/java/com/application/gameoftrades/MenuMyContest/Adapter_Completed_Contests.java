/*
 * Lists the user's completed contests as cards and reports taps back to the host. Each bind reads
 * one contest and sets its name, top count, padded team count and total prize money. It then picks
 * the card icon from the category id. Each ViewHolder registers two click listeners when it is
 * created. Tapping the card reports its position through ItemViewClickListener, while the
 * leaderboard button passes the contest object itself through ViewButtonListener.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class Adapter_Completed_Contests extends RecyclerView.Adapter<Adapter_Completed_Contests.ViewHolder> {

    private Context mContext;
    /**
     * Both listeners come from the constructor and are called directly by the click handlers, so
     * callers must pass non-null implementations.
     */
    private ItemViewClickListener itemViewClickListener;
    private ViewButtonListener viewButtonListener;

    private ArrayList<POJO_User_Contest> pojoArrayList;
    private DecimalFormat countFormat = new DecimalFormat("00");
    private NumberFormat amountFormat = NumberFormat.getInstance();

    private String categoryId;
    private String subContestId;
    private String contestName;
    private String contestStartDate;
    private String topCount;
    private String userTeamCount;
    private String totalPrizeMoney;

    /**
     * Receives only the adapter position, so the host looks up the contest in its own list.
     */
    interface ItemViewClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the contest at the clicked position rather than its index.
     */
    interface ViewButtonListener {
        void onViewLeaderboardClick(POJO_User_Contest pojo_userContest);
    }

    public Adapter_Completed_Contests(Context mContext, ItemViewClickListener itemViewClickListener, ViewButtonListener viewButtonListener, ArrayList<POJO_User_Contest> pojoArrayList) {
        this.mContext = mContext;
        this.itemViewClickListener = itemViewClickListener;
        this.viewButtonListener = viewButtonListener;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_completed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        categoryId = pojoArrayList.get(position).getCategoryid();
        subContestId = pojoArrayList.get(position).getSubcontestid();
        contestName = pojoArrayList.get(position).getContestName();
        contestStartDate = pojoArrayList.get(position).getContestStartDate();
        topCount = pojoArrayList.get(position).getTopCount();
        userTeamCount = pojoArrayList.get(position).getUserTeamCount();
        totalPrizeMoney = pojoArrayList.get(position).getTotalPrizeMoney();

        amountFormat.setGroupingUsed(true);
        holder.tvContestName.setText(contestName);
        holder.tvTopCount.setText("| TOP " + topCount);
        // Team count is parsed and padded to two digits after a leading space, so 4 shows as 04;
        // non-integer text throws NumberFormatException.
        holder.tvTeamCount.setText(" " + countFormat.format(Integer.parseInt(userTeamCount)));
        // Total prize money is shown as received after the rupee sign.
        holder.tvTotalPrizeMoney.setText("₹" + totalPrizeMoney);

        // Category "1" gets the up arrow and "2" the down arrow, and any other value falls through
        // to the OHLC icon. Every branch sets an icon, so a recycled card never keeps the previous
        // image. categoryId must be non-null, since equals is called on it.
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
        private TextView tvContestName;
        private TextView tvTopCount;
        private TextView tvTeamCount;
        private TextView tvTotalPrizeMoney;
        private Button btnViewLeaderboard;

        public ViewHolder(View view) {
            super(view);

            clMain = view.findViewById(R.id.component_my_contest_completed_cl);
            ivIcon = view.findViewById(R.id.component_my_contest_completed_iv_icon);
            tvContestName = view.findViewById(R.id.component_my_contest_completed_tv_contest_name);
            tvTopCount = view.findViewById(R.id.component_my_contest_completed_tv_top_count);
            tvTeamCount = view.findViewById(R.id.component_my_contest_completed_tv_my_teams_count);
            tvTotalPrizeMoney = view.findViewById(R.id.component_my_contest_completed_tv_total_prize_money);
            btnViewLeaderboard = view.findViewById(R.id.component_my_contest_completed_btn_view_leaderboard);

            // Listeners are attached once per holder and read getAdapterPosition only when
            // clicked, so they still point at the right contest after the holder is rebound to
            // another row.
            btnViewLeaderboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewButtonListener.onViewLeaderboardClick(pojoArrayList.get(ViewHolder.this.getAdapterPosition()));
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemViewClickListener.onItemClick(ViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

}
