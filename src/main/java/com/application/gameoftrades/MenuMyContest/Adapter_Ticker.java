/*
 * Feeds a looping ticker: it reports a near-endless item count and maps each adapter position back
 * onto the Pojo_Ticker list with a modulo, so the same entries repeat as the list scrolls. Each
 * row shows the company name, stock points and gain-or-loss, with the side strip and the number
 * colored by the sign of the change.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Ticker extends RecyclerView.Adapter<Adapter_Ticker.ViewHolder> {

    private Context context;

    private ArrayList<Pojo_Ticker> pojoTickerArrayList;


    private String companyName;
    private String stockPoint;
    private Double gainAndLoss;

    public Adapter_Ticker(Context context,ArrayList<Pojo_Ticker> pojoTickerArrayList){
        this.context = context;
        this.pojoTickerArrayList = pojoTickerArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_ticker, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Wraps the position into the list's range: with 3 tickers, positions 0, 3 and 6 all show
        // the first entry and position 7 shows the second. getItemCount reports 0 for an empty
        // list, so this modulo never divides by zero.
        position = position % pojoTickerArrayList.size();

        companyName = pojoTickerArrayList.get(position).getCompanyName();
        stockPoint = pojoTickerArrayList.get(position).getStockPoint();
        // getGainAndLoss must return a numeric string; null or non-numeric text makes parseDouble
        // throw while binding.
        gainAndLoss = Double.parseDouble(pojoTickerArrayList.get(position).getGainAndLoss());

       holder.tvCompanyName.setText(companyName);
       holder.tvStockPoint.setText(stockPoint);
       holder.tvGainAndLoss.setText(gainAndLoss + "");

        // Both the strip and the value are recolored on every bind, so a recycled holder never
        // keeps the previous entry's color; a change of exactly zero counts as red.
        if (gainAndLoss > 0) {
            holder.viewStrip.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
            holder.tvGainAndLoss.setTextColor(context.getResources().getColor(R.color.colorGreen));
        } else {
            holder.viewStrip.setBackgroundColor(context.getResources().getColor(R.color.colorRed));
            holder.tvGainAndLoss.setTextColor(context.getResources().getColor(R.color.colorRed));
        }
    }

    @Override
    public int getItemCount() {
        // Any non-empty list reports Integer.MAX_VALUE items, so scrolling effectively never
        // reaches an end; an empty list reports 0, so no row is bound.
        if (pojoTickerArrayList.size() == 0)
            return 0;
        return Integer.MAX_VALUE;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View viewStrip;
        private TextView tvCompanyName, tvStockPoint, tvGainAndLoss;

        public ViewHolder(View itemView) {
            super(itemView);

            viewStrip = itemView.findViewById(R.id.component_ticker_view);
            tvCompanyName = itemView.findViewById(R.id.component_ticker_tv_company_name);
            tvStockPoint = itemView.findViewById(R.id.component_ticker_tv_company_stock_points);
            tvGainAndLoss = itemView.findViewById(R.id.component_ticker_tv_company_stock_gain_loss);
        }

    }
}
