/*
 * Shows the wallet balance and winnings, plus a grid of preset top-up amounts. On view creation it
 * queues a profile refresh, immediately draws the balance from the cached profile, and fetches the
 * money blocks from the server. The refresh writes its reply into the cache and redraws, so the
 * figures update when it arrives. Tapping a block opens AddMoneyActivity with that block's amount;
 * the add-money button opens it with no amount.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Transactions.AddMoneyActivity;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragmnet extends Fragment implements Adapter_Money_Blocks.ItemClickListener, View.OnClickListener {

    private static final String TAG = "MyWalletFragment ";
    private TextView tvMyBalance, tvMyWinnings;
    private RecyclerView rvMoneyBlocks;
    private Button btnAddMoney;
    private String myBalance, myWinnings;
    private Adapter_Money_Blocks adapter_moneyBlocks;
    private String userid, username;

    /**
     * Created once in the constructor and filled by getMoneyBlocks. The adapter is given this same
     * list, and onItemClick indexes into it by adapter position.
     */
    private ArrayList<Pojo_Money_Block> moneyBlocksArrayList;

    public MyWalletFragmnet() {
        moneyBlocksArrayList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_wallet, container, false);
        initViews(view);
        initListeners();

        // getProfile only queues the request, so setProfile right after it draws the cached
        // figures; the reply later calls setProfile again.
        getProfile();
        setProfile();

        getMoneyBlocks();

        return view;
    }



    /**
     * Called only after the money blocks are parsed, so the adapter is built around a list that
     * already holds them, laid out two per row.
     */
    private void initRecyclerView() {
        rvMoneyBlocks.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter_moneyBlocks = new Adapter_Money_Blocks(getContext(), moneyBlocksArrayList, this);
        rvMoneyBlocks.setAdapter(adapter_moneyBlocks);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getContext(), AddMoneyActivity.class);
        // The block's cash string is passed unchanged under the "amount" extra.
        intent.putExtra("amount",moneyBlocksArrayList.get(position).getCash());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId()) {
            case R.id.component_wallet_btn_add_money:
                // Unlike a block tap, this opens the activity without an amount extra.
                startActivity(new Intent(getContext(), AddMoneyActivity.class));
                break;
        }
    }

    private void initViews(View view) {
        tvMyBalance = view.findViewById(R.id.component_wallet_tv_my_balance);
        tvMyWinnings = view.findViewById(R.id.component_wallet_tv_my_winnings);
        rvMoneyBlocks = view.findViewById(R.id.fragment_my_wallet_rv_moneyblocks);
        btnAddMoney = view.findViewById(R.id.component_wallet_btn_add_money);
    }

    private void initListeners() {
        btnAddMoney.setOnClickListener(this);
    }

    /**
     * Only the access key is posted; no user id is sent for this list.
     */
    private void getMoneyBlocks() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_MONEY_BLOCKS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {

                        JSONArray moneyBlocksJsonArray = jsonObject.getJSONArray("data");

                        // Each element must have cash_amount, free_teams and cash_details. A
                        // missing key throws JSONException, which ends the loop before
                        // initRecyclerView, so the grid is never built.
                        for (int i = 0; i < moneyBlocksJsonArray.length(); i++) {

                            String cash = moneyBlocksJsonArray.getJSONObject(i).getString("cash_amount");
                            String free_teams = moneyBlocksJsonArray.getJSONObject(i).getString("free_teams");
                            String details = moneyBlocksJsonArray.getJSONObject(i).getString("cash_details");

                            Pojo_Money_Block moneyBlock = new Pojo_Money_Block(cash, free_teams, details);
                            moneyBlocksArrayList.add(moneyBlock);
                        }

                        initRecyclerView();

                    } else {
                        // Any status other than "1" shows a generic toast.
                        Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void getProfile() {

        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        // The id is read from the stored user map via getUser, while the balance figures in
        // setProfile come from the separate profile map.
        Map<String, Object> userMap = sharedPreferenceHandler.getUser();
        userid = (String) userMap.get("userid");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equals("1")) {

                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");

                        // The reply's data object replaces the cached profile before the redraw,
                        // so setProfile shows the server's current credits and winnings.
                        new SharedPreferenceHandler(getContext()).setProfile(dataJsonObject);
                        setProfile();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                return params;
            }
        };
        // Uses the same tag as the profile request in MyProfileFragment, so cancelling by this URL
        // tag covers both.
        stringRequest.setTag(HandleApiUrl.URL_PROFILE);
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void setProfile() {

        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        Map<String, Object> userMap = sharedPreferenceHandler.getProfile();

        // An empty profile map means nothing is cached yet. Returning here keeps the layout's
        // initial text until the refresh fills the cache.
        if (userMap.size() == 0) {
            return;
        }

        myBalance = (String) userMap.get("usercredits");
        myWinnings = (String) userMap.get("user_winnings");

        // Grouping inserts the locale's thousands separator, and the default formatter keeps up to
        // three decimals. In an English locale, "12500.5" displays as "₹12,500.5" and "100" as
        // "₹100".
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(true);

        tvMyBalance.setText("₹"+numberFormat.format(Double.parseDouble(myBalance)));
        tvMyWinnings.setText("₹"+numberFormat.format(Double.parseDouble(myWinnings)));
    }

}
