/*
 * Lets a user set a new password for a mobile number. The typed values are read, checked locally,
 * then posted to the reset endpoint, and on success the user ends up on the login screen with the
 * number carried over. A mobile number arriving in the "resetBundle" extra is shown and locked.
 * After a successful reset, a user still stored in shared preferences is logged out first on the
 * server and then locally before the login screen opens; otherwise the login screen opens
 * directly. Every outcome drives the reset button's progress animation, and the window is kept in
 * immersive full screen whenever it regains focus or the bars reappear.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener, View.OnClickListener {
    //TAG
    private static final String TAG = "ResetPassword";

    //VIEWS
    private View decorView;

    //EDIT TEXT
    private EditText etMobile;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    //STRINGS
    private String mobile;
    private String newPassword;
    private String confirmPassword;
    /**
     * Set in resetPassword from shared preferences. If it is null after the reset succeeds, no
     * user is stored, so the code goes straight back to login instead of running the logout chain.
     */
    private String userid;
    private String flag;
    /**
     * Accepts 8 to 20 non-whitespace characters that include at least one digit, one lowercase
     * letter, one uppercase letter and one of @#$%^&+=. For example "Abcdef1@" matches, while
     * "abcdef1@" fails because it has no uppercase letter.
     */
    private String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,20}$";

    //CIRCULAR PROGRESS BUTTON
    private CircularProgressButton cbtnReset;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        //HIDING KEYBOARD ON TOUCH OUTSIDE EDITTEXTS
        HidingKeyboard.setupUI(findViewById(R.id.activity_reset_password_ll_container), ResetPasswordActivity.this);

        // Views must be looked up before getBundle writes into etMobile and before initListeners
        // attaches the click handler, otherwise those calls would reach null fields.
        initViews();

        getBundle();

        initListeners();
    }

    @Override
    public void onClick(View view) {

        // Every tap first gives haptic feedback through VibrationHandler, before the switch
        // decides what to do.
        VibrationHandler.getInstance(this).vibrate(40);

        switch (view.getId())
        {
            // The three validators are joined with the non-short-circuit | so all of them always
            // run and each field shows its own error at once. With || a bad mobile number would
            // hide the password errors until the next tap. Any failure breaks out before the
            // request is sent.
            case R.id.activity_reset_password_cbtn_reset:

                //reading input values
                getValues();

                //add validation
                if(!validateMobile() | !validateNewPassword() | !validateConfirmPassword())
                {
                    break;
                }

                //call to reset password method
                resetPassword();

                break;

            default:
                break;
        }
    }

    private void getBundle() {

        // The bundle is optional. Without it the mobile field stays editable and mobile stays null
        // until getValues fills it.
        Bundle bundle = getIntent().getBundleExtra("resetBundle");
        if(bundle != null)
        {
            mobile = bundle.getString("mobile");

            etMobile.setText(mobile);
            // The field is locked, so the number that getValues reads back on reset is the one
            // passed in.
            etMobile.setEnabled(false);
        }
    }

    private void resetPassword() {

        //getting SharedPreference
        SharedPreferenceHandler spf = new SharedPreferenceHandler(ResetPasswordActivity.this);
        // getUser returns a raw HashMap, so the user id is cast from Object, and a map without
        // "userid" yields null.
        HashMap shared_data = spf.getUser();

        userid = (String) shared_data.get("userid");

        //starting button animation
        cbtnReset.startAnimation();

        // The POST body comes from getParams below, which Volley calls when it builds the request,
        // so it reads mobile and newPassword as getValues left them. The response is parsed as
        // JSON with string fields "status" and "msg".
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_RESET_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //creating JSONObject out of response
                            JSONObject object = new JSONObject(response);

                            //status & msg
                            String status = object.getString("status");
                            String msg = object.getString("msg");

                            //success
                            if(status.equals("1"))
                            {

                                BitmapHandler bitmapHandler = new BitmapHandler();
                                Bitmap doneBitmap = bitmapHandler.getBitmap(ResetPasswordActivity.this, R.drawable.ic_baseline_done);


                                // If the done icon cannot be produced, the button simply reverts
                                // instead of finishing with the green tick.
                                if(doneBitmap != null)
                                    cbtnReset.doneLoadingAnimation(getResources().getColor(R.color.colorGreen), doneBitmap);
                                else
                                    cbtnReset.revertAnimation();

                                //logged in users are logged out first, otherwise back to login
                                if(userid != null)
                                {
                                    // A stored user id means someone is logged in, so the server
                                    // session is ended first. logoutFromWeb then hands off to
                                    // logoutFromApp, which clears local data and opens login.
                                    logoutFromWeb();
                                }
                                else
                                {
                                    Intent resetIntent = new Intent(ResetPasswordActivity.this, LoginActivity.class);

                                    //bundle
                                    Bundle resetBundle = new Bundle();
                                    resetBundle.putString("mobileno",mobile);
                                    resetIntent.putExtra("loginBundle",resetBundle);
                                    // The new-task and clear-task flags together with
                                    // finishAffinity remove this screen and everything below it,
                                    // so Back from login cannot return here. The number goes along
                                    // as "mobileno" inside "loginBundle".
                                    resetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    ActivityCompat.finishAffinity(ResetPasswordActivity.this);
                                    startActivity(resetIntent);
                                }

                            }

                            //failed
                            if(status.equals("0"))
                            {
                                // Status "0" reverts the button and shows the server's message; ""
                                // + msg only turns the message into a String.
                                cbtnReset.revertAnimation();
                                new SnackBarHandler(ResetPasswordActivity.this).createSnackBar(findViewById(R.id.activity_reset_password_ll_container),"" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response stops the spinner but shows no message.
                            cbtnReset.revertAnimation();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show a generic snackbar and then pass the error to
                // VolleyErrorHandler.
                cbtnReset.stopAnimation();
                new SnackBarHandler(ResetPasswordActivity.this).createSnackBar(findViewById(R.id.activity_reset_password_ll_container),"Something Went Wrong!!");
                new VolleyErrorHandler(ResetPasswordActivity.this).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("mobileno",mobile);
                params.put("newpassword",newPassword);
                return params;
            }
        };
        VolleySingelton.getInstance(ResetPasswordActivity.this).addToRequestQueue(request);
    }

    /**
     * Sends the logout request for the stored user. The local userid here hides the field of the
     * same name and is read again from shared preferences.
     */
    private void logoutFromWeb() {

        SharedPreferenceHandler spfLogout = new SharedPreferenceHandler(ResetPasswordActivity.this);
        HashMap user = spfLogout.getUser();

        String userid = (String) user.get("userid");

        //make a request to api for logout
        StringRequest requestLogout = new StringRequest(Request.Method.POST, HandleApiUrl.URL_LOGOUT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //creating a JSONObject out of the response
                            JSONObject object = new JSONObject(response);

                            //getting status & msg
                            String status = object.getString("status");
                            String msg = object.getString("msg");


                            //logout success
                            if(status.equals("1"))
                            {
                                // Only a confirmed server logout goes on to clear local state. Any
                                // other status leaves the user stored, reverts the button and
                                // shows the server's message.
                                logoutFromApp();
                            }
                            else
                            {
                                cbtnReset.revertAnimation();
                                new SnackBarHandler(ResetPasswordActivity.this).createSnackBar(findViewById(R.id.activity_reset_password_ll_container),"" + msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            cbtnReset.revertAnimation();
                            new SnackBarHandler(ResetPasswordActivity.this).createSnackBar(findViewById(R.id.activity_reset_password_ll_container),"Something Went Wrong!!");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cbtnReset.revertAnimation();
                new VolleyErrorHandler(ResetPasswordActivity.this).HandleError(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> logoutData = new HashMap<>();
                logoutData.put("accesskey", HandleApiUrl.accessKey);
                logoutData.put("userid", userid);
                return logoutData;
            }
        };
        VolleySingelton.getInstance(ResetPasswordActivity.this).addToRequestQueue(requestLogout);
    }

    /**
     * Local half of logout: clears the notifications held by MainActivity's static
     * notificationViewModel and removes the stored user. It then opens login the same way as the
     * direct path in resetPassword, carrying the mobile number.
     */
    private void logoutFromApp() {

        //clearing notifications
        MainActivity.notificationViewModel.clearNotification();

        //clearing user from shared preference handler
        SharedPreferenceHandler spfLogout = new SharedPreferenceHandler(ResetPasswordActivity.this);
        spfLogout.removeUser();

        //back to login
        Intent logoutIntent = new Intent(ResetPasswordActivity.this, LoginActivity.class);

        //bundle
        Bundle logoutBundle = new Bundle();
        logoutBundle.putString("mobileno",mobile);
        logoutIntent.putExtra("loginBundle",logoutBundle);
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityCompat.finishAffinity(ResetPasswordActivity.this);
        startActivity(logoutIntent);
    }

    private void initListeners() {

        //adding on click listener
        cbtnReset.setOnClickListener(this);
    }

    private void initViews() {

        decorView = getWindow().getDecorView();
        // The decor view is kept so the focus and visibility callbacks can reapply the immersive
        // flags. Registering this activity as the listener lets onSystemUiVisibilityChange see the
        // bars coming back.
        decorView.setOnSystemUiVisibilityChangeListener(this);

        //EDIT TEXT
        etMobile = findViewById(R.id.activity_reset_password_et_mobile_no);
        etNewPassword = findViewById(R.id.activity_reset_password_et_new_password);
        etConfirmPassword = findViewById(R.id.activity_reset_password_et_confirm_password);

        //CIRCULAR PROGRESS BUTTON
        cbtnReset = findViewById(R.id.activity_reset_password_cbtn_reset);
    }

    private void getValues() {

        // All three values are trimmed, so leading or trailing spaces never reach validation or
        // the server. For example " 9876543210 " becomes a valid 10-character number.
        mobile = etMobile.getText().toString().trim();
        newPassword = etNewPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
    }

    private boolean validateMobile() {

        // Only the length is checked, after trimming: "98765 43210" has 11 characters and fails,
        // while any 10 characters pass. The background switches between the error and normal
        // drawables to match the error state.
        if(mobile.length() != 10)
        {
            etMobile.setError("Please enter 10 digit mobile number");
            etMobile.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else
        {
            etMobile.setError(null);
            etMobile.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    private boolean validateNewPassword() {

        //Checking Validation Using Regular Expression
        Pattern pattern = Pattern.compile(regex);

        // The pattern is compiled from regex on every call. matches() requires the whole string to
        // satisfy the length and lookahead rules, not just a part of it.
        Matcher matcher = pattern.matcher(newPassword);

        //if not matches
        if(!matcher.matches())
        {
            etNewPassword.setError("Password must contains Minimum 8 characters. 1 CAPS, 1 number, 1 special character");
            etNewPassword.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else
        {
            etNewPassword.setError(null);
            etNewPassword.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    private boolean validateConfirmPassword() {

        // Compares the trimmed values exactly, case included. newPassword is set before this runs
        // because getValues always fills both strings first.
        if(!newPassword.equals(confirmPassword))
        {
            etConfirmPassword.setError("password & Confirm Password does not matches");
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else
        {
            etConfirmPassword.setError(null);
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Regaining focus, for example after a dialog or when returning from another app, can
        // leave the bars visible, so the flags are reapplied.
        if(hasFocus)
        {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // A visibility of 0 means no hiding flags are set, so the bars are showing again.
        // Reapplying the flags keeps the screen immersive.
        if(visibility == 0)
            decorView.setSystemUiVisibility(hideSystemBars());
    }

    private int hideSystemBars() {
        // Sticky immersive mode hides the status and navigation bars and lets the layout extend
        // beneath them. It also keeps the layout stable when the bars briefly appear after a
        // swipe.
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
}
