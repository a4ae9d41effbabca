/*
 * Feeds a ListView of referred users. When the list is empty, it reports one item and returns an
 * empty-state view for it. Otherwise each position gets a freshly inflated row with the name and a
 * light grey background on odd positions. Referrals whose status is false also get a red "Pending"
 * label and a visible resend button.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.gameoftrades.R;

import java.util.ArrayList;

public class Adapter_Referral_List extends BaseAdapter {

    Context context;

    ArrayList<Pojo_My_referral> myReferralsList;

    private String name;
    private Boolean rstatus;

    public Adapter_Referral_List(Context context, ArrayList<Pojo_My_referral> myReferralsList) {
        this.context = context;
        this.myReferralsList = myReferralsList;
    }

    @Override
    public int getCount() {

        // Reporting 1 for an empty list gives the ListView a slot for the empty-state view built
        // in getView.
        return myReferralsList.size() == 0 ? 1 : myReferralsList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (myReferralsList.size() == 0) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.component_my_referrals_no_referral_joined, parent, false);

            return emptyView;
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.component_referral_list_row, parent, false);

            LinearLayout llMain = rowView.findViewById(R.id.layout_referral_list_row_ll_main);
            TextView tvName = rowView.findViewById(R.id.layout_referral_list_row_tv_name);
            TextView tvStatus = rowView.findViewById(R.id.layout_referral_list_row_tv_status);
            Button btnResend = rowView.findViewById(R.id.layout_referral_list_row_btn_resend);

            // Odd positions (1, 3, 5, ...) are tinted, so row colours alternate starting with the
            // second row.
            if (position % 2 != 0) {
                llMain.setBackgroundColor(context.getResources().getColor(R.color.colorLightGrey));
            }

            name = myReferralsList.get(position).getName();
            // getStatus is unboxed in the check below, so a null status throws
            // NullPointerException.
            rstatus = myReferralsList.get(position).getStatus();

            tvName.setText(name);

            // A true status leaves the status text, colour and button as the row layout defines
            // them.
            if (!rstatus) {
                tvStatus.setText("Pending");
                tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
                btnResend.setVisibility(View.VISIBLE);
            }

            return rowView;
        }
    }

}
