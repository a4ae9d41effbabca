/*
 * Runs the add-money screen. It opens with an optional prefilled amount and the current balance,
 * checks the amount on each tap, asks the server for an order, hands that order to the Paytm SDK
 * and reports the SDK's result back. The fields userid, amount, orderId and txnToken carry state
 * between these asynchronous steps. userid is set by getProfile from onCreate and amount by
 * checkAmount on each tap. orderId and txnToken come from the token response just before
 * startPayment reads them. Every path that ends an attempt calls revertButton, and only a report
 * to the server reads the balance again.
 */
package com.application.gameoftrades.Transactions;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.application.gameoftrades.Utility.PaytmKeys;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds money to the wallet balance. The server issues an order id and a transaction token, the
 * payment SDK takes the payment, its result goes back to the server, which credits the balance
 * only for a successful payment, and the balance is then read again from the profile.
 */
public class AddMoneyActivity extends AppCompatActivity implements View.OnClickListener, PaytmPaymentTransactionCallback {

    private static final String TAG = "AddMoneyActivity";

    /**
     * Only used by the SDK when it hands the payment to the Paytm app.
     */
    private static final int PAYMENT_REQUEST_CODE = 2;

    private ImageView ivBack;
    private TextView tvMyBalance;
    private EditText etAmount;
    private CircularProgressButton btnAddMoney;

