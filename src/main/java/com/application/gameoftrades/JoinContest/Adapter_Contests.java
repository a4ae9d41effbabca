/*
 * Binds a list of contest items to RecyclerView cards, one card per list element, and reports taps
 * through an InterfaceSubContest callback. onCreateViewHolder inflates the card layout and the
 * ViewHolder looks up its views once; onBindViewHolder then copies one item's values into instance
 * fields, works out the remaining spots and fills the views. The list is held by reference, so
 * changes the caller makes to it appear only after the adapter is notified. The category id
 * chooses each card's circle tint and icon.
 */
package com.application.gameoftrades.JoinContest;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Contests extends RecyclerView.Adapter<Adapter_Contests.ViewHolder> {

    private Context mContext;
    private InterfaceSubContest anInterface;
    private ArrayList<Pojo_Contest> pojoArrayList;
    /**
     * These fields are scratch space that every onBindViewHolder call overwrites; they hold only
     * the most recently bound item.
     */
    private String categoryId, contestFee, contestName, subContestId,
            contestStartDate, contestEndDate, registrationEndDate, topCount;
    private int spotsleft, totalSpots, teamsJoined;

    public Adapter_Contests(Context context, InterfaceSubContest anInterface, ArrayList<Pojo_Contest> itemList) {
        this.mContext = context;
        this.anInterface = anInterface;
        this.pojoArrayList = itemList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llContest;
        private ImageView ivCircle, ivIcon;
        private TextView tvContestName, tvTopCount, tvContestFee,
                tvSpotsLeft, tvTotalSpots, tvStartDate, tvEndDate;
        private ProgressBar pbTeamsJoined;

        public ViewHolder(View itemView) {
            super(itemView);

            llContest = itemView.findViewById(R.id.component_join_contest_select_sub_contest_ll);
            ivCircle = itemView.findViewById(R.id.component_join_contest_select_sub_contest_iv_circle);
            ivIcon = itemView.findViewById(R.id.component_join_contest_select_sub_contest_iv_icon);
            tvContestName = itemView.findViewById(R.id.component_join_contest_select_sub_contest_tv_contest_name);
            tvTopCount = itemView.findViewById(R.id.component_join_contest_select_sub_contest_tv_contest_top_count);
            tvStartDate = itemView.findViewById(R.id.component_join_contest_select_sub_contest_tv_contest_start_date);
            tvEndDate = itemView.findViewById(R.id.component_join_contest_select_sub_contest_tv_contest_end_date);
            tvContestFee = itemView.findViewById(R.id.component_join_contest_select_sub_contest_tv_contest_fee);
            tvSpotsLeft = itemView.findViewById(R.id.component_join_contest_sub_contest_card_tv_spots_left);
            tvTotalSpots = itemView.findViewById(R.id.component_join_contest_sub_contest_card_tv_total_spots);
            pbTeamsJoined = itemView.findViewById(R.id.component_join_contest_sub_contest_card_pb);

        }
    }

    @Override
    public Adapter_Contests.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.component_join_contest_sub_contest_card, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Adapter_Contests.ViewHolder holder, final int position) {

        categoryId = pojoArrayList.get(position).getCategoryid();
        subContestId = pojoArrayList.get(position).getSubcontestid();
        contestName = pojoArrayList.get(position).getContestName();
        contestStartDate = pojoArrayList.get(position).getContestStartDate();
        registrationEndDate = pojoArrayList.get(position).getRegistrationEndDate();
        contestEndDate = pojoArrayList.get(position).getContestEndDate();
        topCount = pojoArrayList.get(position).getTopCount();
        contestFee = pojoArrayList.get(position).getMinStakeAmt();
        // Both counts are parsed from strings, so a null or non-numeric numberOfTeams or maxTeams
        // throws NumberFormatException and stops the bind. Example: maxTeams "10" and
        // numberOfTeams "7" give totalSpots 10, teamsJoined 7 and spotsleft 3.
        teamsJoined = Integer.parseInt(pojoArrayList.get(position).getNumberOfTeams());
        totalSpots = Integer.parseInt(pojoArrayList.get(position).getMaxTeams());
        spotsleft = totalSpots - teamsJoined;


        holder.tvContestName.setText(contestName);
        holder.tvTopCount.setText(topCount);
        holder.tvStartDate.setText(contestStartDate);
        holder.tvEndDate.setText("Registration ends @ " + registrationEndDate);
        holder.tvContestFee.setText("\u20b9" + contestFee);
        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current maximum, which on a recycled row may still be a smaller earlier total; with 7 of
        // 10 joined the bar shows 70 percent.
        holder.pbTeamsJoined.setMax(totalSpots);
        holder.pbTeamsJoined.setProgress(teamsJoined);
        holder.tvTotalSpots.setText(totalSpots + " spots");

        // The singular wording also covers zero and negative counts, so a full contest reads "0
        // spot left".
        if (spotsleft <= 1) {
            holder.tvSpotsLeft.setText(spotsleft + " spot left");
        } else {
            holder.tvSpotsLeft.setText(spotsleft + " spots left");
        }

        // categoryId must not be null here, or equals throws. Only "1", "2" and "3" get specific
        // styling; any other value keeps the layout's default look, restored here for a recycled row.
        holder.ivCircle.clearColorFilter();
        holder.ivIcon.setRotation(0.0f);
        holder.ivIcon.setImageResource(R.drawable.ic_gainers_up_arrow);
        // Category "1" keeps the reset defaults (untinted circle, default icon at 0 degrees);
        // setting the name again only repeats the earlier setText.
        if (categoryId.equals("1")) {
            holder.tvContestName.setText(contestName);
        }
        // Category "2" tints the circle red and turns the default icon by 180 degrees.
        if (categoryId.equals("2")) {
            holder.tvContestName.setText(contestName);
            holder.ivCircle.setColorFilter(ContextCompat.getColor(mContext, R.color.colorContestCircleRed), PorterDuff.Mode.SRC_IN);
            holder.ivIcon.setRotation(180.0f);
        }
        // Category "3" tints the circle blue and swaps in a different icon at zero rotation.
        if (categoryId.equals("3")) {
            holder.tvContestName.setText(contestName);
            holder.ivCircle.setColorFilter(ContextCompat.getColor(mContext, R.color.colorContestCircleBlue), PorterDuff.Mode.SRC_IN);
            holder.ivIcon.setImageResource(R.drawable.ic_ohlc_svg_icon);
        }


        // Each bind replaces the row's previous listener; it captures this bind's position, so a
        // tap reports whatever item sits at that index in the list at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anInterface.onItemClick(pojoArrayList.get(position));
            }
        });

    }

    /**
     * Implemented by the host to receive the Pojo_Contest behind a tapped card.
     */
    public interface InterfaceSubContest {
        void onItemClick(Pojo_Contest pojoContest);
    }

    /**
     * Reads the shared list's current size on each call, so the count follows the caller's changes
     * to that list.
     */
    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }


}
