/*
 * Shows a list of Pojo_Script entries as table-row cards, each with the script's full name and its
 * points. Whether a row shows gainers or loosers points depends on whether the contest category id
 * equals "1". The sort methods reorder the same list in place and refresh the view, while
 * filteredList swaps in another list. Taps on a row or its checkbox go to the InterfaceStockList
 * callback along with the current list. categoryId, stockName, topCount, stockPoints and
 * MAX_STOCK_SELECTED are overwritten on every bind, so the points sorts read the category of
 * whichever row was bound last.
 */
package com.application.gameoftrades.JoinContest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Adapter_Stocks_List extends RecyclerView.Adapter<Adapter_Stocks_List.ViewHolder> {
    private static final String TAG = "AdapterStocksList";
    private Context mContext;

    /**
     * Per-bind scratch values: they hold data from the most recently bound row, not from any fixed
     * item.
     */
    private String categoryId,stockName;
    private String topCount;

    private Float stockPoints;
    private float MAX_TOTAL_POINTS=100f;
    /**
     * Reset from topCount on every bind; a topCount that is not an integer string makes
     * Integer.parseInt throw a NumberFormatException.
     */
    private int MAX_STOCK_SELECTED;

    private ArrayList<Pojo_Script> pojoArrayList;
    /**
     * Locale.US fixes '.' as the decimal separator, so Float.valueOf can parse the formatted text
     * back in any device locale. With a comma separator the parse would fail.
     */
    private static DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    private InterfaceStockList anInterface;

    //Constructor
    public Adapter_Stocks_List(Context mContext, InterfaceStockList anInterface, ArrayList<Pojo_Script> pojoArrayList) {
        this.mContext = mContext;
        this.anInterface = anInterface;
        this.pojoArrayList = pojoArrayList;
    }

    //Interface
    public interface InterfaceStockList {
        /**
         * Receives the adapter position, the card's root view and the live list, so the receiver
         * can read or change entries, including their checked flag. This adapter never sets that
         * flag itself.
         */
        void onItemClick(int position, View view, ArrayList<Pojo_Script> pojoArrayList);
    }

    @NonNull
    @Override
    public Adapter_Stocks_List.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_join_contest_stock_list_card, parent, false);
        Adapter_Stocks_List.ViewHolder holder = new Adapter_Stocks_List.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final Adapter_Stocks_List.ViewHolder holder, int position) {
        // Category and top count come from the contest attached to each entry, so every bind
        // refreshes the shared fields.
        categoryId = pojoArrayList.get(position).getPojoContest().getCategoryid();
        stockName = pojoArrayList.get(position).getScriptFullName();
        topCount = pojoArrayList.get(position).getPojoContest().getTopCount();
        MAX_STOCK_SELECTED = Integer.parseInt(topCount);

        //check category id(Gainers(1)/Loosers) & choose stockPoint from array
        if (categoryId.equals("1")) {
            // Rounds to two decimals and converts back to a Float, so trailing zeros are lost:
            // "5.5" formats to "5.50", becomes 5.5, and is shown as "5.5".
            stockPoints = Float.valueOf(df.format(Float.parseFloat(pojoArrayList.get(position).getGainersPoints())));
        } else {
            stockPoints = Float.valueOf(df.format(Float.parseFloat(pojoArrayList.get(position).getLoosersPoints())));
        }

        //Table row (tr)
        if (pojoArrayList.get(position).getChecked()) {
            // Every branch sets both the background and the checkbox, because recycled holders
            // keep the state of whatever row they last showed.
            holder.trStock.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGreen));
            holder.cbStock.setChecked(true);
        } else {
            // Unchecked rows alternate by position: even rows are light grey and odd rows are
            // grey. Position 0 is light grey and position 1 is grey.
            if (position % 2 == 0) {
                holder.trStock.setBackgroundColor(mContext.getResources().getColor(R.color.colorLightGrey));
                holder.cbStock.setChecked(false);
            } else {
                holder.trStock.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrey));
                holder.cbStock.setChecked(false);
            }
        }

        // set data to UI
        holder.tvStockName.setText(stockName);
        // The empty-string concatenation turns the Float into text using Float.toString.
        holder.tvStockPoints.setText("" + stockPoints);
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    //Universal filter
    public void filteredList(ArrayList<Pojo_Script> filterdNames) {
        // Keeps the caller's list reference rather than a copy, so later sorts reorder that list
        // in place.
        pojoArrayList = filterdNames;
        notifyDataSetChanged();
    }

    //Sort by name(Desc)
    public void sortNameByDesc() {
        Comparator<Pojo_Script> compareByName = new Comparator<Pojo_Script>() {
            @Override
            public int compare(Pojo_Script o1, Pojo_Script o2) {
                // The arguments are swapped relative to the ascending comparator, which reverses
                // the order. The comparison ignores case, so "abc" and "ABC" compare as equal.
                return o2.getScriptFullName().compareToIgnoreCase(o1.getScriptFullName());
            }
        };

        // Collections.sort is stable, so entries with equal names keep their previous relative
        // order.
        Collections.sort(pojoArrayList, compareByName);
        notifyDataSetChanged();
    }

    //Sort by name(Asc)
    public void sortNameByAsc() {
        Comparator<Pojo_Script> compareByName = new Comparator<Pojo_Script>() {
            @Override
            public int compare(Pojo_Script o1, Pojo_Script o2) {
                return o1.getScriptFullName().compareToIgnoreCase(o2.getScriptFullName());
            }
        };

        Collections.sort(pojoArrayList, compareByName);
        notifyDataSetChanged();
    }

    //Sort by points(Asc)
    public void sortPointsByAsc() {
        Comparator<Pojo_Script> compareByPoints = new Comparator<Pojo_Script>() {
            @Override
            public int compare(Pojo_Script o1, Pojo_Script o2) {
                // Parses the point strings on every comparison and picks gainers or loosers points
                // from the categoryId of the last bound row. The adapter therefore needs at least
                // one bind before a points sort.
                if (categoryId.equals("1")) {
                    return Float.compare(Float.parseFloat(o1.getGainersPoints()), Float.parseFloat(o2.getGainersPoints()));
                } else {
                    return Float.compare(Float.parseFloat(o1.getLoosersPoints()), Float.parseFloat(o2.getLoosersPoints()));
                }
            }
        };

        // Sorts the list the adapter holds in place; the caller that passed the list sees the new
        // order too.
        Collections.sort(pojoArrayList, compareByPoints);
        notifyDataSetChanged();
    }

    //Sort by points(Desc)
    public void sortPointsByDsc() {
        Comparator<Pojo_Script> compareByPoints = new Comparator<Pojo_Script>() {
            @Override
            public int compare(Pojo_Script o1, Pojo_Script o2) {
                if (categoryId.equals("1")) {
                    // Swapped operands give descending order: 9.5 comes before 3.0, and equal
                    // points keep their prior order.
                    return Float.compare(Float.parseFloat(o2.getGainersPoints()), Float.parseFloat(o1.getGainersPoints()));
                } else {
                    return Float.compare(Float.parseFloat(o2.getLoosersPoints()), Float.parseFloat(o1.getLoosersPoints()));
                }
            }
        };

        // notifyDataSetChanged rebinds every visible row, so colours and alternating shading
        // follow the new positions.
        Collections.sort(pojoArrayList, compareByPoints);
        notifyDataSetChanged();
    }

    //Check selected stock are in bound of available stock list
    private boolean checkStockLimit() {
        boolean isChecked;
        // starts at 1 to count the stock about to be selected
        int count = 1;
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                count++;
            }
        }

        isChecked = count > MAX_STOCK_SELECTED ? false : true;
        return isChecked;
    }

    //Check total points of selected stocks are in bound
    private boolean checkTotalPointsLimit(float stockPoint) {
        boolean isChecked;
        float totalPoints = stockPoint;

        if (categoryId.equals("1")) {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalPoints = totalPoints + Float.parseFloat(pojoArrayList.get(i).getGainersPoints());
                }
            }
        } else {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalPoints = totalPoints + Float.parseFloat(pojoArrayList.get(i).getLoosersPoints());
                }
            }
        }

        isChecked = totalPoints > MAX_TOTAL_POINTS ? false : true;
        return isChecked;
    }

    /**
     * Inner rather than static, so the click listeners can reach the adapter's callback and
     * current list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStockName, tvStockPoints;
        private TableRow trStock;
        private CheckBox cbStock;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            //Initialize
            tvStockName = itemView.findViewById(R.id.component_join_contest_stock_list_tv_stock_name);
            tvStockPoints = itemView.findViewById(R.id.component_join_contest_stock_list_tv_stock_points);
            trStock = itemView.findViewById(R.id.component_join_contest_stock_list_tr);
            cbStock = itemView.findViewById(R.id.component_join_contest_stock_list_cb);

            //TableRow List Item Click
            trStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects sorts and filters
                    // done after binding. It returns RecyclerView.NO_POSITION during pending
                    // layout updates.
                    anInterface.onItemClick(getAdapterPosition(), itemView, pojoArrayList);
                }
            });

            //CheckBox Click
            cbStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox toggles its own visual state before this runs. The callback is
                    // the only place that can update the entry, and a later rebind resets the box
                    // from getChecked.
                    anInterface.onItemClick(getAdapterPosition(), itemView, pojoArrayList);
                }
            });

        }

    }
}
