/*
 * Sends a mobile number to the forgot-password endpoint. When the server answers with status 1, it
 * opens OTPActivity with that number and the flag forgot. The number is either typed or, when the
 * launching intent carries forgotPasswordBundle, filled in and locked. getBundle writes into
 * etMobile, so initViews must run before it. Clicking the circular button vibrates, reads and
 * checks the number, and only then starts the request; every outcome of the request reverts and
 * stops the button's loading animation.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.SnackBarHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "ForgotPassword";

    private EditText etMobile;
    /**
     * Set from the incoming bundle or from the field, and read by getParams when the request body
     * is built.
     */
    private String mobile;

    private CircularProgressButton cbtnRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        HidingKeyboard.setupUI(findViewById(R.id.activity_forgot_password_ll_container),this);

        initViews();
        getBundle();
        initListeners();
    }

    private void getBundle() {
        Bundle bundle = getIntent().getBundleExtra("forgotPasswordBundle");
        if (bundle!=null) {
            mobile = bundle.getString("mobileno","");
            etMobile.setText(mobile);
            // Disabling and greying the field keeps the passed number from being edited; getValues
            // still reads it back from the field on each click.
            etMobile.setEnabled(false);
            etMobile.setBackgroundColor(getResources().getColor(R.color.colorGrey));
        }
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(this).vibrate(40);
        switch (v.getId()){
            case R.id.activity_forgot_password_cbtn_request:
                getValues();
                if (!validateMobile()){
                    return;
                } else {
                    requestOtp();
                }
                break;
        }
    }

    private void requestOtp() {
        // The loading animation runs until a response or error arrives; each branch below reverts
        // and stops it.
        cbtnRequest.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_FORGOT_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing status throws JSONException, which lands in the catch block with
                    // the generic message.
                    String statusCode = jsonObject.getString("status");
                    // optString does not throw when msg is absent; the value is only used for the
                    // failure snackbar.
                    String message = jsonObject.optString("msg");
                    if (statusCode.equals("1")) {
                        cbtnRequest.revertAnimation();
                        cbtnRequest.stopAnimation();
                        // Success sets the green background before opening the OTP screen. This
                        // activity is not finished, so Back from that screen returns here.
                        cbtnRequest.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        Intent otpIntent = new Intent(ForgotPasswordActivity.this,OTPActivity.class);
                        Bundle otpBundle = new Bundle();
                        otpBundle.putString("mobileno",mobile);
                        otpBundle.putString("flag","forgot");
                        otpIntent.putExtra("otpBundle",otpBundle);
                        startActivity(otpIntent);
                    } else {
                        cbtnRequest.revertAnimation();
                        cbtnRequest.stopAnimation();
                        // The server's own message is shown, and the user stays here to correct
                        // the number and try again.
                        new SnackBarHandler(ForgotPasswordActivity.this).createSnackBar(findViewById(R.id.activity_forgot_password_ll_container),""+message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SnackBarHandler(ForgotPasswordActivity.this).createSnackBar(findViewById(R.id.activity_forgot_password_ll_container),"Something Went Wrong!!");
                    cbtnRequest.revertAnimation();
                    cbtnRequest.stopAnimation();
                    cbtnRequest.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new SnackBarHandler(ForgotPasswordActivity.this).createSnackBar(findViewById(R.id.activity_forgot_password_ll_container),"Something Went Wrong!!");
                new VolleyErrorHandler(ForgotPasswordActivity.this).HandleError(error);
                cbtnRequest.revertAnimation();
                cbtnRequest.stopAnimation();
                cbtnRequest.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so the map carries the
                // value of mobile at that moment.
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("accesskey",HandleApiUrl.accessKey);
                hashMap.put("mobileno",mobile);
                return hashMap;
            }
        };
        VolleySingelton.getInstance(ForgotPasswordActivity.this).addToRequestQueue(stringRequest);
    }

    private void getValues() {
        // Trimmed, so leading or trailing spaces do not count toward the length check.
        mobile = etMobile.getText().toString().trim();
    }

    private void initViews() {
        etMobile = findViewById(R.id.activity_forgot_password_et_mobile_no);
        cbtnRequest = findViewById(R.id.activity_forgot_password_cbtn_request);
    }

    private void initListeners() {
        cbtnRequest.setOnClickListener(this);
    }

    private boolean validateMobile() {
        // Only the trimmed length is checked: 9 or 11 characters fail, and 10 pass.
        if (mobile.length()!=10) {
            etMobile.setError("Please enter 10 digit mobile number");
            etMobile.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            // Clearing the error and restoring the normal background undoes the marks left by an
            // earlier failed attempt.
            etMobile.setError(null);
            etMobile.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }
}
