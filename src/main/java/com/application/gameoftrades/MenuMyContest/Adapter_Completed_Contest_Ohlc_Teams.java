/*
 * Shows each OHLC team of a completed contest as a card in a RecyclerView. onCreateViewHolder
 * inflates the card, and its ViewHolder finds all fifteen text views once. onBindViewHolder copies
 * the team at the given position into the adapter's String fields, then writes them into those
 * views. The actual, user and points values for open, high, low and close arrive as strings, are
 * parsed to double and are padded to fixed widths, so each one must be numeric text. The list is
 * held by reference, so the row count follows its current size.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class Adapter_Completed_Contest_Ohlc_Teams extends RecyclerView.Adapter<Adapter_Completed_Contest_Ohlc_Teams.ViewHolder> {

    private Context mContext;
    private static String TAG = "Adapter_Completed_Contest_Ohlc_Teams";

    private POJO_User_Contest pojo_userContest;
    private ArrayList<POJO_User_Ohlc_Team> pojoArrayList;

    /**
     * Pads price values to at least five integer digits and two decimals, so 123.4 becomes
     * 00123.40; wider values keep all their digits, so 123456.7 becomes 123456.70.
     */
    private DecimalFormat df = new DecimalFormat("00000.00");
    /**
     * Pads points to at least two integer digits and two decimals, so 7.5 becomes 07.50 and -3
     * becomes -03.00.
     */
    private DecimalFormat pf = new DecimalFormat("00.00");
    NumberFormat amountFormat = NumberFormat.getInstance();

    /**
     * These are scratch fields overwritten on every bind and not tied to any holder, so outside
     * onBindViewHolder they hold whichever position was bound last.
     */
    private String teamName;
    private String teamRank;
    private String prizeMoney;
    private String netDeviation;

    private String actualOpen;
    private String actualHigh;
    private String actualLow;
    private String actualClose;

    private String yourOpen;
    private String yourHigh;
    private String yourLow;
    private String yourClose;

    private String pointsOpen;
    private String pointsHigh;
    private String pointsLow;
    private String pointsClose;

    /**
     * Stores the caller's list itself rather than a copy, so later changes to it appear once the
     * caller notifies the adapter.
     */
    public Adapter_Completed_Contest_Ohlc_Teams(Context mContext, POJO_User_Contest pojo_userContest, ArrayList<POJO_User_Ohlc_Team> pojoArrayList) {
        this.mContext = mContext;
        this.pojo_userContest = pojo_userContest;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's own params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_completed_ohlc_team, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind reads the team and then its actual, user and points sub-objects, so every team
        // must carry all three or the bind throws a NullPointerException.
        teamName = pojoArrayList.get(position).getTeamName();
        teamRank = pojoArrayList.get(position).getTeamRank();
        prizeMoney = pojoArrayList.get(position).getPrizeMoney();
        netDeviation = pojoArrayList.get(position).getTeamPoints();

        actualOpen = pojoArrayList.get(position).getPojoActualValue().getOpen();
        actualHigh = pojoArrayList.get(position).getPojoActualValue().getHigh();
        actualLow = pojoArrayList.get(position).getPojoActualValue().getLow();
        actualClose = pojoArrayList.get(position).getPojoActualValue().getClose();

        yourOpen = pojoArrayList.get(position).getPojoUserValue().getOpen();
        yourHigh = pojoArrayList.get(position).getPojoUserValue().getHigh();
        yourLow = pojoArrayList.get(position).getPojoUserValue().getLow();
        yourClose = pojoArrayList.get(position).getPojoUserValue().getClose();

        pointsOpen = pojoArrayList.get(position).getPojoPoints().getOpen();
        pointsHigh = pojoArrayList.get(position).getPojoPoints().getHigh();
        pointsLow = pojoArrayList.get(position).getPojoPoints().getLow();
        pointsClose = pojoArrayList.get(position).getPojoPoints().getClose();

        // Raw strings are joined with no number formatting, so team A at rank 3 shows as TEAM A |
        // RANK 3.
        holder.tvTeamNameRank.setText("TEAM " + teamName + " | RANK " + teamRank);
        holder.tvNetDeviation.setText("NET DEVIATION POINTS " + netDeviation);

        amountFormat.setGroupingUsed(true);
        // Prize money is appended exactly as received, so 1500 shows as PRIZE MONEY: ₹1500.
        holder.tvPrizeMoney.setText("PRIZE MONEY: ₹" + prizeMoney);

        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null, which aborts the bind, so each price string must be a
        // number.
        holder.tvActualOpen.setText(df.format(Double.parseDouble((actualOpen))));
        holder.tvActualHigh.setText(df.format(Double.parseDouble((actualHigh))));
        holder.tvActualLow.setText(df.format(Double.parseDouble((actualLow))));
        holder.tvActualClose.setText(df.format(Double.parseDouble((actualClose))));

        holder.tvYourOpen.setText(df.format(Double.parseDouble((yourOpen))));
        holder.tvYourHigh.setText(df.format(Double.parseDouble((yourHigh))));
        holder.tvYourLow.setText(df.format(Double.parseDouble((yourLow))));
        holder.tvYourclose.setText(df.format(Double.parseDouble((yourClose))));

        // Points use the narrower pf pattern instead of df, so a points value of 7.5 shows as
        // 07.50 rather than 00007.50.
        holder.tvPointsOpen.setText(pf.format(Double.parseDouble((pointsOpen))));
        holder.tvPointsHigh.setText(pf.format(Double.parseDouble((pointsHigh))));
        holder.tvPointsLow.setText(pf.format(Double.parseDouble((pointsLow))));
        holder.tvPointsClose.setText(pf.format(Double.parseDouble((pointsClose))));
    }

    @Override
    public int getItemCount() {
        // Reads the live size of the list passed to the constructor.
        return pojoArrayList.size();
    }

    /**
     * Caches the card's fifteen text views when the card is inflated, so binding only sets text
     * and never searches the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTeamNameRank;
        private TextView tvNetDeviation;
        private TextView tvPrizeMoney;

        private TextView tvActualOpen;
        private TextView tvActualHigh;
        private TextView tvActualLow;
        private TextView tvActualClose;

        private TextView tvYourOpen;
        private TextView tvYourHigh;
        private TextView tvYourLow;
        private TextView tvYourclose;

        private TextView tvPointsOpen;
        private TextView tvPointsHigh;
        private TextView tvPointsLow;
        private TextView tvPointsClose;

        public ViewHolder(View view) {
            super(view);

            tvTeamNameRank = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_team_name_rank);
            tvNetDeviation = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_net_deviation);
            tvPrizeMoney = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_prize_money);

            tvActualOpen = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_actual_open);
            tvActualHigh = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_actual_high);
            tvActualLow = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_actual_low);
            tvActualClose = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_actual_close);

            tvYourOpen = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_your_open);
            tvYourHigh = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_your_high);
            tvYourLow = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_your_low);
            tvYourclose = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_your_close);

            tvPointsOpen = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_points_open);
            tvPointsHigh = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_points_high);
            tvPointsLow = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_points_low);
            tvPointsClose = view.findViewById(R.id.component_my_contest_completed_ohlc_team_tv_points_close);

        }
    }

}
