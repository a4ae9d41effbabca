/*
 * Binds prize slab rows into a RecyclerView, one row per Pojo_Prize_Slab in the list given to the
 * constructor. Each row shows the rank text and both amounts with a rupee sign in front. Rows
 * alternate between light grey and white backgrounds so the table is easier to read.
 */
package com.application.gameoftrades.PrizeMoneyDistribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Prize_Distribution extends RecyclerView.Adapter<Adapter_Prize_Distribution.ViewHolder> {
	private Context mContext;
	private ArrayList<Pojo_Prize_Slab> pojoArrayList;
	/**
	 * Scratch values reused by every bind; they hold only the last bound row and carry nothing
	 * between calls.
	 */
	private String rank, slabMoney, perRankMoney;

	public Adapter_Prize_Distribution(Context mContext, ArrayList<Pojo_Prize_Slab> pojoArrayList) {
		this.mContext = mContext;
		this.pojoArrayList = pojoArrayList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_prize_money_distribution_row, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		rank = pojoArrayList.get(position).getRank();
		slabMoney = pojoArrayList.get(position).getSlabMoney();
		perRankMoney = pojoArrayList.get(position).getPerRankMoney();

		holder.tvRank.setText(rank);
		holder.tvSlabMoney.setText("₹" + slabMoney);
		holder.tvPerRankMoney.setText("₹" + perRankMoney);

		// Even positions get grey and odd positions get white: position 0 is grey, 1 is white, 2
		// is grey. Both branches set a colour, so a recycled row never keeps the shade of the row
		// it showed before.
		if (position % 2 == 0) {
			holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
		} else {
			holder.llMain.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
		}

	}

	@Override
	public int getItemCount() {
		// The list belongs to the caller, so changes to it show only after a notify call or a new
		// adapter.
		return pojoArrayList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvRank, tvSlabMoney, tvPerRankMoney;
		private LinearLayout llMain;

		public ViewHolder(View itemView) {
			super(itemView);

			llMain = itemView.findViewById(R.id.component_prize_money_distribution_row_ll);
			tvRank = itemView.findViewById(R.id.component_prize_money_distribution_row_tv_rank);
			tvSlabMoney = itemView.findViewById(R.id.component_prize_money_distribution_row_tv_slab_money);
			tvPerRankMoney = itemView.findViewById(R.id.component_prize_money_distribution_row_tv_per_rank_money);
		}
	}
}
