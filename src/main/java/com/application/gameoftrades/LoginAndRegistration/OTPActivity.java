/*
 * Verifies a one-time code sent to a mobile number for one of three flows: registration, changing
 * a signed-in user's mobile number, or password recovery. The launching intent's "otpBundle"
 * supplies the number and a flag string, and the user id comes from the saved profile. These are
 * stored in fields that the request parameter builders read later. Confirm reads the trimmed code
 * and posts it through the shared Volley queue to the verify endpoint for the flag. Resend posts
 * to the matching regenerate endpoint. Each verify call spins the confirm button, then either
 * plays a done animation and opens the next screen, or restores the button and shows the server's
 * message.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.BitmapHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.SnackBarHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick handles both the confirm button and the
 * resend text and tells them apart by view id.
 */
public class OTPActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "OTPActivity";

    /**
     * The three view fields are bound in initViews and stay null until it runs.
     */
    private CircularProgressButton btnConfirm;
    private EditText etOTP;
    private TextView tvResend;

    /**
     * Phone number from the bundle. Registration and forgot-password calls send it as "mobileno",
     * and the update resend sends it as "newmobileno". It is also forwarded to the login or reset
     * screen.
     */
    private String mobile;
    /**
     * Set by getValues just before each verify request is queued; getParams reads it when Volley
     * builds the request body.
     */
    private String otp;
    /**
     * Chooses the flow: "register", "update", or any other value, which falls through to
     * forgot-password in both branches of onClick.
     */
    private String FLAG;
    /**
     * Read from the saved profile and sent only by the two update-mobile requests.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_t_p);

        HidingKeyboard.setupUI(findViewById(R.id.activity_o_t_p_rl_container), OTPActivity.this);

        // initViews must run before initListeners, because listeners are attached to the fields it
        // fills. getBundle must finish before any click, since onClick reads FLAG.
        initViews();
        getBundle();
        initListeners();
    }

    @Override
    public void onClick(View v) {

        // A short vibration is given on every click, before the view id is checked.
        VibrationHandler.getInstance(OTPActivity.this).vibrate(40);

        switch (v.getId()){
            case R.id.activity_o_t_p_btn_confirm:
                // The code is captured into the field first so that getParams later posts the
                // value that was on screen at the time of the click.
                getValues();
                // An empty field stops the flow here with an inline error, and no request is sent.
                if(!checkEmpty(etOTP)){
                    return;
                }
                if(FLAG.equals("register")){
                    validateRegistrationOTP();
                }
                else if(FLAG.equals("update")){
                    validateUpdateMobileOTP();
                }
                else {
                    validateForgotPasswordOTP();
                }
            break;

            // Resend ignores the field's contents and does not animate the button; only the
            // regenerate request for the current flag is queued.
            case R.id.activity_o_t_p_tv_resend:
                if(FLAG.equals("register")){
                    regenerateRegistrationOTP();
                }
                else if(FLAG.equals("update")){
                    regenerateUpdateMobileOTP();
                }
                else {
                    regenerateForgotPasswordOTP();
                }
                break;
        }
    }

    /**
     * If the intent carries no "otpBundle", mobile and FLAG keep their null defaults. The user id
     * is read from the profile either way.
     */
    private void getBundle() {
        Bundle otpBundle = getIntent().getBundleExtra("otpBundle");
        if(otpBundle != null){
            this.mobile = otpBundle.getString("mobileno");
            this.FLAG = otpBundle.getString("flag");
        }

        HashMap<String, String> user = new SharedPreferenceHandler(OTPActivity.this).getProfile();
        // HashMap.get returns null when the profile has no "userid" key, so userid may be null in
        // that case.
        this.userid = user.get("userid");
    }

    /**
     * Posts accesskey, userid and otp. When the status is "1", the stored user is removed,
     * MainActivity's fragment back stack is emptied, and a fresh task is started at LoginActivity
     * with the number under "loginBundle". Any other status restores the button and shows the
     * server's message.
     */
    private void validateUpdateMobileOTP() {

        btnConfirm.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_VERIFY_UPDATE_MOBILE_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if(status.equals("1")){
                        // When the done icon can't be turned into a bitmap, the button skips the
                        // success animation and is reset to its normal green look instead.
                        Bitmap btmap = new BitmapHandler().getBitmap(OTPActivity.this, R.drawable.ic_baseline_done);
                        if(btmap!=null){
                            btnConfirm.doneLoadingAnimation(getResources().getColor(R.color.colorGreen), btmap);
                        }
                        else {
                            btnConfirm.revertAnimation();
                            btnConfirm.stopAnimation();
                            btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        }

                        // Removing the stored user means the next screen starts signed out and
                        // asks for a login with the number passed below.
                        new SharedPreferenceHandler(OTPActivity.this).removeUser();

                        // FragmentManager.popBackStack only queues a pop, so the count stays fixed
                        // while the loop runs. With 3 entries, 3 pops are queued and the stack
                        // ends empty.
                        for(int i=0; i<MainActivity.fragmentManager.getBackStackEntryCount(); i++){
                            MainActivity.fragmentManager.popBackStack();
                        }

                        Intent intent = new Intent(OTPActivity.this, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("mobileno", mobile);
                        intent.putExtra("loginBundle", bundle);
                        // NEW_TASK together with CLEAR_TASK discards the existing activity stack,
                        // so Back can't return to this screen or the old home screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    else {
                        // Any status other than "1" leaves the user here to retry, with the button
                        // usable again.
                        btnConfirm.revertAnimation();
                        btnConfirm.stopAnimation();
                        btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        new SnackBarHandler(OTPActivity.this).createSnackBar(findViewById(R.id.activity_o_t_p_rl_container), msg);
                    }
                } catch (JSONException e) {
                    // Thrown if the reply is not JSON or lacks "status" or "msg". The button is
                    // restored, but no message is shown.
                    e.printStackTrace();
                    btnConfirm.revertAnimation();
                    btnConfirm.stopAnimation();
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnConfirm.revertAnimation();
                btnConfirm.stopAnimation();
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                // Network and server errors are passed to the shared error handler after the
                // button is reset.
                new VolleyErrorHandler(OTPActivity.this).HandleError(error);
            }
        }) {
            // Volley calls this when it builds the POST body, so the field values are read at send
            // time, not when the request is created.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                params.put("otp", otp);
                return params;
            }

        };

        VolleySingelton.getInstance(OTPActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server to send a new code for the number change. No loading animation is used. On
     * status "1" the field is cleared and the server's message is shown; other statuses and JSON
     * errors show nothing.
     */
    private void regenerateUpdateMobileOTP() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_REGENERATE_UPDATE_MOBILE_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        etOTP.setText(null);
                        new SnackBarHandler(OTPActivity.this).createSnackBar(findViewById(R.id.activity_o_t_p_rl_container), msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(OTPActivity.this).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                // The update flow sends the number under "newmobileno", unlike the other flows,
                // which use "mobileno".
                params.put("newmobileno", mobile);
                params.put("userid", userid);
                return params;
            }
        };

        VolleySingelton.getInstance(OTPActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts accesskey, mobileno and otp. On status "1" it opens ResetPasswordActivity in a fresh
     * task with "resetBundle" holding the number under "mobile" and flag "forgot", then finishes
     * this activity. Any other status restores the button and shows the server's message.
     */
    private void validateForgotPasswordOTP() {

        btnConfirm.startAnimation();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_VERIFY_FORGOT_PASSWORD_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")){

                        Bitmap btmap = new BitmapHandler().getBitmap(OTPActivity.this, R.drawable.ic_baseline_done);
                        if(btmap!=null){
                            btnConfirm.doneLoadingAnimation(getResources().getColor(R.color.colorGreen), btmap);
                        }
                        else {
                            btnConfirm.revertAnimation();
                            btnConfirm.stopAnimation();
                            btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        }
                        Intent intent = new Intent(OTPActivity.this, ResetPasswordActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putString("mobile", mobile);
                        // ResetPasswordActivity receives the fixed value "forgot" here, whatever
                        // FLAG held, since only the forgot-password branch reaches this method.
                        bundle.putString("flag", "forgot");
                        intent.putExtra("resetBundle", bundle);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        btnConfirm.revertAnimation();
                        btnConfirm.stopAnimation();
                        btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        new SnackBarHandler(OTPActivity.this).createSnackBar(findViewById(R.id.activity_o_t_p_rl_container), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnConfirm.revertAnimation();
                    btnConfirm.stopAnimation();
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnConfirm.revertAnimation();
                btnConfirm.stopAnimation();
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                new VolleyErrorHandler(OTPActivity.this).HandleError(error);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("mobileno", mobile);
                params.put("otp", otp);
                return params;
            }
        };

        VolleySingelton.getInstance(OTPActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Requests a new forgot-password code for the number. On status "1" it clears the field and
     * shows the message; on any other status it stays silent.
     */
    private void regenerateForgotPasswordOTP() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_REGENERATE_FORGOT_PASSWORD_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if (status.equals("1")) {
                        etOTP.setText(null);
                        new SnackBarHandler(OTPActivity.this).createSnackBar(findViewById(R.id.activity_o_t_p_rl_container), msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(OTPActivity.this).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("mobileno", mobile);
                return params;
            }
        };

        VolleySingelton.getInstance(OTPActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Requests a new registration code for the number. It handles the reply the same way as the
     * other two regenerate calls.
     */
    private void regenerateRegistrationOTP() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_REGENERATE_REGISTER_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if(status.equals("1")){
                        etOTP.setText(null);
                        new SnackBarHandler(OTPActivity.this).createSnackBar(findViewById(R.id.activity_o_t_p_rl_container), msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               new VolleyErrorHandler(OTPActivity.this).HandleError(error);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("mobileno", mobile);
                return params;
            }
        };

        VolleySingelton.getInstance(OTPActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts accesskey, mobileno and otp. Status "1" leads to CongratulationActivity in a fresh
     * task, and status "0" restores the button and shows the server's message.
     */
    private void validateRegistrationOTP() {

        btnConfirm.startAnimation();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_VERIFY_REGISTER_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if (status.equals("1")) {
                        Bitmap btmap = new BitmapHandler().getBitmap(OTPActivity.this, R.drawable.ic_baseline_done);
                        if(btmap!=null){
                            btnConfirm.doneLoadingAnimation(getResources().getColor(R.color.colorGreen), btmap);
                        }
                        else {
                            btnConfirm.revertAnimation();
                            btnConfirm.stopAnimation();
                            btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        }

                        Intent intent = new Intent(OTPActivity.this, CongratulationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    // This check stands apart from the "1" branch instead of acting as its else. A
                    // status other than "1" or "0" matches neither branch.
                    if (status.equals("0")) {
                        btnConfirm.revertAnimation();
                        btnConfirm.stopAnimation();
                        btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));

                        new SnackBarHandler(OTPActivity.this).createSnackBar(findViewById(R.id.activity_o_t_p_rl_container), msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    btnConfirm.revertAnimation();
                    btnConfirm.stopAnimation();
                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnConfirm.revertAnimation();
                btnConfirm.stopAnimation();
                btnConfirm.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                new VolleyErrorHandler(OTPActivity.this).HandleError(error);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("mobileno", mobile);
                params.put("otp", otp);
                return params;
            }
        };

        VolleySingelton.getInstance(OTPActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Trimming drops spaces around the typed code, so " 1234 " is posted as "1234".
     */
    private void getValues() {
        this.otp = etOTP.getText().toString().trim();
    }

    /**
     * Returns false and shows the "Please Enter OTP" error on the field when its text is empty.
     * Otherwise it clears any earlier error and returns true.
     */
    private boolean checkEmpty(EditText editText) {
        if(editText.getText().toString().isEmpty()){
            editText.setError("Please Enter OTP");
            return false;
        }
        editText.setError(null);
        return true;
    }

    private void initListeners() {
        btnConfirm.setOnClickListener(this);
        tvResend.setOnClickListener(this);
        // Only onTextChanged does work, closing the keyboard as soon as the field holds exactly
        // four characters.
        etOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Hide the keyboard once all four OTP digits are typed
                if(s.length() == 4){
                    hideSoftKeyBoard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        etOTP = findViewById(R.id.activity_o_t_p_et_otp);
        tvResend = findViewById(R.id.activity_o_t_p_tv_resend);
        btnConfirm = findViewById(R.id.activity_o_t_p_btn_confirm);
    }

    /**
     * Hides the keyboard only when the input method reports it is taking text. It uses the window
     * token of the view that currently has focus.
     */
    private void hideSoftKeyBoard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
