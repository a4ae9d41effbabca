/*
 * Entry screen that offers login, plain registration, or registration through a referral code. The
 * "disclaimerBundle" extra received at start is held and forwarded unchanged to whichever
 * registration screen opens, while login gets no extras. A referral code is first checked for
 * being non-empty and then sent to the server. Only a status of "1" moves on to referral
 * registration with the code attached; any other status marks the field invalid.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    //TAG
    private static final String TAG = "WelcomeActivity";

    //BUTTONS
    private Button btnLogin;
    private Button btnRegister;
    private Button btnProceed;
    private EditText etReferral;

    //STRINGS
    private String referral;

    //BUNDLE
    private Bundle disclaimerBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //HIDING KEYBOARD ON TOUCH OUTSIDE EDITTEXTS
        HidingKeyboard.setupUI(findViewById(R.id.activity_welcome_ll_container), WelcomeActivity.this);

        initViews();

        // getBundle only stores the extra. If the intent carried none, the field is null and is
        // forwarded as null.
        getBundle();

        initListeners();
    }

    private void getBundle() {

        disclaimerBundle = getIntent().getBundleExtra("disclaimerBundle");
    }

    @Override
    public void onClick(View view) {

        // Every tap gives haptic feedback through VibrationHandler before dispatching on the view
        // id.
        VibrationHandler.getInstance(this).vibrate(40);

        switch (view.getId())
        {
            case R.id.activity_welcome_btn_login:

                // Login starts on top of this screen without finishing it, so Back returns here.
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                break;

            // Proceed runs the local empty check first and queries the server only if that passes.
            case R.id.activity_welcome_btn_proceed:

                //adding validation
                if(!validateReferral())
                {
                    break;
                }

                checkReferral();
                break;

            case R.id.activity_welcome_btn_register:

                Intent registrationIntent = new Intent(WelcomeActivity.this, RegistrationActivity.class);
                registrationIntent.putExtra("disclaimerBundle",disclaimerBundle);
                startActivity(registrationIntent);
                break;

            default:
                break;
        }
    }

    private void checkReferral() {

        // The body comes from getParams, which reads the referral field as validateReferral last
        // set it. The response is JSON with a "status" string.
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_CHECKREFERRAL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    //creating JSON object
                    JSONObject object = new JSONObject(response);

                    //Getting status
                    String status = object.getString("status");

                    if(status.equals("1"))
                    {
                        // Any earlier error is cleared before moving on, so the field looks normal
                        // when the user comes back to this screen.
                        etReferral.setError(null);
                        etReferral.setBackgroundResource(R.drawable.edittext_bg);

                        //call to next activity
                        Intent referralIntent = new Intent(WelcomeActivity.this, ReferralRegistrationActivity.class);

                        //bundle
                        Bundle referralBundle = new Bundle();
                        // The code goes under "referralCode" in "referralBundle", sent next to the
                        // forwarded disclaimer bundle.
                        referralBundle.putString("referralCode",referral);
                        referralIntent.putExtra("referralBundle",referralBundle);
                        referralIntent.putExtra("disclaimerBundle",disclaimerBundle);
                        startActivity(referralIntent);
                    }
                    else
                    {
                        // Every status other than "1" is treated as an invalid code, with the
                        // message and the error background. The server's msg field is not read.
                        etReferral.setError("The Referral code entered is invalid");
                        etReferral.setBackgroundResource(R.drawable.edittext_error_bg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures and network errors show the same generic snackbar, but only
                    // network errors also reach VolleyErrorHandler.
                    new SnackBarHandler(WelcomeActivity.this).createSnackBar(findViewById(R.id.activity_welcome_ll_container),"Something Went Wrong Please Try Again");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                new SnackBarHandler(WelcomeActivity.this).createSnackBar(findViewById(R.id.activity_welcome_ll_container),"Something Went Wrong Please Try Again");
                new VolleyErrorHandler(WelcomeActivity.this).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as form fields: the access key and the code exactly as typed.
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("referral",referral);
                return params;
            }
        };
        VolleySingelton.getInstance(WelcomeActivity.this).addToRequestQueue(request);
    }

    private void initViews() {

        //BUTTONS
        btnLogin = findViewById(R.id.activity_welcome_btn_login);
        btnRegister = findViewById(R.id.activity_welcome_btn_register);
        btnProceed = findViewById(R.id.activity_welcome_btn_proceed);

        //EDITTEXT
        etReferral = findViewById(R.id.activity_welcome_et_referral_code);
    }

    private void initListeners() {

        //callback to onClick
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
    }

    private boolean validateReferral() {

        // The text is not trimmed, so a code made only of spaces passes this check and is left to
        // the server. An empty field gets an error message, but its background stays unchanged.
        referral = etReferral.getText().toString();

        if(referral.isEmpty())
        {
            etReferral.setError("Enter Code",null);
            return false;
        }

        //If everything is correct
        etReferral.setError(null);
        return true;
    }
}
