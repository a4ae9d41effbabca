/*
 * Runs the login screen: it reads a mobile number and password, checks them locally, and posts
 * them to the login endpoint through the shared Volley queue. A status of "1" stores the user
 * object and opens MainActivity in a fresh task. A status of "0" shows the server's message and
 * resets the sign-in button. The other three links open the disclaimer or forgot-password screen
 * and finish this one. In onCreate, initViews must run before getBundle and initListeners, since
 * both use the view fields it assigns.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";

    private EditText etMobile, etPassword;
    private TextView tvInvited, tvNewUser, tvForgotPassword;
    private CircularProgressButton cbtnSignin;

    /**
     * These are filled by getValues or getBundle and read again later inside getParams, when
     * Volley builds the request body, so they must be set before the request is queued.
     */
    private String mobile, password, deviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setting up keyboard hiding for the container
        HidingKeyboard.setupUI(findViewById(R.id.activity_login_rl_container), LoginActivity.this);

        // init views
        initViews();
        // Writes into etMobile, so it has to follow initViews or the field would still be null.
        getBundle();
        initListeners();

    }

    @Override
    public void onClick(View v) {

        // Every click gives a 40 ms vibration, including taps on the sign-in button.
        VibrationHandler.getInstance(this).vibrate(40);

        switch (v.getId()) {
            case R.id.activity_login_tv_invited_by_friend:
                // The invited link and the new-user link both lead to the same DisclaimerActivity.
                Intent intent = new Intent(this, DisclaimerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing here removes the login screen, so Back from the disclaimer screen does
                // not return to it.
                finish();
                break;
            case R.id.activity_login_tv_new_user_register:
                Intent registraionIntent = new Intent(this, DisclaimerActivity.class);
                registraionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(registraionIntent);
                finish();
                break;
            case R.id.activity_login_tv_forgot_password:
                Intent forgotPasswordIntent = new Intent(this, ForgotPasswordActivity.class);
                forgotPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(forgotPasswordIntent);
                finish();
                break;
            case R.id.activity_login_cbtn_signin:

                // Must run before the checks, because validateMobile reads the mobile field rather
                // than the view.
                getValues();

                // checking edit text is empty or not
                boolean isValidField = true;
                if (!checkEmpty(etMobile)) {
                    isValidField = false;
                }
                if (!checkEmpty(etPassword)) {
                    isValidField = false;
                }

                if (!validateMobile()) {
                    isValidField = false;
                }

                // doing rest api call
                if (isValidField)
                    loginUser();

                break;
        }
    }

    private void getBundle() {
        // Only the mobile number is prefilled from the "loginBundle" extra. A missing "mobileno"
        // key gives an empty string.
        Bundle bundle = getIntent().getBundleExtra("loginBundle");

        // changing et_mobile value
        if (bundle != null) {
            mobile = bundle.getString("mobileno", "");
            etMobile.setText(mobile);
        }
    }

    private void loginUser() {

        // The FCM token is read at each sign-in attempt, so the latest stored value is sent as
        // device_token.
        deviceToken = new SharedPreferenceHandler(this).getFcmToken();

        // Puts the button into its loading state. The success, status "0", parse-failure and
        // network-error paths each end that state.
        cbtnSignin.startAnimation();

        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);

                            final String status = object.getString("status");
                            if (status.equals("1")) {
                                //success

                                // show done animation
                                Bitmap icon = new BitmapHandler().getBitmap(LoginActivity.this, R.drawable.ic_baseline_done);
                                // If the done icon can't be loaded, the button just reverts.
                                // Navigation to MainActivity still happens either way.
                                if (icon != null) {
                                    cbtnSignin.doneLoadingAnimation(getResources().getColor(R.color.colorGreen), icon);
                                } else {
                                    cbtnSignin.revertAnimation();
                                }

                                // setting status of user as log in
                                new SharedPreferenceHandler(LoginActivity.this)
                                        .setUser(object);

                                // going to the main activity
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // finishAffinity closes this activity and those below it in the
                                // task. Together with CLEAR_TASK, this means Back from the main
                                // screen can't reach the login screen.
                                ActivityCompat.finishAffinity(LoginActivity.this);
                                startActivity(intent);

                            }

                            if (status.equals("0")) {

                                // getString throws if "msg" is absent. The catch below then resets
                                // the button without showing any message.
                                final String msg = object.getString("msg");
                                new SnackBarHandler(LoginActivity.this).createSnackBar(
                                        findViewById(R.id.activity_login_rl_container),
                                        msg);

                                // The same revert, stop and green-background reset is repeated in
                                // the catch block and in the error listener, leaving the button
                                // ready for another attempt.
                                cbtnSignin.revertAnimation();
                                cbtnSignin.stopAnimation();
                                cbtnSignin.setBackground(getResources().getDrawable(R.drawable.green_button_bg));

                            }

                        } catch (JSONException e) {
                            // A response that isn't valid JSON, or lacks "status", lands here. The
                            // user sees only the button reset.
                            e.printStackTrace();
                            cbtnSignin.revertAnimation();
                            cbtnSignin.stopAnimation();
                            cbtnSignin.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new SnackBarHandler(LoginActivity.this).createSnackBar(
                        findViewById(R.id.activity_login_rl_container),
                        "Something Went Wrong!!");
                // A generic snackbar is shown first, and the error is then passed to
                // VolleyErrorHandler.
                new VolleyErrorHandler(LoginActivity.this).HandleError(error);
                cbtnSignin.revertAnimation();
                cbtnSignin.stopAnimation();
                cbtnSignin.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("mobileno", mobile);
                params.put("password", password);
                params.put("device_token", deviceToken);
                return params;
            }
        };

        // sending rest api
        VolleySingelton.getInstance(this).addToRequestQueue(request);

    }

    private void getValues() {

        mobile = etMobile.getText().toString().trim();
        // The password is not trimmed, unlike the mobile number, so leading or trailing spaces are
        // sent as part of it.
        password = etPassword.getText().toString();

    }

    private void initViews() {

        // initializing edit texts
        etMobile = findViewById(R.id.activity_login_et_mobile);
        etPassword = findViewById(R.id.activity_login_et_password);

        // initializing textviews
        tvInvited = findViewById(R.id.activity_login_tv_invited_by_friend);
        tvNewUser = findViewById(R.id.activity_login_tv_new_user_register);
        tvForgotPassword = findViewById(R.id.activity_login_tv_forgot_password);

        // initializing circular progress button
        cbtnSignin = findViewById(R.id.activity_login_cbtn_signin);

    }

    private void initListeners() {

        // registering buttons to on click listeners
        cbtnSignin.setOnClickListener(this);
        tvInvited.setOnClickListener(this);
        tvNewUser.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);

    }

    /**
     * Returns false and marks the field with error text and the error background when the raw,
     * untrimmed text is empty. Otherwise it clears both, so a corrected field loses its error look
     * on the next sign-in attempt.
     */
    private boolean checkEmpty(EditText field) {
        if (field.getText().toString().isEmpty()) {
            field.setError("field can't be empty");
            field.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }

        // reset error
        field.setError(null);
        field.setBackgroundResource(R.drawable.edittext_bg);
        return true;
    }

    private boolean validateMobile() {
        // Only the length of the trimmed value is checked. For example, "987654321" (9 characters)
        // fails, while any 10 characters pass this method.
        if (mobile.length() != 10) {
            etMobile.setError("Please enter 10 digit mobile number");
            etMobile.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }

        // reset error
        etMobile.setError(null);
        etMobile.setBackgroundResource(R.drawable.edittext_bg);
        return true;
    }
}
