/*
 * Shows money blocks in a RecyclerView, each row giving a rupee amount and a detail line from a
 * Pojo_Money_Block. The adapter keeps the caller's list rather than a copy, so the caller changes
 * it and must notify the adapter. Row clicks are passed to the ItemClickListener with the row's
 * position, and the caller looks the item up.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

/**
 * ADAPTER CLASS TO GET VIEW IN HOLDERS
 */
public class Adapter_Money_Blocks extends RecyclerView.Adapter<Adapter_Money_Blocks.ViewHolder> {

    private ArrayList<Pojo_Money_Block> moneyBlocksArrayList;
    private ItemClickListener itemClickListener;
    /**
     * These are scratch fields rewritten on every bind and hold only the last bound row's values.
     */
    private String cash, details;
    private Context context;

    /**
     * CONSTRUCTOR
     * 
     * @param context
     * @param moneyBlocksArrayList
     * @param itemClickListener
     */
    public Adapter_Money_Blocks(Context context, ArrayList<Pojo_Money_Block> moneyBlocksArrayList, ItemClickListener itemClickListener) {
        this.context = context;
        this.moneyBlocksArrayList = moneyBlocksArrayList;
        this.itemClickListener = itemClickListener;
    }

    /**
     * GET INSTANCE OF VIEWHOLDER
     * 
     * @param parent
     * @param viewType
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_my_wallet_moneyblocks, parent, false);
        return new ViewHolder(v);
    }

    /**
     * BINDS VIEWS WITH COMPONENTS
     * @param holder
     * @param position
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        cash = moneyBlocksArrayList.get(position).getCash();
        details = moneyBlocksArrayList.get(position).getDetails();

        holder.tvCash.setText("\u20B9" + cash);
        holder.tvDetails.setText(details);
    }

    /**
     * INTERFACE FOR ADAPTER POSITION
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return moneyBlocksArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCash, tvDetails;

        /**
         * INITIALIZE VIEWS HOLDER POSITION WITH CLICK LISTENER
         * 
         * @param itemView
         */
        public ViewHolder(View itemView) {
            super(itemView);

            tvCash = itemView.findViewById(R.id.component_my_wallet_moneyblocks_tv_cash);
            tvDetails = itemView.findViewById(R.id.component_my_wallet_moneyblocks_tv_details);

            // The listener is set once per holder rather than per bind, and it reads the position
            // at click time, so it follows the row as holders are recycled.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
                    // position is unknown, such as just after a removal, so the listener can
                    // receive -1.
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
