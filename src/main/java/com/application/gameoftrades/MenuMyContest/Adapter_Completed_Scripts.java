/*
 * Fills the script rows nested inside a completed team card. Each row shows the script name and
 * points as received and shows the leader marker only when the row is flagged. The divider is
 * hidden under the last row only.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Completed_Scripts extends RecyclerView.Adapter<Adapter_Completed_Scripts.ViewHolder> {

    private Context mContext;
    private ArrayList<Pojo_Script> pojoArrayList;

    private String scriptName;
    private String scriptPoints;
    private Double gainAndLoss;
    private String isLeader;

    /**
     * Takes one team's script list by reference; Adapter_Completed_Contest_Script_Teams builds a
     * new instance of this adapter for each team it binds.
     */
    public Adapter_Completed_Scripts(Context mContext, ArrayList<Pojo_Script> pojoArrayList) {
        this.mContext = mContext;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_completed_stock_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        scriptName = pojoArrayList.get(position).getScriptName();
        scriptPoints = pojoArrayList.get(position).getScriptPoints();
        isLeader = pojoArrayList.get(position).getIsLeader();

        holder.tvStockName.setText(scriptName);
        holder.tvStockPoints.setText(scriptPoints);

        // Only the exact lowercase string "true" shows the marker, and isLeader must be non-null.
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned across rows.
        if (isLeader.equals("true")) {
            holder.ivLeaderStock.setVisibility(View.VISIBLE);
        } else {
            holder.ivLeaderStock.setVisibility(View.INVISIBLE);
        }

        // With four scripts, only position 3 loses its bottom border. Both branches set visibility
        // because a recycled holder may still carry the previous row's state.
        if (position == pojoArrayList.size() - 1) {
            holder.vBottomBorder.setVisibility(View.GONE);
        } else {
            holder.vBottomBorder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * Caches the row's marker, name, points and divider views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivLeaderStock;
        private TextView tvStockName;
        private TextView tvStockPoints;
        private View vBottomBorder;

        public ViewHolder(View view) {
            super(view);

            ivLeaderStock = view.findViewById(R.id.component_my_contest_completed_stock_row_iv_leader_stock);
            tvStockName = view.findViewById(R.id.component_my_contest_completed_stock_row_tv_stock_name);
            tvStockPoints = view.findViewById(R.id.component_my_contest_completed_stock_row_tv_stock_points);
            vBottomBorder = view.findViewById(R.id.component_my_contest_completed_stock_row_v_bottom_border);
        }
    }

}
