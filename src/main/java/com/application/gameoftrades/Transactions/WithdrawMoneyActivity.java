/*
 * Lets the user withdraw part of their stored winnings by one of two transfer routes. onCreate
 * finds the views, sets the listeners, reads the user id and winnings from SharedPreferenceHandler
 * and shows the balance. A button click checks the typed amount against that balance, then posts
 * the access key, user id and amount through the shared Volley queue to either the bank or the
 * wallet endpoint. A reply with status "1" opens WithdrawSuccessfulActivity with the returned
 * order id; any other status shows the server's msg, and network errors go to VolleyErrorHandler.
 */
package com.application.gameoftrades.Transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.cottacush.android.currencyedittext.CurrencyEditText;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawMoneyActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG="WithdrawMoneyActivity";

    private CurrencyEditText etAmount;

    private ImageView ivBack;
    private TextView tvMyBalance;

    private CircularProgressButton btnPaytmTransfer,btnBankTransfer;

    private String userid;
    /**
     * Winnings parsed from the saved profile; it is both the shown balance and the upper limit in
     * checkAmount.
     */
    private Double myBalance;
    /**
     * Written by checkAmount on each click and read later by getParams when Volley builds the
     * body, so the request carries the amount checked for that click.
     */
    private Double amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_money);

        // initViews must run before initListeners because the listeners are set on fields it
        // assigns; getProfile must run before setProfile because myBalance stays null until then.
        initViews();
        initListeners();
        getProfile();
        setProfile();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_withdraw_money_btn_bank_transfer:
                // checkAmount both validates the amount and stores it in the amount field; no
                // request starts unless it returns true.
                if(checkAmount()){
                    bankTransfer();
                }
                break;
            case R.id.activity_withdraw_money_btn_paytm_transfer:
                if(checkAmount()) {
                    paytmTransfer();
                }
                break;
            case R.id.component_transactions_actionbar_iv_back:
                finish();
                break;
        }
    }

    private void jumpToWithdrawSuccessfulActivity(String orderID){
        Intent intent=new Intent(WithdrawMoneyActivity.this, WithdrawSuccessfulActivity.class);
        intent.putExtra("orderID",orderID);
        startActivity(intent);
    }
    private void bankTransfer() {
        // The button shows a spinner until a reply or error arrives; both callbacks revert it and
        // set its background again.
        btnBankTransfer.startAnimation();

        StringRequest stringRequest= new StringRequest(Request.Method.POST,
                HandleApiUrl.TRANSFER_BANK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        btnBankTransfer.revertAnimation();
                        btnBankTransfer.setBackgroundResource(R.drawable.blue_button_bg);

                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            String msg=jsonObject.getString("msg");
                            // Status "1" means success, and data.orderId goes to the success
                            // screen. A JSONException, such as a missing key, is only printed, so
                            // the user sees the button revert and nothing else.
                            if(status.equals("1")){
                                JSONObject data=jsonObject.getJSONObject("data");
                                String orderId=data.getString("orderId");
                                jumpToWithdrawSuccessfulActivity(orderId);
                            }
                            else{
                                Toast.makeText(WithdrawMoneyActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnBankTransfer.revertAnimation();
                        btnBankTransfer.setBackgroundResource(R.drawable.blue_button_bg);
                        new VolleyErrorHandler(WithdrawMoneyActivity.this).HandleError(error);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST; String.valueOf of a Double gives "150.0" for
                // 150, so the amount always carries a decimal part.
                Map<String,String> map=new HashMap<>();
                map.put("accesskey",HandleApiUrl.accessKey);
                map.put("userid",userid);
                map.put("amount",String.valueOf(amount));
                return map;
            }
        };

        // Volley runs the request off the main thread and delivers both callbacks back on the main
        // thread, where the button and Toast calls are allowed.
        VolleySingelton.getInstance(WithdrawMoneyActivity.this).addToRequestQueue(stringRequest);
    }

    private void paytmTransfer() {
        // Same flow as bankTransfer, but posted to TRANSFER_PAYTM, and the button gets the green
        // background back.
        btnPaytmTransfer.startAnimation();

        StringRequest stringRequest= new StringRequest(Request.Method.POST,
                HandleApiUrl.TRANSFER_PAYTM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        btnPaytmTransfer.revertAnimation();
                        btnPaytmTransfer.setBackgroundResource(R.drawable.green_button_bg);

                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String status=jsonObject.getString("status");
                            String msg=jsonObject.getString("msg");
                            if(status.equals("1")){
                                JSONObject data=jsonObject.getJSONObject("data");
                                String orderId=data.getString("orderId");
                                jumpToWithdrawSuccessfulActivity(orderId);
                            }
                            else{
                                Toast.makeText(WithdrawMoneyActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnPaytmTransfer.revertAnimation();
                        btnPaytmTransfer.setBackgroundResource(R.drawable.green_button_bg);
                        new VolleyErrorHandler(WithdrawMoneyActivity.this).HandleError(error);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map=new HashMap<>();
                map.put("accesskey",HandleApiUrl.accessKey);
                map.put("userid",userid);
                map.put("amount",String.valueOf(amount));
                return map;
            }
        };

        VolleySingelton.getInstance(WithdrawMoneyActivity.this).addToRequestQueue(stringRequest);
    }

    private void setProfile(){
        NumberFormat format = NumberFormat.getInstance();
        // With grouping on, a balance of 12345.5 shows as "₹12,345.5" in an English locale; the
        // separators follow the device locale.
        format.setGroupingUsed(true);
        tvMyBalance.setText("\u20B9" + format.format(myBalance));
    }

    private void getProfile(){
        // The user id and the winnings come from two separate stored maps. The winnings are kept
        // as text, so parseDouble throws if the value is missing or not numeric.
        Map<String,Object> profileMap=new SharedPreferenceHandler(WithdrawMoneyActivity.this).getProfile();
        Map<String,Object> userMap=new SharedPreferenceHandler(WithdrawMoneyActivity.this).getUser();
        userid=(String)userMap.get("userid");
        myBalance=Double.parseDouble ((String)profileMap.get("user_winnings"));
    }

    private boolean checkAmount(){
        amount=etAmount.getNumericValue();
        // With a balance of 500, an amount of 500 passes, while 500.01, 0 or a negative value
        // shows the toast and blocks the transfer.
        if(amount > myBalance || amount <=0){
            Toast.makeText(this, "Please Enter valid amount", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initListeners(){
        btnBankTransfer.setOnClickListener(this);
        btnPaytmTransfer.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void initViews(){
        ivBack=findViewById(R.id.component_transactions_actionbar_iv_back);
        tvMyBalance=findViewById(R.id.activity_withdraw_money_tv_my_balance);
        etAmount=findViewById(R.id.activity_withdraw_money_et_amount);
        btnPaytmTransfer=findViewById(R.id.activity_withdraw_money_btn_paytm_transfer);
        btnBankTransfer=findViewById(R.id.activity_withdraw_money_btn_bank_transfer);

    }
}
