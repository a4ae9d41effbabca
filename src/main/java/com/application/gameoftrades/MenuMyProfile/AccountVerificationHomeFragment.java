/*
 * Shows the user's balance and winnings and asks the server whether PAN and bank details are
 * verified, so it can decide where the main button leads. onCreate shows a progress dialog,
 * onCreateView binds the views, and onStart fills the amounts from the stored profile and posts
 * the status request. When both statuses come back Verified, the response handler sets the flag,
 * relabels the button and reveals the KYC button. Clicks then either open WithdrawMoneyActivity or
 * add VerifyAccountFragment over this screen in the activity's container.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Transactions.WithdrawMoneyActivity;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountVerificationHomeFragment extends Fragment implements View.OnClickListener {

    Button redirect_btn, kyc_btn;
    TextView win_verify_tv, bal_amt_tv, win_amt_tv;
    String userid, bal_amt, win_amt;
    String pan_status, bad_status;
    /**
     * Stays false until a response reports both PAN and bank as Verified. Nothing here resets it
     * to false, so once set it sends the redirect button to withdrawal.
     */
    boolean account_verified_status = false;
    ProgressDialog progressDialog;

    String TAG = "WithdrawMoneyHomeFragment";

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, such as on return from
        // WithdrawMoneyActivity. The amounts are then re-read and the request is sent again, but
        // the dialog is shown only once, in onCreate.
        Map<String, Object> user_data = new SharedPreferenceHandler(getContext()).getProfile();

        userid = (String) user_data.get("userid");
        bal_amt = (String) user_data.get("usercredits");
        win_amt = (String) user_data.get("user_winnings");

        // The stored text is shown as is after the rupee sign, so a balance stored as 150 appears
        // as ₹150.
        bal_amt_tv.setText("₹" + bal_amt);
        win_amt_tv.setText("₹" + win_amt);

        getVerificationStatus();

    }

    /*Updating Winnings Verification Status*/
    public void verifyWinnings() {
        win_verify_tv.setBackground(getResources().getDrawable(R.drawable.ic_verified_bg));
        win_verify_tv.setTextColor(getResources().getColor(R.color.green));
        win_verify_tv.setText("Verified");
    }

    /*Get Verification Status of PAN and Bank Details to direct to next page*/
    public void getVerificationStatus() {
        // Posts userid and the access key as form parameters. Volley delivers both callbacks on
        // the main thread, so views are updated directly inside them.
        StringRequest getVerifactionStatus = new StringRequest(Request.Method.POST, HandleApiUrl.URL_CHECK_ACCOUNT_VERIFICATION_STATUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {

                        // The body must have status equal to the string 1 and data as an array
                        // with the PAN entry first; any other shape leaves the screen unchanged.
                        if (!jsonObject.isNull("data") && jsonObject.get("data") instanceof JSONArray) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            JSONObject pan_jsonObject = jsonArray.getJSONObject(0);
                            pan_status = pan_jsonObject.getString("PAN_Status");

                            // Bank_Status is read only when the array holds exactly two entries;
                            // with one entry bad_status keeps whatever it held before.
                            if (jsonArray.length() == 2) {
                                JSONObject bad_jsonObject = jsonArray.getJSONObject(1);
                                bad_status = bad_jsonObject.getString("Bank_Status");
                            }

                            // Both strings must equal Verified exactly, case included. For
                            // example, PAN Verified with Bank Pending leaves the button text and
                            // KYC button as the layout set them.
                            if (pan_status.equals("Verified") && bad_status.equals("Verified")) {
                                account_verified_status = true;
                                redirect_btn.setText("Withdraw");
                                kyc_btn.setVisibility(View.VISIBLE);
                                verifyWinnings();
                            }

                        }
                    }

                } catch (Exception e) {
                }
                // Any exception from parsing or updating views is caught above, so the dialog is
                // still dismissed after every successful HTTP response.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only close the dialog; the screen keeps its unverified
                // state and shows no message.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userid);
                params.put("accesskey", HandleApiUrl.accessKey);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(getVerifactionStatus);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before the view exists and before any request. The response and
        // error handlers dismiss it, and onDestroy does if the screen goes first.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Checking Verification Status for PAN and Bank Account Details...");
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }

    public void initViews(View v) {
        redirect_btn = v.findViewById(R.id.redirect_btn);
        kyc_btn = v.findViewById(R.id.kyc_btn);
        win_verify_tv = v.findViewById(R.id.winnings_verify_tv);
        bal_amt_tv = v.findViewById(R.id.balance_amt_tv);
        win_amt_tv = v.findViewById(R.id.win_amt_tv);
    }

    public void initListeners() {
        redirect_btn.setOnClickListener(this);
        kyc_btn.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_verification_home, container, false);
        initViews(v);
        initListeners();
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kyc_btn:
                // The verification fragment is added over this one without using the back stack;
                // the activity's back handling removes it.
                getFragmentManager().beginTransaction().add(R.id.activity_withdraw_fl_container, new VerifyAccountFragment(), "Verification").commit();
                break;
            case R.id.redirect_btn:
                // Before a response arrives, or when it did not report both statuses as Verified,
                // this opens the verification fragment instead of WithdrawMoneyActivity.
                if (account_verified_status) {
                    startActivity(new Intent(getContext(), WithdrawMoneyActivity.class));
                } else {
                    getFragmentManager().beginTransaction().add(R.id.activity_withdraw_fl_container, new VerifyAccountFragment(), "Verification").commit();
                }
                break;
        }
    }
}
