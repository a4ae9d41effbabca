/*
 * Shows each best-performer entry as a card with its contest name, its team name and rank, and an
 * icon picked by contest category. Each card has two click targets, the whole card and the
 * prize-distribution text, and both report the row index back to the host through
 * BestPerformerInterface. The list is kept by reference, so the host can change it and then call a
 * notify method to get it redrawn.
 */
package com.application.gameoftrades.HomeScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Best_Performers extends RecyclerView.Adapter<Adapter_Best_Performers.ViewHolder> {

    private Context mContext;
    private ArrayList<Pojo_Best_Performer> pojoArrayList;
    private BestPerformerInterface anInterface;

    public Adapter_Best_Performers(Context context, ArrayList<Pojo_Best_Performer> pojoArrayList, BestPerformerInterface anInterface) {
        this.pojoArrayList = pojoArrayList;
        this.mContext = context;
        this.anInterface = anInterface;
    }

    /**
     * Callbacks the host implements. Both receive the index into the list that was passed in, not
     * an entry.
     */
    public interface BestPerformerInterface {
        void onBpCardviewClick(int position);
        void onBpPrizeDistrClick(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_best_performers_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Scratch values shared by every bind. Each call to onBindViewHolder overwrites them, so they
     * only hold the current row's data while that call runs.
     */
    private String categoryId, contestName, teamName, teamRank;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        categoryId = pojoArrayList.get(position).getUserContest().getCategoryid();
        contestName = pojoArrayList.get(position).getUserContest().getContestName();
        teamName = pojoArrayList.get(position).getTeamDetails().getTeamName();
        teamRank = pojoArrayList.get(position).getTeamDetails().getTeamRank();

        holder.tvContestName.setText(contestName);
        // Team name "A" with rank "3" gives "TEAM A: #3".
        holder.tvTeamNameRank.setText("TEAM " + teamName + ": #" + teamRank);

        // Category "1" gets the up arrow, "2" the down arrow, and any other value the OHLC icon.
        // categoryId must be non-null because equals is called on it.
        if (categoryId.equals("1")) {
            holder.ivIcon.setImageResource(R.drawable.ic_gainers_up_arrow);
        } else if (categoryId.equals("2")) {
            holder.ivIcon.setImageResource(R.drawable.ic_losers_down_arrow);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_ohlc);
        }
        // The listeners are set again on every bind and capture the position given to that bind,
        // so a recycled card never keeps a click handler from its earlier row.
        holder.cvMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anInterface.onBpCardviewClick(position);
            }
        });
        holder.tvViewPrizeMoneyDist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anInterface.onBpPrizeDistrClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cvMain;
        private ImageView ivIcon;
        private TextView tvContestName, tvTeamNameRank, tvViewPrizeMoneyDist;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvMain = itemView.findViewById(R.id.component_best_performer_cv_main);
            ivIcon = itemView.findViewById(R.id.component_best_performer_iv_contest_icon);
            tvContestName = itemView.findViewById(R.id.component_best_performer_tv_contest_name);
            tvTeamNameRank = itemView.findViewById(R.id.component_best_performer_tv_team_name_rank);
            tvViewPrizeMoneyDist = itemView.findViewById(R.id.component_best_performer_tv_view_prize_distribution);
        }
    }
}
