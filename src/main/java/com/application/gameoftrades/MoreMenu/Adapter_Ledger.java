/*
 * Shows a ledger grouped by date. Each outer row displays a date and hosts an inner RecyclerView
 * whose Adapter_Transactions lists that date's transactions. All inner lists share one
 * RecycledViewPool, so transaction row views that scroll out of one date group can be reused by
 * another.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Ledger extends RecyclerView.Adapter<Adapter_Ledger.ViewHolder> {

    // Context
    private Context mContext;

    // Recycler View Pool
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    // ArrayLists
    private ArrayList<POJO_Ledger> pojoArrayList;
    /**
     * Reassigned on every bind, so it only holds the transactions of the row bound last.
     */
    private ArrayList<Pojo_Transaction> transactinsArrayList;

    // String
    private String date;


    public Adapter_Ledger(Context mContext, ArrayList<POJO_Ledger> pojoArrayList) {
        this.mContext = mContext;
        this.pojoArrayList = pojoArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_ledger, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        date = pojoArrayList.get(position).getDate();
        holder.tvDate.setText(date);

        // getPojoTransaction is cast to ArrayList, so an item holding another List type throws
        // ClassCastException here.
        transactinsArrayList = (ArrayList<Pojo_Transaction>) pojoArrayList.get(position).getPojoTransaction();

        // Vertical LayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(holder.rvTransactions.getContext(), LinearLayoutManager.VERTICAL, false);
        manager.setInitialPrefetchItemCount(transactinsArrayList.size());

        // Set-up iner RecyclerView
        Adapter_Transactions transactionAdapter = new Adapter_Transactions(mContext, transactinsArrayList);
        // Each bind builds a fresh inner adapter and layout manager for the row's transactions,
        // replacing whatever the recycled row showed before.
        holder.rvTransactions.setLayoutManager(new LinearLayoutManager(mContext));
        holder.rvTransactions.setRecycledViewPool(viewPool);
        holder.rvTransactions.setAdapter(transactionAdapter);

    }

    @Override
    public int getItemCount() {
        // There is one row per date group; the transactions inside a group don't add to this
        // count.
        return pojoArrayList.size();
    }

    /**
     * Holds the date label and the nested transaction list for one date group.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private RecyclerView rvTransactions;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.component_ledger_tv_date);
            rvTransactions = itemView.findViewById(R.id.component_ledger_rv_transactions);

        }
    }

}