    /**
     * orderId and txnToken are overwritten by each token response, so a second tap pays against a
     * new order and never reuses the previous token.
     */
    private String userid, amount, orderId, txnToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);

        // initViews has to come before getBundle, which writes into etAmount. getProfile sets
        // userid before any tap can send it.
        initViews();
        initListeners();
        getBundle();
        getProfile();
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(this).vibrate(40);
        switch (v.getId()) {
            case R.id.activity_add_money_btn_add:
                // A rejected amount marks the field with an error and sends no request, so the
                // button never starts spinning.
                if (checkAmount()) {
                    getTransactionToken();
                }
                break;
            case R.id.component_transactions_actionbar_iv_back:
                finish();
                break;
        }
    }

    /**
     * The "amount" extra is optional. Callers pass a shortfall such as "20.0" or a money block's
     * cash, which is shown rounded to paise without trailing zeros, so "20.0" shows as "20".
     */
    private void getBundle() {
        String extraAmount = getIntent().getStringExtra("amount");
        if (extraAmount == null) {
            return;
        }
        try {
            // HALF_UP rounds "12.345" to 12.35. "20.0" becomes 20.00, and stripping that leaves
            // 2E+1, which is why toPlainString is used to show "20" and not "2E+1".
            BigDecimal value = new BigDecimal(extraAmount.trim()).setScale(2, RoundingMode.HALF_UP);
            // Zero or a negative extra leaves the field empty.
            if (value.signum() > 0) {
                etAmount.setText(value.stripTrailingZeros().toPlainString());
                // Puts the cursor after the prefilled text so the user can edit from the end.
                etAmount.setSelection(etAmount.getText().length());
            }
        } catch (NumberFormatException e) {
            // An extra that does not parse as a number also leaves the field empty.
            e.printStackTrace();
        }
    }

    /**
     * Accepts a positive amount with at most two decimals and keeps it in amount as "20.00".
     */
    private boolean checkAmount() {
        String text = etAmount.getText().toString().trim();
        BigDecimal value = null;
        try {
            value = new BigDecimal(text);
        } catch (NumberFormatException e) {
            value = null;
        }
        // Scale is counted after stripping zeros. So "20.100" passes as 20.1, "20.005" fails with
        // scale 3, and "1E3" passes as 1000 with scale -3. Text such as "abc" or an empty field
        // fails to parse and arrives here as null.
        if (value == null || value.signum() <= 0 || value.stripTrailingZeros().scale() > 2) {
            etAmount.setError("Please enter a valid amount");
            etAmount.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        etAmount.setError(null);
        etAmount.setBackgroundResource(R.drawable.edittext_bg);
        // UNNECESSARY cannot throw here, because the stripped scale is at most 2 and only zeros
        // are added or dropped. So "5" becomes "5.00", "20.100" becomes "20.10" and "1E3" becomes
        // "1000.00".
        amount = value.setScale(2, RoundingMode.UNNECESSARY).toPlainString();
        return true;
    }

    /**
     * Asks the server for an order id and a transaction token for amount, then starts the payment.
     */
    private void getTransactionToken() {
        // The button keeps spinning until one of the paths below calls revertButton.
        btnAddMoney.startAnimation();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.GET_TRANSACTION_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");
                            // Only status "1" carries data. Any other status shows the server's
                            // msg and ends the attempt.
                            if (status.equals("1")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                orderId = data.getString("orderId");
                                txnToken = data.getString("txnToken");
                                startPayment();
                            } else {
                                revertButton();
                                Toast.makeText(AddMoneyActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key ends the attempt with no message to
                            // the user, only the stopped spinner.
                            e.printStackTrace();
                            revertButton();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        revertButton();
                        new VolleyErrorHandler(AddMoneyActivity.this).HandleError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it sends the request, so these values are the fields
                // as they stand at that moment.
                map.put("accesskey", HandleApiUrl.accessKey);
                map.put("userid", userid);
                map.put("amount", amount);
                return map;
            }
        };

        VolleySingelton.getInstance(AddMoneyActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * The SDK answers through the callback methods below; callBackUrl ends at ORDER_ID= so the
     * order id follows it directly.
     */
    private void startPayment() {
        // The amount given to the SDK is the same two-decimal text the token was requested for,
        // since only checkAmount assigns it.
        PaytmOrder paytmOrder = new PaytmOrder(orderId, PaytmKeys.MID, txnToken, amount, PaytmKeys.callBackUrl + orderId);
        TransactionManager transactionManager = new TransactionManager(paytmOrder, this);
        transactionManager.startTransaction(this, PAYMENT_REQUEST_CODE);
    }

    /**
     * Sends every field of the SDK's response to the server, which credits the balance only when
     * the response says the payment succeeded. The balance is read again either way.
     */
    private void sendTransactionResponse(final Bundle bundle) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.SEND_TRANSACTION_RESPONSE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner stops before parsing, so it stops even when the reply is
                        // unreadable.
                        revertButton();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String msg = jsonObject.getString("msg");
                            if (status.equals("1")) {
                                // The field is cleared only when the server confirms the payment,
                                // so after a failure the amount stays in place for another try.
                                etAmount.setText("");
                            }
                            Toast.makeText(AddMoneyActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The balance is read again whether or not the payment was credited or the
                        // reply parsed.
                        getProfile();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        revertButton();
                        new VolleyErrorHandler(AddMoneyActivity.this).HandleError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // Every value of the SDK's bundle is sent as its String.valueOf text, and a null
                // value becomes "null".
                for (String key : bundle.keySet()) {
                    map.put(key, String.valueOf(bundle.get(key)));
                }
                // accesskey and userid are put after the loop, so they replace any bundle entries
                // with the same names.
                map.put("accesskey", HandleApiUrl.accessKey);
                map.put("userid", userid);
                return map;
            }
        };

        VolleySingelton.getInstance(AddMoneyActivity.this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onTransactionResponse(Bundle inResponse) {
        // Every response the SDK delivers is passed on, failed payments included, and the server
        // decides whether to credit.
        sendTransactionResponse(inResponse);
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        // A cancelled payment that still carries the gateway's response is reported like any
        // other, so the server can close the order.
        if (inResponse != null) {
            sendTransactionResponse(inResponse);
        } else {
            paymentNotCompleted(inErrorMessage);
        }
    }

    @Override
    public void networkNotAvailable() {
        paymentNotCompleted("Network not available");
    }

    @Override
    public void onErrorProceed(String inErrorMessage) {
        paymentNotCompleted(inErrorMessage);
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        paymentNotCompleted(inErrorMessage);
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        paymentNotCompleted(inErrorMessage);
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        paymentNotCompleted(inErrorMessage);
    }

    @Override
    public void onBackPressedCancelTransaction() {
        paymentNotCompleted("Transaction cancelled");
    }

    /**
     * Ends an attempt without telling the server. The order issued for it gets no report, and the
     * balance shown is not read again.
     */
    private void paymentNotCompleted(String msg) {
        revertButton();
        Toast.makeText(this, "Payment not completed: " + msg, Toast.LENGTH_SHORT).show();
    }

    private void revertButton() {
        btnAddMoney.revertAnimation();
        btnAddMoney.setBackgroundResource(R.drawable.green_button_bg);
    }

    /**
     * Reads the profile from the server, stores it and shows its balance.
     */
    private void getProfile() {
        // The stored user map holds only String values, so the cast holds. With no user signed in
        // it yields null.
        Map<String, Object> userMap = new SharedPreferenceHandler(AddMoneyActivity.this).getUser();
        userid = (String) userMap.get("userid");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_PROFILE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any status other than "1" leaves both the stored profile and the
                            // shown balance unchanged.
                            if (jsonObject.getString("status").equals("1")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // The profile is stored first because setProfile reads the balance
                                // back from preferences and not from this response.
                                new SharedPreferenceHandler(AddMoneyActivity.this).setProfile(data);
                                setProfile();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new VolleyErrorHandler(AddMoneyActivity.this).HandleError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("accesskey", HandleApiUrl.accessKey);
                map.put("userid", userid);
                return map;
            }
        };

        // Tagging with the URL lets Volley's cancelAll(tag) drop pending profile requests
        // together.
        stringRequest.setTag(HandleApiUrl.URL_PROFILE);
        VolleySingelton.getInstance(AddMoneyActivity.this).addToRequestQueue(stringRequest);
    }

    private void setProfile() {
        Map<String, Object> profileMap = new SharedPreferenceHandler(AddMoneyActivity.this).getProfile();
        String myBalance = (String) profileMap.get("usercredits");
        // With no stored profile the balance text keeps whatever it showed before.
        if (myBalance == null) {
            return;
        }
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(true);
        // NumberFormat follows the default locale and keeps at most three fraction digits. In an
        // English locale "1250.5" shows as ₹1,250.5 and "100000" as ₹100,000.
        tvMyBalance.setText("\u20B9" + format.format(Double.parseDouble(myBalance)));
    }

    private void initListeners() {
        btnAddMoney.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void initViews() {
        ivBack = findViewById(R.id.component_transactions_actionbar_iv_back);
        tvMyBalance = findViewById(R.id.activity_add_money_tv_my_balance);
        etAmount = findViewById(R.id.activity_add_money_et_amount);
        btnAddMoney = findViewById(R.id.activity_add_money_btn_add);
    }
}
