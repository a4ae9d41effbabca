/*
 * Fills sponsored-contest cards from a list of Pojo_Sponsored_Contest. Each card shows the contest
 * name, start time, spot usage with a progress bar, a category icon and a sponsor logo loaded by
 * Glide from a URL. The join label switches between "JOIN FREE" and "CONTEST FULL" depending on
 * the spots left. A tap on a card sends the holder's current adapter position to the host through
 * SponsoredContestInterface.
 */
package com.application.gameoftrades.HomeScreen;

import android.animation.ObjectAnimator;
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

import com.application.gameoftrades.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class Adapter_Sponsored_Contests extends RecyclerView.Adapter<Adapter_Sponsored_Contests.ViewHolder> {

    private Context mContext;
    private ArrayList<Pojo_Sponsored_Contest> pojoArrayList = new ArrayList<>();
    private SponsoredContestInterface anInterface;

    public Adapter_Sponsored_Contests(Context context, ArrayList<Pojo_Sponsored_Contest> pojoArrayList, SponsoredContestInterface anInterface) {
        this.pojoArrayList = pojoArrayList;
        this.mContext = context;
        this.anInterface = anInterface;
    }

    public interface SponsoredContestInterface {
        void onSCItemClick(int position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_sponsored_contest_card, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Per-bind scratch values shared across all rows, reassigned at the top of every
     * onBindViewHolder call.
     */
    private String categoryId, contestName, topCount, contestStartTime, sponsoredIconUrl;
    private int teamsJoined, totalSpots, spotsleft;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        categoryId = pojoArrayList.get(position).getCategoryid();
        contestName = pojoArrayList.get(position).getContestName();
        topCount = pojoArrayList.get(position).getTopCount();
        contestStartTime = pojoArrayList.get(position).getContestStartDate();
        sponsoredIconUrl = pojoArrayList.get(position).getSponsorIcon();
        // Both counts are parsed from strings. A null or non-numeric value throws
        // NumberFormatException.
        teamsJoined = Integer.parseInt(pojoArrayList.get(position).getNumberOfTeams());
        totalSpots = Integer.parseInt(pojoArrayList.get(position).getMaxTeams());
        // For example, 50 maximum teams with 50 joined gives 0, which later selects "CONTEST
        // FULL".
        spotsleft = totalSpots - teamsJoined;

        holder.tvContestName.setText(contestName);
        holder.tvContestStartTime.setText(contestStartTime);

        // The max goes in before the progress so the new progress is not clamped against a stale
        // max from a recycled card.
        holder.pbTeamsJoined.setMax(totalSpots);
        holder.pbTeamsJoined.setProgress(teamsJoined);

        holder.tvTotalSpots.setText(totalSpots + " spots");
        // One, zero and negative counts all use the singular wording.
        if (spotsleft <= 1) {
            holder.tvSpotsLeft.setText(spotsleft + " spot left");
        } else {
            holder.tvSpotsLeft.setText(spotsleft + " spots left");
        }

        // With a null or empty URL a recycled card's earlier logo is cleared. Otherwise the
        // my_profile drawable shows until the logo arrives.
        if (sponsoredIconUrl != null && !sponsoredIconUrl.isEmpty()) {
            Glide.with(mContext)
                    .load(sponsoredIconUrl)
                    .fitCenter()
                    .placeholder(R.drawable.my_profile)
                    .into(holder.ivSponsoredIcon);
        } else {
            Glide.with(mContext).clear(holder.ivSponsoredIcon);
        }

        // Only a positive spot count offers joining. Zero or a negative count, where joined meets
        // or passes the maximum, shows the contest as full.
        if (spotsleft > 0) {
            holder.tvJoin.setText("JOIN FREE");
        } else {
            holder.tvJoin.setText("CONTEST FULL");
        }

        // Category "1" shows the up arrow, "2" the down arrow, and anything else the OHLC icon.
        // The category id must not be null.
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

        private CardView cvMain;
        private ImageView ivIcon, ivSponsoredIcon;
        private TextView tvContestName, tvContestStartTime, tvSpotsLeft, tvTotalSpots, tvJoin;
        private ProgressBar pbTeamsJoined;
        private ObjectAnimator progressAnimator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvMain = itemView.findViewById(R.id.component_sponsored_contest_card_cv);
            pbTeamsJoined = itemView.findViewById(R.id.component_sponsored_contest_card_pb);
            ivIcon = itemView.findViewById(R.id.component_sponsored_contest_card_iv_icon);
            ivSponsoredIcon = itemView.findViewById(R.id.component_sponsored_contest_card_iv_sponsored_icon);
            tvContestName = itemView.findViewById(R.id.component_sponsored_contest_card_tv_contest_name);
            tvContestStartTime = itemView.findViewById(R.id.component_sponsored_contest_card_tv_contest_start_time);
            tvSpotsLeft = itemView.findViewById(R.id.component_sponsored_contest_card_tv_spots_left);
            tvTotalSpots = itemView.findViewById(R.id.component_sponsored_contest_card_tv_total_spots);
            tvJoin = itemView.findViewById(R.id.component_sponsored_contest_card_tv_join);

            // Set once per holder. The position is read at click time, so it follows the row's
            // current place even after items move. It may be -1 (NO_POSITION) during adapter
            // updates.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anInterface.onSCItemClick(ViewHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
