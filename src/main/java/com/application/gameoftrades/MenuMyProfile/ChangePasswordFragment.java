/*
 * Lets a signed-in user change their password or jump to the reset-password screen. getProfile
 * reads the stored profile for the user id, mobile number, name and image URL, and setProfile
 * shows the name and image. On the change button, getValues copies the three fields, every
 * validator runs, and only if all pass does changePassword POST the old and new password. A status
 * "1" reply leads to logoutFromWeb, and its own status "1" leads to logoutFromApp, which clears
 * local state and restarts at LoginActivity.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.LoginAndRegistration.ForgotPasswordActivity;
import com.application.gameoftrades.LoginAndRegistration.LoginActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.BitmapHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for both buttons, and onClick tells them apart by view
 * id.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ChangePasswordFragment ";
    private Button btnResetPassword;
    private CircularProgressButton btnChangePassword;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private TextView tvUsername;
    private CircularImageView civProfile;

    /**
     * Filled once by getProfile when the view is created; userid goes into both POST bodies and
     * mobile into both launch intents.
     */
    private String mobile, userid, username, profileImageUrl;
    /**
     * Copies of the field text taken by getValues on each change click; the validators and
     * changePassword's getParams read these copies.
     */
    private String oldPassword, newPassword, confirmPassword;
    private String regex = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,20}$";

    public ChangePasswordFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        HidingKeyboard.setupUI(view.findViewById(R.id.fragment_change_password_ll_container), getActivity());

        // initViews must come before initListeners and setProfile, which use the view fields, and
        // getProfile before setProfile, which shows the values it reads.
        initViews(view);
        initListeners();
        getProfile();
        setProfile();

        return view;
    }

    private void getProfile() {
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        // Each value is cast to String, so a stored value of another type would throw
        // ClassCastException here.
        Map<String, Object> profile = sharedPreferenceHandler.getProfile();
        userid = (String) profile.get("userid");
        mobile = (String) profile.get("contactno");
        userid = (String) profile.get("userid");
        username = (String) profile.get("username");
        profileImageUrl = (String) profile.get("UserProfileImage");
    }

    private void setProfile() {
        tvUsername.setText(username);
        // An image is loaded only for a non-empty URL; otherwise the view keeps its layout image.
        // fit().centerCrop() scales it to the view's bounds, and the placeholder shows while it
        // loads.
        if(!profileImageUrl.isEmpty()){
            Picasso.get()
                    .load(profileImageUrl)
                    .fit().centerCrop()
                    .placeholder(R.drawable.my_profile)
                    .into(civProfile);
        }
    }

    private void initViews(View view) {
        civProfile = view.findViewById(R.id.fragment_change_password_civ);
        tvUsername = view.findViewById(R.id.fragment_change_password_tv_username);
        etOldPassword = view.findViewById(R.id.fragment_change_password_et_old_password);
        etNewPassword = view.findViewById(R.id.fragment_change_password_et_new_password);
        etConfirmPassword = view.findViewById(R.id.fragment_change_password_et_confirm_password);
        btnChangePassword = view.findViewById(R.id.fragment_change_password_btn_change_password);
        btnResetPassword = view.findViewById(R.id.fragment_change_password_btn_reset_password);
    }

    private void initListeners() {
        btnChangePassword.setOnClickListener(this);
        btnResetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click gives a 40 ms vibration before the switch picks the action.
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (view.getId()) {
            case R.id.fragment_change_password_btn_change_password:

                // The copies must be refreshed before the validators, which compare the copies and
                // not the live fields.
                getValues();
                // Non-short-circuit ORs so every field shows its own error
                if (!checkEmpty(etOldPassword) | !checkEmpty(etNewPassword) | !checkEmpty(etConfirmPassword)
                        | !validateNewPassword() | !validateConfirmPassword() | !checkNewAndOldPassword()) {
                    // For example, an empty old password and a mismatched confirmation mark both
                    // fields on the same click, and no request is sent.
                    return;
                }
                changePassword();
                break;

            case R.id.fragment_change_password_btn_reset_password:
                Intent forgotPassword = new Intent(getContext(), ForgotPasswordActivity.class);
                Bundle bundle = new Bundle();
                // The mobile number travels as "mobileno" inside a bundle stored under the extra
                // "forgotPasswordBundle".
                bundle.putString("mobileno", mobile);
                forgotPassword.putExtra("forgotPasswordBundle",bundle);
                forgotPassword.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(forgotPassword);
                break;
            default:
                break;
        }
    }

    private void changePassword() {
        // The button's spinner starts before the request is queued, and each reply path below
        // either finishes or reverts it.
        btnChangePassword.startAnimation();
        StringRequest changePwdReq = new StringRequest(
                Request.Method.POST,
                HandleApiUrl.URL_CHANGE_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached, when getContext()
                        // and getResources() are no longer usable, so such replies are dropped.
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // On success the button shows a done icon on green, or simply reverts
                            // if the icon bitmap could not be built, and then the server session
                            // is ended.
                            if (status.equals("1")) {
                                Bitmap icon = new BitmapHandler().getBitmap(getContext(), R.drawable.ic_baseline_done);
                                if (icon != null) {
                                    btnChangePassword.doneLoadingAnimation(getResources().getColor(R.color.colorGreen), icon);
                                } else {
                                    btnChangePassword.revertAnimation();
                                }

                                logoutFromWeb();
                            }

                            // The server's "msg" text is shown as a toast, and the button is
                            // restored to its normal green background.
                            if (status.equals("0")) {
                                String msg = jsonObject.getString("msg");
                                btnChangePassword.revertAnimation();
                                btnChangePassword.stopAnimation();
                                btnChangePassword.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                                JSONObject error = jsonObject.getJSONObject("data");
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks "status", resets the button
                            // with no message.
                            e.printStackTrace();
                            btnChangePassword.revertAnimation();
                            btnChangePassword.stopAnimation();
                            btnChangePassword.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure is dropped if the fragment is detached;
                        // otherwise it only resets the button.
                        if (!isAdded()) return;
                        btnChangePassword.revertAnimation();
                        btnChangePassword.stopAnimation();
                        btnChangePassword.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                params.put("oldpassword", oldPassword);
                params.put("newpassword", newPassword);

                return params;
            }
        };

        // The request goes on the app-wide queue from VolleySingelton, which delivers the listener
        // calls above.
        VolleySingelton.getInstance(getContext()).addToRequestQueue(changePwdReq);
    }

    /**
     * Called only after the server accepts the new password; it ends the session on the server
     * before logoutFromApp ends it locally.
     */
    private void logoutFromWeb() {
        StringRequest logoutFromWebReq = new StringRequest(
                Request.Method.POST,
                HandleApiUrl.URL_LOGOUT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("msg");

                            // Only status "1" goes on to the local logout; any other status, or a
                            // parse failure, leaves the user signed in.
                            if (status.equals("1")) {
                                logoutFromApp();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors from the logout call are passed to VolleyErrorHandler,
                        // built with this fragment's context.
                        VolleyErrorHandler errorHandler = new VolleyErrorHandler(getContext());
                        errorHandler.HandleError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(logoutFromWebReq);
    }

    private void logoutFromApp() {
        // The notification data in MainActivity's shared view model is cleared so the next user
        // starts with none.
        MainActivity.notificationViewModel.clearNotification();
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        // removeUser deletes the stored profile, so the values getProfile read are gone after
        // this.
        sharedPreferenceHandler.removeUser();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mobileno",mobile);
        intent.putExtra("loginBundle",bundle);
        // NEW_TASK with CLEAR_TASK makes LoginActivity the root of a fresh task, and
        // finishAffinity closes this activity and the ones below it that share its affinity. The
        // mobile number is passed on as "mobileno" in "loginBundle".
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityCompat.finishAffinity(getActivity());
        startActivity(intent);
    }

    private void getValues() {
        // The text is taken raw, without trimming.
        oldPassword = etOldPassword.getText().toString();
        newPassword = etNewPassword.getText().toString();
        confirmPassword = etConfirmPassword.getText().toString();
    }

    /**
     * Only a zero-length field fails, so "   " passes here. A passing field has its error and
     * background cleared, which also removes marks left by an earlier click.
     */
    private boolean checkEmpty(EditText editText) {
        String val = editText.getText().toString();
        if (val.isEmpty()) {
            editText.setError("field can't be empty");
            editText.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            editText.setError(null);
            editText.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    private boolean validateNewPassword() {

        // The pattern is compiled on every call, and matches() requires the whole string to fit
        // it.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(newPassword);

        if (!matcher.matches()) {
            etNewPassword.setError("Password must contains Minimum 8 characters. 1 CAPS, 1 number, 1 special character");
            etNewPassword.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            etNewPassword.setError(null);
            etNewPassword.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    /**
     * The comparison is exact and case-sensitive, so "Abc" and "abc" count as different. On
     * success it leaves both fields as the checks before it marked them.
     */
    private boolean checkNewAndOldPassword() {

        // The OR in onClick runs left to right, so this check runs last and its marks override
        // validateNewPassword's cleared state. For example, "Pass@123" in both fields passes the
        // regex but still ends with both fields marked.
        if (oldPassword.equals(newPassword)) {
            etOldPassword.setError("Old and New Passwords are same");
            etNewPassword.setError("Old and New Passwords are same");
            etOldPassword.setBackgroundResource(R.drawable.edittext_error_bg);
            etNewPassword.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            return true;
        }
    }

    private boolean validateConfirmPassword() {
        // Equality is exact; two empty fields pass here, but checkEmpty has already marked them in
        // the same click.
        if (newPassword.equals(confirmPassword)) {
            etConfirmPassword.setError(null);
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        } else {
            etConfirmPassword.setError("password & Confirm Password does not matches");
            etConfirmPassword.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        }
    }
}
