/*
 * Renders one row per Pojo_Script with its name, its points, a leader marker and a divider between
 * rows. Adapter_Upcoming_Contest_Script_Teams creates one of these for each team's nested script
 * list. Row values are held in fields that each bind overwrites.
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

public class Adapter_Scripts extends RecyclerView.Adapter<Adapter_Scripts.ViewHolder> {
    private Context mContext;
    private ArrayList<Pojo_Script> pojoArrayList;

    private String scriptName;
    private String scriptPoints;
    private String isLeader;


    public Adapter_Scripts(Context context, ArrayList<Pojo_Script> pojoArrayList) {
        this.mContext = context;
        this.pojoArrayList = pojoArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_contest_stock_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        scriptName = pojoArrayList.get(position).getScriptName();
        scriptPoints = pojoArrayList.get(position).getScriptPoints();
        isLeader = pojoArrayList.get(position).getIsLeader();

        holder.tvStockName.setText(scriptName);
        holder.tvStockPoints.setText(scriptPoints);

        // The match on "true" is exact and needs a non-null isLeader; INVISIBLE keeps the marker's
        // width, so names line up whether or not the row is a leader.
        if (isLeader.equals("true")) {
            holder.ivLeaderStock.setVisibility(View.VISIBLE);
        } else {
            holder.ivLeaderStock.setVisibility(View.INVISIBLE);
        }

        // Only the final row loses its divider, leaving no line under the last script; VISIBLE is
        // set otherwise because a recycled holder may have been the last row earlier.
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
        private TextView tvStockName, tvStockPoints;
        private View vBottomBorder;

        public ViewHolder(View convertView) {
            super(convertView);

            ivLeaderStock = convertView.findViewById(R.id.component_my_contest_stock_row_iv_leader_stock);
            tvStockName = convertView.findViewById(R.id.component_my_contest_stock_row_tv_stock_name);
            tvStockPoints = convertView.findViewById(R.id.component_my_contest_stock_row_tv_stock_points);
            vBottomBorder = convertView.findViewById(R.id.component_my_contest_stock_row_v_bottom_border);
        }
    }
}
