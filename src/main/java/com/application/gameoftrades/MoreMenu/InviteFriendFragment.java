/*
 * Shows the user's referral code and referral stats, and offers ways to share an invitation
 * message. onCreateView binds the views. getProfile then reads the cached user to build the static
 * REFERRAL_MSG and posts a profile request. setProfile immediately shows whatever profile is
 * already cached, and the listeners are attached last. When the profile response arrives, it is
 * saved through SharedPreferenceHandler and setProfile runs again, so the counts refresh from
 * storage rather than from the response itself.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "InviteFriendFragment";

    private LinearLayout llReferralCopy;
    private CardView cvPhoneContact, cvWhatsapp, cvShare;
    private TextView tvReferralCode, tvFriendsJoined,tvFreeGamesEarned;
    private TextView tvHowItworks, tvViewFairPlayRules;

    /**
     * Copied from the cached user in getProfile; userid is read later by the request's getParams,
     * and referral by setProfile and the copy action.
     */
    private String userid, referral, fname, lname, friendsJoinedCount,freeGamesEarnedCount;
    /**
     * Static and public, so one message is shared by every instance and rebuilt each time
     * getProfile runs; the SMS, WhatsApp and chooser actions all send it as EXTRA_TEXT.
     */
    public static String REFERRAL_MSG;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invite_friend, container, false);
        initViews(v);
        getProfile();
        // Runs right after getProfile starts the request, so cached counts appear at once and are
        // replaced after the response has been saved.
        setProfile();
        initListeners();

        return v;
    }

    private void getProfile() {
        // Each value is cast straight to String, so every stored entry read here must hold a
        // String.
        Map<String, Object> data = new SharedPreferenceHandler(getContext()).getUser();
        userid = (String) data.get("userid");
        referral = (String) data.get("referralid");
        fname = (String) data.get("firstname");
        lname = (String) data.get("lastname");

        // Built from the cached names and referral code before the request is sent, so it does not
        // wait for the profile response.
        REFERRAL_MSG =
                fname + " " + lname + " has invited you to play a GOT (Game Of Trade) contest. Think you can beat him?" + "\n" +
                        "To join, please download app and register with the referral code " + referral + " now and enjoy a bonus team." + "\n" + "http://trading-app.example/";

        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment is detached, when getContext would
                // return null; the callback stops here instead of saving the profile and touching
                // views.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        // The profile is saved first and then re-read by setProfile, so the
                        // displayed counts always come from the stored profile.
                        new SharedPreferenceHandler(getContext()).setProfile(dataJsonObject);

                        setProfile();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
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
        // Tagging with the URL lets the queue find this request by that tag, for example to cancel
        // it with cancelAll.
        request.setTag(HandleApiUrl.URL_PROFILE);

        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void setProfile() {
        tvReferralCode.setText(referral);

        // The map is empty before any profile has been saved; then only the referral code is shown
        // and the count views keep their layout text.
        Map<String, Object> data = new SharedPreferenceHandler(getContext()).getProfile();

        if (data.size() == 0) {
            return;
        }
        // Pads to at least two digits: 3 becomes "03", while 12 stays "12" and 125 stays "125".
        DecimalFormat decimalFormat = new DecimalFormat("00");

        // The profile stores these counts as strings; they are parsed to int only so the padding
        // can be applied.
        friendsJoinedCount = (String) data.get("friends_joined_count");
        freeGamesEarnedCount = (String) data.get("freeteams");

        tvFriendsJoined.setText(decimalFormat.format(Integer.parseInt(friendsJoinedCount)));
        tvFreeGamesEarned.setText(decimalFormat.format(Integer.parseInt(freeGamesEarnedCount)));
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates for 40 ms first, even when the chosen action then does nothing.
        VibrationHandler.getInstance(getContext()).vibrate(40L);

        switch (v.getId()) {
            case R.id.fragment_invite_friends_ll_referral_code_copy:
                // Before Honeycomb only the text-based android.text.ClipboardManager exists; later
                // versions put a labelled ClipData on android.content.ClipboardManager.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipBoard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipBoard.setText(referral);
                    Toast.makeText(getContext(), "COPIED", Toast.LENGTH_LONG).show();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("GOT Referral Code", referral);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), "COPIED", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.fragment_invite_friends_cv_phone_contacts:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // When no SMS app is found this returns null, and the click has no effect beyond
                // the vibration.
                String defaultSmsPackageName = InviteFriendFragment.getDefaultSmsAppPackageName(getContext());
                if (defaultSmsPackageName != null)
                {
                    // Setting the package sends the intent straight to that SMS app instead of
                    // showing a chooser.
                    sendIntent.setPackage(defaultSmsPackageName);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, REFERRAL_MSG);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
                break;

            case R.id.fragment_invite_friends_cv_whatsapp:
                try {
                    Intent intentWhatsappFree = new Intent();
                    intentWhatsappFree.setAction(Intent.ACTION_SEND);
                    // Restricting the intent to this package makes startActivity throw when the
                    // package is not installed, which is what the catch below absorbs.
                    intentWhatsappFree.setPackage("com.whatsapp");
                    intentWhatsappFree.putExtra(Intent.EXTRA_TEXT, REFERRAL_MSG);
                    intentWhatsappFree.setType("text/plain");
                    startActivity(intentWhatsappFree);
                } catch (Exception ex) {
                    // WhatsApp not available; ignore the click
                }
                break;

            case R.id.fragment_invite_friends_cv_share:
                Intent sendIntentAny = new Intent();
                sendIntentAny.setAction(Intent.ACTION_SEND);
                sendIntentAny.putExtra(Intent.EXTRA_TEXT, REFERRAL_MSG);
                sendIntentAny.setType("text/plain");
                // A null chooser title lets the system use its default chooser heading.
                startActivity(Intent.createChooser(sendIntentAny, null));
                break;

            case R.id.component_referral_tv_how_it_works:
                openStaticPage(HandleApiUrl.HOW_IT_WORKS_PAGE_ID);
                break;

            case R.id.component_referral_tv_view_fair_play_rules:
                openStaticPage(HandleApiUrl.FAIR_PLAY_RULES_PAGE_ID);
                break;
        }
    }

    private void openStaticPage(String pageid) {
        // The page to show travels as the "pageid" argument, the same key name the static-page
        // requests send to the server.
        Fragment staticPagesFragment = new StaticPagesFragment();
        Bundle args = new Bundle();
        args.putString("pageid", pageid);
        staticPagesFragment.setArguments(args);

        // Replaces the content of the More menu's container through the shared child fragment
        // manager; addToBackStack(null) makes Back return to this fragment.
        Menu_More_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_menu_more_main_fl_main_container,
                staticPagesFragment, "StaticPagesFragment").addToBackStack(null).commit();
    }

    /**
     * Must run after initViews, since every listener target is bound there.
     */
    private void initListeners() {
        llReferralCopy.setOnClickListener(this);
        cvPhoneContact.setOnClickListener(this);
        cvWhatsapp.setOnClickListener(this);
        cvShare.setOnClickListener(this);
        tvHowItworks.setOnClickListener(this);
        tvViewFairPlayRules.setOnClickListener(this);
    }

    private void initViews(View v) {
        llReferralCopy = v.findViewById(R.id.fragment_invite_friends_ll_referral_code_copy);

        tvReferralCode = v.findViewById(R.id.fragment_invite_friends_tv_referral_code);

        tvFriendsJoined = v.findViewById(R.id.component_referral_tv_friends_joined);
        tvFreeGamesEarned = v.findViewById(R.id.component_referral_tv_free_games_earned);

        cvPhoneContact = v.findViewById(R.id.fragment_invite_friends_cv_phone_contacts);
        cvWhatsapp = v.findViewById(R.id.fragment_invite_friends_cv_whatsapp);
        cvShare = v.findViewById(R.id.fragment_invite_friends_cv_share);

        tvHowItworks = v.findViewById(R.id.component_referral_tv_how_it_works);
        tvViewFairPlayRules = v.findViewById(R.id.component_referral_tv_view_fair_play_rules);
    }

    public static String getDefaultSmsAppPackageName(Context context) {
        // On KitKat and later the system default is returned as is, even when it is null; only a
        // thrown error falls through to the intent query below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Telephony.Sms.getDefaultSmsPackage(context);
            } catch (Throwable throwable) {
            }
        }
        // Fallback: first activity that handles the legacy SMS/MMS view intent
        Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setType("vnd.android-dir/mms-sms");
        // Flag 0 applies no extra match filtering; the first result is taken, so with several SMS
        // apps installed the choice follows the package manager's ordering.
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfos.isEmpty()) {
            return resInfos.get(0).activityInfo.packageName;
        }
        return null;
    }
}
