/*
 * Renders one row per Pojo_Script in a live contest: the script's name and points, a gain-or-loss
 * value colored by its sign, a leader marker, and a divider that is dropped on the last row. Row
 * values pass through fields that each bind overwrites, so they only reflect the most recently
 * bound row.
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

import java.util.ArrayList;

public class Adapter_Live_Scripts extends RecyclerView.Adapter<Adapter_Live_Scripts.ViewHolder> {
    private Context mContext;
    private ArrayList<Pojo_Script> pojoArrayList;

    private String scriptName;
    private String scriptPoints;
    private String isLeader;
    private Double gainAndLoss;


    public Adapter_Live_Scripts(Context context, ArrayList<Pojo_Script> pojoArrayList) {
        this.mContext = context;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_live_stock_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        scriptName = pojoArrayList.get(position).getScriptName();
        scriptPoints = pojoArrayList.get(position).getScriptPoints();

        // A null gain-or-loss clears the text instead of being parsed, which keeps
        // Double.parseDouble from receiving null; any non-null value must be numeric.
        if (pojoArrayList.get(position).getGainAndLoss() != null){
            gainAndLoss = Double.parseDouble(pojoArrayList.get(position).getGainAndLoss());
            // Concatenating the Double prints Java's default form, so "1.50" shows as "1.5" and
            // "-0.25" as "-0.25".
            holder.tvGainAndLoss.setText(gainAndLoss + "");

            // Only strictly positive values turn green; zero and negatives are red, so "0" and
            // "-0.25" both show red.
            if (gainAndLoss > 0) {
                holder.tvGainAndLoss.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            } else {
                holder.tvGainAndLoss.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            }
        }else {
            holder.tvGainAndLoss.setText("");
        }


        isLeader = pojoArrayList.get(position).getIsLeader();

        holder.tvStockName.setText(scriptName);
        holder.tvStockPoints.setText(scriptPoints);

        // isLeader must be non-null and equal "true" exactly; INVISIBLE rather than GONE keeps the
        // icon's space so script names stay aligned across rows.
        if (isLeader.equals("true")) {
            holder.ivLeaderStock.setVisibility(View.VISIBLE);
        } else {
            holder.ivLeaderStock.setVisibility(View.INVISIBLE);
        }

        // With 4 scripts, position 3 hides its divider and positions 0 to 2 show it; the else
        // branch matters because a recycled holder may still carry GONE from having been the last
        // row.
        if (position == pojoArrayList.size() - 1){
            holder.vBottomBorder.setVisibility(View.GONE);
        }else{
            holder.vBottomBorder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivLeaderStock;
        private TextView tvStockName, tvStockPoints,tvGainAndLoss;
        private View vBottomBorder;

        public ViewHolder(View convertView) {
            super(convertView);
            ivLeaderStock = convertView.findViewById(R.id.component_my_contest_live_stock_row_iv_leader_stock);
            tvStockName = convertView.findViewById(R.id.component_my_contest_live_stock_row_tv_stock_name);
            tvStockPoints = convertView.findViewById(R.id.component_my_contest_live_stock_row_tv_stock_points);
            tvGainAndLoss = convertView.findViewById(R.id.component_my_contest_live_stock_row_tv_stock_gain_and_loss);
            vBottomBorder = convertView.findViewById(R.id.component_my_contest_live_stock_row_v_bottom_border);
        }
    }
}
