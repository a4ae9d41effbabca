/*
 * Shows the signed-in user's profile and routes the taps on the profile menu. On view creation it
 * first fills the name, email, phone and photo from the profile cached by SharedPreferenceHandler.
 * It then posts to the profile endpoint; a status "1" reply is parsed into the static pojo,
 * written back to the cache, and the views are refilled from the cache. Edit profile, wallet and
 * change password replace this fragment inside My_Profile_Main's container through that class's
 * static child manager, so the back button there can pop back here. Logout asks the server first
 * and clears local state only after a status "1" reply.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.LoginAndRegistration.LoginActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MyProfileFragment";
    private ImageView ivProfile;

    private Button btnEditProfile;
    private LinearLayout llMyWallet, llWithdrawMoney, llChangePassword, llLogut;
    private TextView tvUsername, tvEmail, tvContactNo;

    /**
     * Static, so the id is shared by every instance of this fragment; the request bodies in
     * getProfile and logoutFromWeb read it.
     */
    private static String userid;
    private static String profileImageUrl, username, email, contactNo;

    /**
     * Holds the last profile parsed from a successful reply. Being public and static, it outlives
     * this fragment and stays null until the first status "1" response.
     */
    public static Pojo_My_Profile pojo_myProfile;

    @Override
    public void onStart() {
        // Re-reads the user id from the cached profile each time the fragment starts, so a logout
        // request sent later uses the current value.
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        Map<String, Object> userMap = sharedPreferenceHandler.getProfile();
        userid = (String) userMap.get("userid");
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        initViews(view);
        initListeners();

        // Cached values are drawn first so the screen fills at once; getProfile only queues a
        // request, and its reply redraws the views later.
        setProfile();
        getProfile();

        return view;
    }

    @Override
    public void onClick(View v) {

        // Any click routed here vibrates before the switch picks an action.
        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId()) {

            case R.id.fragment_my_profile_btn_edit_profile:
                // addToBackStack lets My_Profile_Main's back button pop back to this profile view;
                // the wallet and change password cases use the same container the same way.
                My_Profile_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_my_profile_main_fl_container, new EditProfileFragment(), null).addToBackStack(null).commit();
                break;

            case R.id.fragment_my_profile_ll_my_wallet:
                My_Profile_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_my_profile_main_fl_container, new MyWalletFragmnet(), null).addToBackStack(null).commit();
                break;

            case R.id.fragment_my_profile_ll_withdraw_money:
                // Withdraw money opens a separate activity rather than a child fragment, so it is
                // not on the child back stack.
                startActivity(new Intent(getContext(), AccountVerificationActivity.class));
                break;

            case R.id.fragment_my_profile_ll_change_password:
                My_Profile_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_my_profile_main_fl_container, new ChangePasswordFragment(), null).addToBackStack(null).commit();
                break;

            case R.id.fragment_my_profile_ll_logout:
                logoutFromWeb();
                break;

        }
    }

    /**
     * Copies the cached profile into the fields and views. It runs on creation and again after
     * each successful refresh, so it must read only from the cache, never from the network reply.
     */
    public void setProfile() {


        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        Map<String, Object> userMap = sharedPreferenceHandler.getProfile();

        userid = (String) userMap.get("userid");
        username = (String) userMap.get("username");
        email = (String) userMap.get("email");
        contactNo = (String) userMap.get("contactno");
        profileImageUrl = (String) userMap.get("UserProfileImage");

        tvUsername.setText(username);
        tvEmail.setText(email);
        // The prefix is added only for display, so a cached "12345" shows as "+9112345".
        tvContactNo.setText("+91" + contactNo);


        // Glide is skipped when there is no image URL, which leaves whatever the layout sets on
        // the ImageView. Otherwise the my_profile drawable shows until the image loads.
        if (profileImageUrl != null && !profileImageUrl.isEmpty()) {
            Glide.with(getContext()).load(profileImageUrl).centerCrop().placeholder(R.drawable.my_profile).into(ivProfile);
        }
    }

    private void getProfile() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached. Without this check,
                // getContext() would be null for the cache write and the redraw.
                if (!isAdded()) return;

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // Only status "1" changes anything; other statuses are ignored silently, and
                    // malformed JSON is only printed.
                    if (jsonObject.getString("status").equals("1")) {

                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        String data = dataJsonObject.toString();
                        pojo_myProfile = GsonHandler.getGsonParser().fromJson(data, Pojo_My_Profile.class);

                        // The raw data object is written to the cache before the redraw, so
                        // setProfile reads the fresh values back.
                        new SharedPreferenceHandler(getContext()).setProfile(dataJsonObject);
                        setProfile();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            // Volley sends these as form-encoded POST fields, and it calls this method when the
            // request is sent, so userid is read at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                return params;
            }
        };
        // The tag lets Volley cancel pending profile requests by this URL.
        stringRequest.setTag(HandleApiUrl.URL_PROFILE);
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Logout has two steps: the server is told first, and local data is cleared in logoutFromApp
     * only on a status "1" reply. Any other status leaves the user signed in with no message
     * shown.
     */
    private void logoutFromWeb() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_LOGOUT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");

                    if (status.equals("1")) {
                        logoutFromApp();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void logoutFromApp() {

        // Notification state shared through MainActivity is cleared together with the stored user.
        MainActivity.notificationViewModel.clearNotification();

        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        sharedPreferenceHandler.removeUser();

        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts login in a fresh task. finishAffinity first closes this
        // activity stack, so Back from the login screen cannot return to the signed-in screens.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityCompat.finishAffinity(getActivity());
        startActivity(loginIntent);

        Toast.makeText(getContext(), "logout", Toast.LENGTH_SHORT).show();
    }

    private void initListeners() {
        // All five controls share this fragment as their listener; onClick tells them apart by
        // view id.
        btnEditProfile.setOnClickListener(this);
        llMyWallet.setOnClickListener(this);
        llWithdrawMoney.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        llLogut.setOnClickListener(this);
    }

    private void initViews(View view) {
        ivProfile = view.findViewById(R.id.fragment_my_profile_civ);
        btnEditProfile = view.findViewById(R.id.fragment_my_profile_btn_edit_profile);
        llMyWallet = view.findViewById(R.id.fragment_my_profile_ll_my_wallet);
        llWithdrawMoney = view.findViewById(R.id.fragment_my_profile_ll_withdraw_money);
        llChangePassword = view.findViewById(R.id.fragment_my_profile_ll_change_password);
        llLogut = view.findViewById(R.id.fragment_my_profile_ll_logout);
        tvUsername = view.findViewById(R.id.fragment_my_profile_tv_username);
        tvEmail = view.findViewById(R.id.fragment_my_profile_tv_email);
        tvContactNo = view.findViewById(R.id.fragment_my_profile_tv_contact_no);
    }


}
