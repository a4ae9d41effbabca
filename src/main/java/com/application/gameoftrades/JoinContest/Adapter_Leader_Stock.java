/*
 * Shows a list of scripts as table rows, each with a name, a points value and a checkbox that
 * mirrors the item's leader flag. A tap on the row or on the checkbox goes to the same
 * InterfaceStockList callback with the adapter position, the row view and the whole list. After
 * leader flags change, refreshList rebinds the visible rows so their checkboxes follow the data.
 */
package com.application.gameoftrades.JoinContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class Adapter_Leader_Stock extends RecyclerView.Adapter<Adapter_Leader_Stock.ViewHolder> {

    private Context mContext;
    private Adapter_Stocks_List.InterfaceStockList anInterface;
    private ArrayList<Pojo_Script> pojoArrayList;

    private final static String TAG = "AdapterStockList : ";
    /**
     * A shared two-decimal pattern fixed to US symbols, so the output always uses a dot that
     * Float.valueOf can parse back, whatever the device locale.
     */
    private static DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    private String stockName, categoryId;
    private Float stockPoints;

    public Adapter_Leader_Stock(Context context, Adapter_Stocks_List.InterfaceStockList anInterface, ArrayList<Pojo_Script> itemList) {
        this.mContext = context;
        this.anInterface = anInterface;
        this.pojoArrayList = itemList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvStockName, tvStockPoints;
        private TableRow trStock;
        private CheckBox cbStock;

        public ViewHolder(final View itemView) {
            super(itemView);

            tvStockName = itemView.findViewById(R.id.component_join_contest_leader_stock_list_tv_stock_name);
            tvStockPoints = itemView.findViewById(R.id.component_join_contest_leader_stock_list_tv_stock_points);
            trStock = itemView.findViewById(R.id.component_join_contest_leader_stock_list_tr);
            cbStock = itemView.findViewById(R.id.component_join_contest_leader_stock_list_cb);

            // Both listeners read getAdapterPosition at tap time, so the position stays current
            // after moves; it is RecyclerView.NO_POSITION (-1) when the row is no longer bound.
            trStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anInterface.onItemClick(getAdapterPosition(), itemView, pojoArrayList);
                }
            });

            cbStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anInterface.onItemClick(getAdapterPosition(), itemView, pojoArrayList);
                }
            });
        }
    }

    @Override
    public Adapter_Leader_Stock.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.component_join_contest_leader_stock_list_card, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(Adapter_Leader_Stock.ViewHolder holder, final int position) {

        categoryId = pojoArrayList.get(position).getPojoContest().getCategoryid();
        stockName = pojoArrayList.get(position).getScriptFullName();

        // Category "1" shows gainers points and every other non-null value shows loosers points; a
        // null categoryId throws here. Example: "7.456" formats to "7.46" and displays as "7.46",
        // but "7.5" becomes "7.50", then 7.5f, and displays as "7.5" because the Float conversion
        // drops the trailing zero.
        if (categoryId.equals("1")) {
            stockPoints = Float.valueOf(df.format(Float.parseFloat(pojoArrayList.get(position).getGainersPoints())));
        } else {
            stockPoints = Float.valueOf(df.format(Float.parseFloat(pojoArrayList.get(position).getLoosersPoints())));
        }

        // The checked state is set in both branches because a recycled row may still show the
        // previous item's tick.
        if (pojoArrayList.get(position).getLeader()) {
            holder.cbStock.setChecked(true);
        } else {
            holder.cbStock.setChecked(false);
        }

        holder.tvStockName.setText(stockName);
        holder.tvStockPoints.setText(stockPoints + "");

    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * Rebinds every visible row so the checkboxes and points reflect the list's current contents.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }


}
