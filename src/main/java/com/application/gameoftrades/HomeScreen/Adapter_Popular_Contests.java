/*
 * Fills popular-contest cards from a list of Pojo_Contest. Each card shows the contest name, start
 * time, entry fee and a category icon, plus a progress bar and spot counts worked out from the
 * joined and maximum team counts. A tap on a card sends the holder's current adapter position back
 * to the host through PopularContestInterface.
 */
package com.application.gameoftrades.HomeScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.JoinContest.Pojo_Contest;
import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Popular_Contests extends RecyclerView.Adapter<Adapter_Popular_Contests.ViewHolder> {

    private Context mContext;
    private ArrayList<Pojo_Contest> pojoArrayList = new ArrayList<>();
    private PopularContestInterface anInterface;

    public Adapter_Popular_Contests(Context context, ArrayList<Pojo_Contest> pojoArrayList, PopularContestInterface anInterface) {
        this.pojoArrayList = pojoArrayList;
        this.mContext = context;
        this.anInterface = anInterface;
    }

    public interface PopularContestInterface {
        void onPCItemClick(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_popular_contest_card_updated, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Per-bind scratch values shared across all rows, overwritten each time a row is bound.
     */
    private String categoryId, contestName, contestStartTime, contestEntryFee;
    private int teamsJoined, totalSpots, spotsleft;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        categoryId = pojoArrayList.get(position).getCategoryid();
        contestName = pojoArrayList.get(position).getContestName();
        contestStartTime = pojoArrayList.get(position).getContestStartDate();
        contestEntryFee = pojoArrayList.get(position).getMinStakeAmt();
        // Team counts arrive as strings and are parsed here, so a null or non-numeric value throws
        // NumberFormatException and the row fails to bind.
        teamsJoined = Integer.parseInt(pojoArrayList.get(position).getNumberOfTeams());
        totalSpots = Integer.parseInt(pojoArrayList.get(position).getMaxTeams());
        // With 100 maximum teams and 97 joined, this gives 3 spots left. It goes to zero or below
        // if joined reaches or passes the maximum.
        spotsleft = totalSpots - teamsJoined;

        if (categoryId.equals("1")) {
            holder.ivIcon.setImageResource(R.drawable.ic_gainers_up_arrow);
        } else if (categoryId.equals("2")) {
            holder.ivIcon.setImageResource(R.drawable.ic_losers_down_arrow);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_ohlc);
        }

        holder.tvContestName.setText(contestName);
        holder.tvContestStartTime.setText("Contest Starts " + contestStartTime);
        // Prefixes the entry fee with the rupee sign, so "50" shows as "₹50".
        holder.tvContestEntryFee.setText("\u20B9" + contestEntryFee);

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. Setting progress first could cut it to the max left over from a recycled row.
        holder.pbTeamsJoined.setMax(totalSpots);
        holder.pbTeamsJoined.setProgress(teamsJoined);
        holder.tvTotalSpots.setText(totalSpots + " spots");
        // The singular form covers 1, and also 0 or negative counts, so a full contest reads "0
        // spot left".
        if (spotsleft <= 1) {
            holder.tvSpotsLeft.setText(spotsleft + " spot left");
        } else {
            holder.tvSpotsLeft.setText(spotsleft + " spots left");
        }
    }


    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvContestName, tvContestStartTime, tvContestEntryFee, tvSpotsLeft, tvTotalSpots;
        private ImageView ivIcon;
        private ProgressBar pbTeamsJoined;
        private CardView cvMain;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvContestName = itemView.findViewById(R.id.layout_popular_contest_card_tv_contest_name);
            ivIcon = itemView.findViewById(R.id.layout_popular_contest_card_iv_contest_icon);
            pbTeamsJoined = itemView.findViewById(R.id.component_popular_contest_card_pb);
            tvSpotsLeft = itemView.findViewById(R.id.component_popular_contest_card_tv_spots_left);
            tvTotalSpots = itemView.findViewById(R.id.component_popular_contest_card_tv_total_spots);
            tvContestStartTime = itemView.findViewById(R.id.layout_popular_contest_card_tv_contest_start_time);
            tvContestEntryFee = itemView.findViewById(R.id.layout_popular_contest_card_tv_contest_entry_fee);
            cvMain = itemView.findViewById(R.id.layout_popular_contest_card_cv);

            // The listener is attached once per holder and asks for the position at click time
            // rather than at bind time. getAdapterPosition can return RecyclerView.NO_POSITION
            // (-1) while the adapter is changing, and that value is passed on unchecked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anInterface.onPCItemClick(ViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
