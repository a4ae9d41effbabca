/*
 * Drives the sign-up screen: it collects the user's details, checks them on the device, and posts
 * them with the date of birth and state from the launching intent to the registration endpoint
 * through the shared Volley queue. A click on the register button runs getValues, then every
 * checker, then the terms check, and only then registerUser, in that order. A status of "1" from
 * the server opens the OTP screen for the entered mobile number. A status of "0" marks the fields
 * the server reports as taken and offers username suggestions. The window keeps the system bars
 * hidden whenever it regains focus or the bars reappear.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.BitmapHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.SnackBarHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener, View.OnClickListener {

    private static final String TAG = "RegistrationActivity";
    private EditText etFname;
    private EditText etLname;
    private AutoCompleteTextView actUsername;
    private EditText etMobile;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private CheckBox cbAgree;
    private TextView tvTermsAndConditions;
    private Button btnAlreadyUser;
    private CircularProgressButton cbtnRegister;

    /**
     * Filled by getValues on each register click and read later by the checkers and by getParams,
     * so the request sends the values from the last click.
     */
    private String username, password;
    /**
     * 8 to 20 non-space characters with at least one digit, one lowercase letter, one uppercase
     * letter and one of @#$%^&+=; for example "Abcdef1@" matches, while "abcdef1@" fails for lack
     * of an uppercase letter.
     */
    private String passwordRegex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,20}$";
    /**
     * 6 to 20 characters of letters, digits, dot or underscore, not starting with a digit or
     * underscore, with no "__" run and not ending in "_" or "."; for example "john_doe1" matches,
     * while "_john1" and "ab__cd" fail.
     */
    private String usernameRegex  = "^(?=.{6,20}$)(?![0-9_])(?!.*[_]{2})[a-zA-Z0-9._]+(?<![_.])$";
    /**
     * Both come from the disclaimer bundle and are sent unchanged as the "dob" and "statename"
     * parameters.
     */
    private String dob;
    private String state;

    private String fname,lname,mobile,email,confirmPassword;
    private View decorView;
    private Dialog termsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Views must be found before getBundle and initListeners run, because the listeners are
        // attached to fields that initViews assigns.
        HidingKeyboard.setupUI(findViewById(R.id.activity_register_ll_container),this);//for hiding keyboard on touching outer view
        initViews();
        getBundle();
        initListeners();
    }

    private void getBundle() {
        // Requires the launching intent to carry "disclaimerBundle"; without it the getString
        // calls below throw a NullPointerException and the screen fails to open.
        Bundle disclaimerBundle = getIntent().getBundleExtra("disclaimerBundle");
        dob= disclaimerBundle.getString("dob");
        state= disclaimerBundle.getString("state");
    }

    @Override
    public void onClick(View view) {
        // Every click routed here vibrates first, whichever view was tapped.
        VibrationHandler.getInstance(this).vibrate(40);

        switch (view.getId()){

            case R.id.activity_register_tv_terms_and_conditions:
                startActivity(new Intent(RegistrationActivity.this, TermsConditionsActivity.class));
                break;

            case R.id.activity_registration_cbtn_register:
                // Field values must be captured before validation, because the checkers read the
                // cached strings (username, mobile, email, password) rather than the views.
                getValues();
                // The non-short-circuit "|" makes every check run even after one fails, so each
                // bad field shows its own error and red background at once instead of one per tap.
                if(!checkEmpty(etFname) | !checkEmpty(etLname) | !checkEmpty(etMobile) | !checkEmpty(etEmail) | !checkEmpty(etPassword) | !checkEmpty(etConfirmPassword)
                |!validateFirstName() | !validateLastName() | !validateUsername() | !validateMobile() | !validateEmail() | !validatePassword() | !validateConfirmPassword()){
                    return;
                }
                else {
                    //check for checked Terms and condition
                    if(!validateTerms()){
                        return;
                    }
                }
                registerUser();
                break;

            case R.id.activity_registration_btn_already_user:
                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                // CLEAR_TOP with NEW_TASK removes the screens above an existing login screen, and
                // finish drops this one from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void registerUser() {

        // The button spins until one of the callbacks below stops it; both callbacks run on the
        // main thread, so they may touch views directly.
        cbtnRegister.startAnimation();
        StringRequest registerRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_REGISTER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status= jsonObject.getString("status");
                            if(status.equals("1"))
                            {
                                // On success, errors left from an earlier "already exists" reply
                                // are cleared before moving on.
                                actUsername.setError(null);
                                etEmail.setError(null);
                                etMobile.setError(null);
                                actUsername.setBackgroundResource(R.drawable.edittext_bg);
                                etEmail.setBackgroundResource(R.drawable.edittext_bg);
                                etMobile.setBackgroundResource(R.drawable.edittext_bg);

                                BitmapHandler bitmapHandler = new BitmapHandler();
                                Bitmap bm = bitmapHandler.getBitmap(RegistrationActivity.this,R.drawable.ic_baseline_done);
                                // Shows the check-mark finish only if the drawable converts to a
                                // bitmap; otherwise the button just returns to its normal state.
                                if (bm != null) {
                                    cbtnRegister.doneLoadingAnimation(getResources().getColor(R.color.colorGreen), bm);
                                } else {
                                    cbtnRegister.revertAnimation();
                                }

                                Intent intent = new Intent(RegistrationActivity.this,OTPActivity.class);
                                Bundle otpBundle= new Bundle();
                                // The OTP screen gets the number from the last click and the flag
                                // "register", which sets it apart from other uses of the same
                                // screen.
                                otpBundle.putString("mobileno",mobile);
                                otpBundle.putString("flag","register");
                                intent.putExtra("otpBundle",otpBundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                            if(status.equals("0"))
                            {
                                jsonObject.getString("msg");
                                // Reverts and stops the progress animation and then reapplies the
                                // green background, so the button can be tapped again.
                                cbtnRegister.revertAnimation();
                                cbtnRegister.stopAnimation();
                                cbtnRegister.setBackground(getResources().getDrawable(R.drawable.green_button_bg));

                                // Expects data.exist to list the taken fields by name, e.g.
                                // ["email","mobile"]; a missing "data" or "exist" key throws
                                // JSONException and ends up in the catch below.
                                JSONObject jsonObjectData= jsonObject.getJSONObject("data");
                                JSONArray jsonArrayExist= jsonObjectData.getJSONArray("exist");
                                ArrayList<String> existList= new ArrayList<>();
                                if(jsonArrayExist!=null){
                                    for(int i=0;i<jsonArrayExist.length();i++){
                                        existList.add(jsonArrayExist.getString(i));
                                    }
                                }
                                if(existList.contains("email")){
                                    etEmail.setError("Email ID already exists, Login with your mobile number associated with this email ID");
                                    etEmail.setBackgroundResource(R.drawable.edittext_error_bg);
                                }
                                // Username clashes also need data.usernameoptions; each entry
                                // becomes a dropdown suggestion, so ["john1","john_2"] yields two
                                // choices shown at once.
                                if(existList.contains("username")){
                                    actUsername.setError("Username Already Exist");
                                    actUsername.setBackgroundResource(R.drawable.edittext_error_bg);

                                    JSONArray jsonArrayUsername= jsonObjectData.getJSONArray("usernameoptions");
                                    ArrayList<String> usernameList= new ArrayList<>();
                                    if(jsonArrayUsername.length()>0){
                                        for(int i=0;i<jsonArrayUsername.length();i++){
                                            usernameList.add(jsonArrayUsername.getString(i));
                                        }
                                    }
                                    // The adapter replaces any earlier one, so only the latest
                                    // suggestions are listed.
                                    ArrayAdapter<String> usernameAdapter = new ArrayAdapter<String>(RegistrationActivity.this, R.layout.support_simple_spinner_dropdown_item,usernameList);
                                    actUsername.setAdapter(usernameAdapter);
                                    actUsername.setFocusable(true);
                                    actUsername.showDropDown();

                                    SnackBarHandler snackBarHandler = new SnackBarHandler(RegistrationActivity.this);
                                    snackBarHandler.createSnackBar(findViewById(R.id.activity_register_ll_container),""+"Username already exist\nhere are some suggestions for unique username");
                                }
                                if(existList.contains("mobile")){
                                    etMobile.setError("Mobile number already exists, login with your registered number");
                                    etMobile.setBackgroundResource(R.drawable.edittext_error_bg);
                                }

                            }
                        } catch (JSONException e) {
                            // Unparseable or incomplete JSON resets the button the same way as a
                            // "0" reply, but no message is shown.
                            e.printStackTrace();
                            cbtnRegister.revertAnimation();
                            cbtnRegister.stopAnimation();
                            cbtnRegister.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SnackBarHandler snackBarHandler = new SnackBarHandler(RegistrationActivity.this);
                        // Network and server failures show a general snackbar, reset the button,
                        // and hand the error to VolleyErrorHandler.
                        snackBarHandler.createSnackBar(findViewById(R.id.activity_register_ll_container),"Something Went Wrong!!");
                        cbtnRegister.revertAnimation();
                        cbtnRegister.stopAnimation();
                        cbtnRegister.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        VolleyErrorHandler volleyErrorHandler = new VolleyErrorHandler(RegistrationActivity.this);
                        volleyErrorHandler.HandleError(error);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("firstname",fname);
                params.put("lastname",lname);
                params.put("username",username);
                params.put("mobile",mobile);
                params.put("email",email);
                params.put("password", password);
                params.put("dob", dob);
                params.put("statename", state);
                return params;
            }
        };
        VolleySingelton volleySingelton = VolleySingelton.getInstance(this);
        volleySingelton.addToRequestQueue(registerRequest);
    }

    private void getValues() {
                // Names are not trimmed, while the other fields are; the password is trimmed
                // before it is checked and sent, so edge spaces never count.
                fname= etFname.getText().toString();
                lname= etLname.getText().toString();
                username = actUsername.getText().toString().trim();
                mobile = etMobile.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                confirmPassword = etConfirmPassword.getText().toString().trim();
    }

    private void initViews() {
        cbtnRegister = findViewById(R.id.activity_registration_cbtn_register);
        etFname = findViewById(R.id.activity_register_et_fname);
        etLname = findViewById(R.id.activity_register_et_lname);
        actUsername = findViewById(R.id.activity_register_act_username);
        etMobile = findViewById(R.id.activity_register_et_mobile);
        etEmail = findViewById(R.id.activity_register_et_email);
        etPassword = findViewById(R.id.activity_register_et_password);
        etConfirmPassword = findViewById(R.id.activity_register_et_confirm_password);
        cbAgree= findViewById(R.id.activity_register_cb_agree);
        tvTermsAndConditions = findViewById(R.id.activity_register_tv_terms_and_conditions);
        btnAlreadyUser = findViewById(R.id.activity_registration_btn_already_user);
        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    private void initListeners() {
        cbtnRegister.setOnClickListener(this);
        tvTermsAndConditions.setOnClickListener(this);
        btnAlreadyUser.setOnClickListener(this);
    }

    /**
     * Tests the raw untrimmed text; a pass clears the error and restores the normal background, so
     * the state is reset on each call.
     */
    private boolean checkEmpty(EditText editText){
        if(editText.getText().toString().isEmpty()){
            editText.setError("field can't be empty");
            editText.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else
        {
            editText.setError(null);
            editText.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }
    private boolean validateFirstName(){
        // Uses the view's own text length, untrimmed; "Al" fails with 2 characters and "Ali"
        // passes with 3.
        if(etFname.length()<3){
            etFname.setError("Firstname should contain at least 3 characters.");
            etFname.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else
        {
            etFname.setError(null);
            etFname.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }
    private boolean validateLastName(){
        if(etLname.length()<3){
            etLname.setError("Lastname should contain at least 3 characters.");
            etLname.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else
        {
            etLname.setError(null);
            etLname.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }
    private boolean validateUsername(){

        Matcher matcher;
        // The pattern is compiled again on each call; the matcher uses the trimmed username while
        // the checks below use the raw view text.
        Pattern pattern = Pattern.compile(usernameRegex);
        matcher = pattern.matcher(username);

        // Empty and under-six checks come first so they give a clearer message than the general
        // regex failure; for example "abc" is reported as too short.
        if (actUsername.getText().toString().isEmpty()){
            actUsername.setError("field can't be empty");
            actUsername.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else if(actUsername.getText().toString().length()<6){
            actUsername.setError("usernames should be at least six characters in length ");
            actUsername.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else if(!matcher.matches()){
            actUsername.setError("Invalid Username, Username should start with alphabet only and atleast contain 6 characters");
            actUsername.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
        else{
            actUsername.setError(null);
            actUsername.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }
    private boolean validateMobile(){
        // Only the length of the trimmed text is compared, so "9876543210" passes and a
        // 9-character entry fails.
        if (mobile.length() != 10) {
            etMobile.setError("Please enter 10 digit mobile number");
            etMobile.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            etMobile.setError(null);
            etMobile.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }
    private boolean validateEmail(){
        if(email.matches("^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9.-]+$"))
        {
            etEmail.setError(null);
            etEmail.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
        else
        {
            etEmail.setError("Please enter valid email address");
            etEmail.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
    }

    private boolean validatePassword(){
            Matcher matcher;
            Pattern pattern;
            pattern = Pattern.compile(passwordRegex);
            matcher = pattern.matcher(password);

            // matches() needs the whole trimmed password to fit the pattern, not just a part of
            // it.
            if(matcher.matches()){
                etPassword.setError(null);
                etPassword.setBackgroundResource(R.drawable.edittext_bg);
                return true;
            }
            else
            {
                etPassword.setError("Password must contains Minimum 8 characters. 1 CAPS, 1 number, 1 special character");
                etPassword.setBackgroundResource(R.drawable.edittext_error_bg);
                return false;
            }
    }
    private boolean validateConfirmPassword(){

        // Compares the trimmed strings exactly, case included, so "Abcdef1@" and "abcdef1@" do not
        // match.
        if(password.equals(confirmPassword)){
            etConfirmPassword.setError(null);
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
        else
        {
            etConfirmPassword.setError("password & Confirm Password does not matches");
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
    }

    private boolean validateTerms(){
        // An unchecked box blocks registration and shows the terms dialog, not a field error.
        if(cbAgree.isChecked()){
            return true;
        }
        else
        {
            showAlert();
            return false;
        }
    }

    private void showAlert() {
        // A new dialog is built each time the check fails; its transparent window background lets
        // the layout's own shape show.
        termsDialog= new Dialog(this);
        termsDialog.setContentView(R.layout.component_termscondition_dialog);
        termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnOK = termsDialog.findViewById(R.id.layout_termscondition_dialog_btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termsDialog.dismiss();
            }
        });
        termsDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again whenever focus returns, for example after the terms dialog closes
        // or the app comes back to the front.
        if (hasFocus) {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // A value of 0 means the system bars have come back, for example after an edge swipe, so
        // they are hidden again.
        if (visibility == 0) {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    // This snippet hides the system bars.
    private int hideSystemBars() {
        // IMMERSIVE_STICKY lets an edge swipe show the bars for a short while without raising the
        // visibility change, while the LAYOUT flags keep the content laid out as if the bars were
        // gone, so it does not jump when they appear.
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
