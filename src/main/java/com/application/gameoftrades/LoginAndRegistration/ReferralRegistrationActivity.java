/*
 * Runs a sign-up screen that checks the form on the device, posts it to the register endpoint and
 * then moves to OTP verification. onCreate binds the views, reads an optional referral code plus
 * the date of birth and state from intent bundles, and wires one shared click handler. On
 * register, getValues copies the inputs into string fields, every validator runs and marks its own
 * field, the terms checkbox is checked, and registerUser sends those fields through Volley. A
 * status of "1" opens OTPActivity with the mobile number, while "0" marks duplicate email,
 * username or mobile and offers username suggestions. Focus and system UI callbacks keep the
 * screen immersive.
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
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three clickable views and its own system UI listener, so
 * one onClick switch and one visibility callback serve the whole screen.
 */
public class ReferralRegistrationActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener,View.OnClickListener {
    private CircularProgressButton cbtnRegister;
    private TextView tvTermsAndConditions;
    private Button btnAlreadyUser;

    private EditText etFname,etLname,etMobile,etReferral,etEmail,etPassword,etConfirmPassword;
    private AutoCompleteTextView actUsername;
    private CheckBox cbAgree;

    /**
     * Copies of the form values taken by getValues on each register tap; the validators and
     * getParams read these copies rather than the views. dob and state come only from the
     * disclaimer bundle.
     */
    private String fname,lname,username,mobile,referral,email,state,password,confirmPassword,dob;
    /**
     * Requires at least one digit, one lowercase letter, one uppercase letter, one of @#$%^&+=, no
     * whitespace, and 8 to 20 characters in total. For example "Abcdef1@" matches, while
     * "abcdef1@" fails for lack of an uppercase letter.
     */
    private String passwordRegex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,20}$";
    /**
     * Requires 6 to 20 characters from letters, digits, dot and underscore; the first may not be a
     * digit or underscore, two underscores may not be adjacent, and the last may not be an
     * underscore or dot. "john_doe1" matches, while "_john1" and "john__doe" do not.
     */
    private String usernameRegex = "^(?=.{6,20}$)(?![0-9_])(?!.*[_]{2})[a-zA-Z0-9._]+(?<![_.])$";


    private View decorView;

    /**
     * Kept as a field so the OK button's listener can dismiss the dialog that showAlert last
     * created.
     */
    private Dialog termsDialog;

    private final String TAG = ReferralRegistrationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_registration);


        HidingKeyboard.setupUI(findViewById(R.id.activity_referral_registration_ll_container),ReferralRegistrationActivity.this);

        // initViews must run before getBundle, because getBundle writes into etReferral and would
        // fail on an unbound view.
        initViews();
        getBundle();
        initListeners();

    }

    @Override
    public void onClick(View view) {
        /** Short vibration on every click **/
        VibrationHandler.getInstance(ReferralRegistrationActivity.this).vibrate(40);

        // Only the three views registered in initListeners reach this switch; any other id falls
        // through and does nothing.
        switch (view.getId()){
            case R.id.activity_referral_registration_cbtn_register:
                // Snapshots the fields first, since validateUsername, validateMobile,
                // validateEmail and both password checks read the snapshot and not the views.
                getValues();

                // The non-short-circuit | makes every check run even after one fails, so each
                // invalid field gets its own error and red background in a single tap; the outer
                // negation lets the block run only when all checks pass. Username has no
                // checkEmpty call because validateUsername reports an empty value itself.
                if (
                        !(!checkEmpty(etFname) |
                                !checkEmpty(etLname) |
                                !checkEmpty(etMobile) |
                                !checkEmpty(etEmail) |
                                !checkEmpty(etPassword) |
                                !checkEmpty(etConfirmPassword) |
                                !validateFirstName() |
                                !validateLastName() |
                                !validateUsername() |
                                !validateMobile() |
                                !validateEmail() |
                                !validatePassword() |
                                !validateConfirmPassword()
                        )
                ) {

                    // The terms checkbox is checked only after the form is valid, so the dialog
                    // never appears while field errors are still showing.
                    if (!validateTerms()){
                        return;
                    }

                    registerUser();
                }

                break;

            case R.id.activity_referral_registration_tv_terms_and_conditions:
                startActivity(new Intent(ReferralRegistrationActivity.this,TermsConditionsActivity.class));
                break;

            case R.id.activity_referral_registration_btn_already_user:
                    Intent intent = new Intent(ReferralRegistrationActivity.this,LoginActivity.class);
                    // CLEAR_TOP removes activities above an existing LoginActivity in the task
                    // instead of stacking a new copy; finishing here drops this screen from the
                    // back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                break;

        }
    }

    private void getBundle() {
        Intent intent = getIntent();
        // The referral bundle is optional; it only fills the referral field, which is read again
        // at submit.
        Bundle referralBundle = intent.getBundleExtra("referralBundle");
        // The referral bundle is optional; it only prefills the referral field, which is read at submit.
        if (referralBundle != null) {
            referral = referralBundle.getString("referralCode");
            etReferral.setText(referral);
        }else {
            // With no referral bundle the field is cleared, so getValues later sends an empty
            // referral string.
            etReferral.setText(null);
        }

        // Date of birth and state come only from this bundle and are not shown in any view, so
        // they reach the server unchanged through getParams.
        Bundle bundle = intent.getBundleExtra("disclaimerBundle");
        dob= bundle.getString("dob");
        state = bundle.getString("state");
    }

    private void registerUser() {
        // Puts the button into its loading state; every outcome below ends that state, either with
        // the done animation or with revertAnimation.
        cbtnRegister.startAnimation();

        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "status" is missing, which sends control
                    // to the catch block that restores the button.
                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        // A success clears any duplicate markers left by an earlier attempt on the
                        // same screen.
                        actUsername.setError(null);
                        etEmail.setError(null);
                        etMobile.setError(null);
                        actUsername.setBackgroundResource(R.drawable.edittext_bg);
                        etEmail.setBackgroundResource(R.drawable.edittext_bg);
                        etMobile.setBackgroundResource(R.drawable.edittext_bg);

                        Bitmap icon = new BitmapHandler().getBitmap(ReferralRegistrationActivity.this,R.drawable.ic_baseline_done);

                        // With a tick bitmap the button morphs to green with the icon; if the
                        // bitmap cannot be loaded it simply reverts, and the flow continues either
                        // way.
                        if (icon != null)
                            cbtnRegister.doneLoadingAnimation(getResources().getColor(R.color.colorGreen),icon);
                        else
                            cbtnRegister.revertAnimation();

                        Intent intent = new Intent(ReferralRegistrationActivity.this, OTPActivity.class);
                        Bundle bundle = new Bundle();
                        // OTPActivity receives the mobile number together with the "register" flag
                        // inside "otpBundle"; finish afterwards keeps the user from coming back to
                        // a submitted form.
                        bundle.putString("mobileno",mobile);
                        bundle.putString("flag","register");
                        intent.putExtra("otpBundle",bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();

                    }

                    if (status.equals("0")) {
                        jsonObject.getString("msg");

                        // Reverting, stopping and re-applying the green background returns the
                        // button to its idle look so the user can submit again.
                        cbtnRegister.revertAnimation();
                        cbtnRegister.stopAnimation();
                        cbtnRegister.setBackground(getResources().getDrawable(R.drawable.green_button_bg));


                        List<String> list = new ArrayList<>();
                        JSONObject data = jsonObject.getJSONObject("data");
                        // "data.exist" lists the field names the server found already in use;
                        // getJSONArray throws when it is missing, and the catch block then
                        // restores the button with no field marked.
                        JSONArray existArray = data.getJSONArray("exist");

                        if (existArray != null) {
                            for (int i = 0; i < existArray.length(); i++) {
                                list.add(existArray.getString(i));
                            }
                        }

                        // Each of email, username and mobile is checked on its own, so a response
                        // listing "email" and "mobile" marks both fields.
                        if (list.contains("email")) {
                            etEmail.setError("Email ID already exists, Login with your mobile number associated with this email ID");
                            etEmail.setBackgroundResource(R.drawable.edittext_error_bg);
                        }

                        if (list.contains("username")) {
                            actUsername.setError("Username already exists, Please choose another username");
                            actUsername.setBackgroundResource(R.drawable.edittext_error_bg);

                            // Server suggestions replace the autocomplete adapter and the dropdown
                            // opens at once; an empty array gives an empty dropdown, and the
                            // snackbar still appears.
                            JSONArray jsonArray = data.getJSONArray("usernameoptions");
                            ArrayList<String> arrayList = new ArrayList<>();
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++){
                                    arrayList.add(jsonArray.getString(i));
                                }
                            }
                            ArrayAdapter adapter = new ArrayAdapter(ReferralRegistrationActivity.this, R.layout.support_simple_spinner_dropdown_item, arrayList);
                            actUsername.setAdapter(adapter);
                            actUsername.setFocusable(true);
                            actUsername.showDropDown();
                            new SnackBarHandler(ReferralRegistrationActivity.this).createSnackBar(findViewById(R.id.activity_referral_registration_ll_container),"" + "Username already exist\nhere are some suggestions for unique username");
                        }

                        if (list.contains("mobile")) {
                            etMobile.setError("Mobile number already exists, login with your registered number");
                            etMobile.setBackgroundResource(R.drawable.edittext_error_bg);
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response only resets the button; no message is shown to the
                    // user.
                    cbtnRegister.revertAnimation();
                    cbtnRegister.stopAnimation();
                    cbtnRegister.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                new SnackBarHandler(ReferralRegistrationActivity.this).createSnackBar(findViewById(R.id.activity_referral_registration_ll_container), "Something Went Wrong!!");

                cbtnRegister.revertAnimation();
                cbtnRegister.stopAnimation();
                cbtnRegister.setBackground(getResources().getDrawable(R.drawable.green_button_bg));

                // After the UI reset, the raw Volley error goes to VolleyErrorHandler for any
                // further handling.
                new VolleyErrorHandler(ReferralRegistrationActivity.this).HandleError(error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("firstname", fname);
                params.put("lastname", lname);
                params.put("username", username);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("password", password);
                // Holds the referral field's text at submit time, which overrides the value read
                // from the bundle in getBundle.
                params.put("referral", referral);
                params.put("dob",dob);
                params.put("statename",state);

                return params;
            }
        };

        // The shared queue runs the request off the main thread; both listeners are then called
        // back on the main thread, where touching views is allowed.
        VolleySingelton.getInstance(ReferralRegistrationActivity.this).addToRequestQueue(request);
    }

    private void getValues() {
        // First and last names are kept untrimmed, unlike the other fields, so their surrounding
        // spaces count toward the three-character minimum and are sent as typed.
        fname = etFname.getText().toString();
        lname = etLname.getText().toString();
        username = actUsername.getText().toString().trim();
        mobile = etMobile.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        referral = etReferral.getText().toString().trim();
    }

    private void initListeners() {
        cbtnRegister.setOnClickListener(this);
        tvTermsAndConditions.setOnClickListener(this);
        btnAlreadyUser.setOnClickListener(this);
    }

    private void initViews() {
        cbtnRegister = findViewById(R.id.activity_referral_registration_cbtn_register);

        etFname = findViewById(R.id.activity_referral_registration_et_fname);
        etLname = findViewById(R.id.activity_referral_registration_et_lname);
        actUsername = findViewById(R.id.activity_referral_registration_act_username);
        etMobile = findViewById(R.id.activity_referral_registration_et_mobile);
        etEmail = findViewById(R.id.activity_referral_registration_et_email);
        etPassword = findViewById(R.id.activity_referral_registration_et_password);
        etConfirmPassword = findViewById(R.id.activity_referral_registration_et_confirm_passowrd);
        etReferral = findViewById(R.id.activity_referral_registration_et_referral_code);

        cbAgree = findViewById(R.id.activity_referral_registration_cb_agree);
        tvTermsAndConditions = findViewById(R.id.activity_referral_registration_tv_terms_and_conditions);
        btnAlreadyUser = findViewById(R.id.activity_referral_registration_btn_already_user);

        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    /**
     * Reads the view's raw text, so a field holding only spaces counts as filled; it returns true
     * when filled and sets or clears the error marker to match.
     */
    private boolean checkEmpty(EditText editText){
        if (editText.getText().toString().isEmpty()){
            editText.setError("field can't be empty");
            editText.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }else {
            editText.setError(null);
            editText.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    private boolean validateFirstName(){
        // Measures the view's current text, spaces included; "Al" fails and "Ali" passes.
        if (etFname.length() < 3){
            etFname.setError("Firstname should contain at least 3 characters.");
            etFname.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }else {
            etFname.setError(null);
            etFname.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    private boolean validateLastName(){
        if (etLname.length() < 3){
            etLname.setError("Lastname should contain at least 3 characters.");
            etLname.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }else {
            etLname.setError(null);
            etLname.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }


    private boolean validateUsername() {


        Pattern pattern = Pattern.compile(usernameRegex);
        // The matcher is built on the trimmed snapshot, while the two checks before it read the
        // untrimmed view text.
        Matcher matcher = pattern.matcher(username);


        // Checks run in order and only the first failure is shown: empty, then shorter than six
        // characters, then the full pattern. "ab1" gets the length message, and "1abcdef" gets the
        // pattern message because it starts with a digit.
        if(actUsername.getText().toString().isEmpty()){
            actUsername.setError("field can't be empty");
            actUsername.setBackgroundResource(R.drawable.edittext_error_bg);
        }else if(actUsername.getText().toString().length()<6){
            actUsername.setError("usernames should be at least six characters in length ");
            actUsername.setBackgroundResource(R.drawable.edittext_error_bg);
        }else if(!matcher.matches()){
            actUsername.setError("Invalid Username, Username should start with alphabet only and atleast contain 6 characters");
            actUsername.setBackgroundResource(R.drawable.edittext_error_bg);
        }else {
            actUsername.setError(null);
            actUsername.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
        // Reached from any of the three error branches; only the valid branch returns true.
        return false;
    }

    private boolean validateMobile() {
        // Only the length of the trimmed value is checked: "9876543210" passes, while "98765" and
        // "98765 43210" (11 characters) fail.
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

    private boolean validateEmail() {
        if (email.matches("^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9.-]+$")) {
            etEmail.setError(null);
            etEmail.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        } else {
            etEmail.setError("Please enter valid email address");
            etEmail.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
    }

    private boolean validatePassword() {
        Pattern pattern = Pattern.compile(passwordRegex);
        // The password is trimmed in getValues, so leading or trailing spaces never reach this
        // pattern, which rejects any inner whitespace.
        Matcher matcher = pattern.matcher(password);

        if (matcher.matches()) {
            etPassword.setError(null);
            etPassword.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        } else {
            etPassword.setError("Password must contains Minimum 8 characters. 1 CAPS, 1 number, 1 special character");
            etPassword.setBackgroundResource(R.drawable.edittext_error_bg);

            return false;
        }

    }

    private boolean validateConfirmPassword() {
        // Both values are trimmed snapshots, so "Abcdef1@ " and "Abcdef1@" count as equal.
        if (password.equals(confirmPassword)) {
            etConfirmPassword.setError(null);
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        } else {
            etConfirmPassword.setError("password & Confirm Password does not matches");
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_error_bg);

            return false;
        }

    }

    private boolean validateTerms() {
        if (cbAgree.isChecked()){
            return true;
        }else {
            // Each failed check builds and shows a new dialog; the user must tick the box and tap
            // register again.
            showAlert();
            return false;
        }
    }


    private void showAlert(){

        termsDialog = new Dialog(ReferralRegistrationActivity.this);

        termsDialog.setContentView(R.layout.component_termscondition_dialog);

        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        termsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Button btnOk =  termsDialog.findViewById(R.id.layout_termscondition_dialog_btn_ok);


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsDialog.dismiss();

            }
        });


        termsDialog.show();

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the immersive flags whenever the window regains focus, for example after the
        // terms dialog closes or another activity returns here.
        if (hasFocus) {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Detect when the navigation bar becomes visible again and hide it
        if (visibility == 0) {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    private int hideSystemBars() {
        // The LAYOUT flags keep the content laid out as if the bars were hidden, so it does not
        // jump when they appear; IMMERSIVE_STICKY lets a swipe show the bars only briefly before
        // they hide again.
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
}
