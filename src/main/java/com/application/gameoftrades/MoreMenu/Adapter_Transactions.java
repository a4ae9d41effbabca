/*
 * Binds transactions to rows showing an icon, comment, amount, date and closing balance. The
 * amount and balance arrive as strings and are parsed to doubles. The amount is shown as an
 * absolute value, with its sign and colour taken from the transaction type: "loss" is red with a
 * leading minus, "win" is green, and "deposit" and every other type are blue with their own icons.
 * Both figures go through one DecimalFormat shared by all rows.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Adapter_Transactions extends RecyclerView.Adapter<Adapter_Transactions.ViewHolder> {

    private static String TAG = "Adapter_Transactions";

    private Context mContext;
    private ArrayList<Pojo_Transaction> pojoArrayList;
    private String type, comment, date;
    private Double amount, closingBalance;
    /**
     * The pattern keeps at least two integer digits and exactly two decimals, so 5.5 formats as
     * "05.50" and 250 as "250.00".
     */
    private DecimalFormat df = new DecimalFormat("00.00");


    public Adapter_Transactions(Context mContext, ArrayList<Pojo_Transaction> pojoArrayList) {
        this.mContext = mContext;
        this.pojoArrayList = pojoArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        type = pojoArrayList.get(position).getTransactionType();
        comment = pojoArrayList.get(position).getTransactionComment();
        date = pojoArrayList.get(position).getTransactionDate();
        // Math.abs drops any sign the server sends, so "-250" becomes 250.0, because the sign is
        // drawn per type below. A null string or one that isn't a number throws here.
        amount = Math.abs(Double.parseDouble(pojoArrayList.get(position).getAmount()));
        // The closing balance keeps its sign, so -5 shows as "₹-05.00", with the minus after the
        // rupee symbol.
        closingBalance = Double.parseDouble(pojoArrayList.get(position).getClosingBalance());


        holder.tvComment.setText(comment);
        df.setGroupingUsed(true);
        holder.tvClosingbalance.setText("\u20B9" + df.format(closingBalance));
        holder.tvDate.setText(date);

        // type must not be null. A value other than "loss", "win" or "deposit" falls through to
        // the withdraw styling.
        if (type.equals("loss")) {

            holder.ivIcon.setImageResource(R.drawable.ic_loss);
            holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            // Only losses get a leading minus, so an amount of 250 shows as "-₹250.00".
            holder.tvAmount.setText("-\u20B9" + df.format(amount));

        } else if (type.equals("win")) {

            holder.ivIcon.setImageResource(R.drawable.ic_win);
            holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorGreen));
            holder.tvAmount.setText("\u20B9" + df.format(amount));
            holder.tvClosingbalance.setText("\u20B9" + df.format(closingBalance));

        } else if (type.equals("deposit")) {

            holder.ivIcon.setImageResource(R.drawable.ic_deposit);
            holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
            holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
            holder.tvAmount.setText("\u20B9" + df.format(amount));
            holder.tvClosingbalance.setText("\u20B9" + df.format(closingBalance));

        } else {

            holder.ivIcon.setImageResource(R.drawable.ic_withdraw);
            holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
            holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.colorBlue));
            holder.tvAmount.setText("\u20B9" + df.format(amount));
            holder.tvClosingbalance.setText("\u20B9" + df.format(closingBalance));

        }

    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * Holds the icon and four text views, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivIcon;
        private TextView tvComment, tvAmount, tvDate, tvClosingbalance;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivIcon = itemView.findViewById(R.id.component_transaction_iv_icon);
            tvComment = itemView.findViewById(R.id.component_transaction_tv_comment);
            tvAmount = itemView.findViewById(R.id.component_transaction_tv_amount);
            tvDate = itemView.findViewById(R.id.component_transaction_tv_date);
            tvClosingbalance = itemView.findViewById(R.id.component_transaction_tv_closing_balance);

        }
    }

}
