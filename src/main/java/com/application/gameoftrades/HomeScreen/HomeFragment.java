/*
 * Builds the home screen from cached preferences and five Volley POST requests: profile, best
 * performers, popular contests, sponsored contests and ticker. Volley delivers each answer on the
 * main thread, where it refills a list field and calls the matching set or init method to show the
 * section. Each of the three card lists has a row of dash indicators that the init*Slider methods
 * rebuild from the current list size and the snapped card position. Taps on cards come back
 * through the adapter callback methods, which serialize the chosen item to JSON and swap
 * activity_main_fl_container to another screen. The one Handler field drives the ticker scroll
 * loop and is cleared in onDestroyView.
 */
package com.application.gameoftrades.HomeScreen;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.JoinContest.Join_Contest_Main;
import com.application.gameoftrades.JoinContest.Pojo_Contest;
import com.application.gameoftrades.Leaderboard.Leaderboard_Main;
import com.application.gameoftrades.MenuMyContest.Adapter_Ticker;
import com.application.gameoftrades.MenuMyContest.Pojo_Ticker;
import com.application.gameoftrades.MenuMyProfile.MyWalletFragmnet;
import com.application.gameoftrades.MoreMenu.HowToPlayFragment;
import com.application.gameoftrades.PrizeMoneyDistribution.Prize_Money_Distribution;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three adapter callback interfaces, so card taps arrive here with an adapter
 * position, and View.OnClickListener for the three buttons wired in initListeners. All navigation
 * uses MainActivity.fragmentManager to replace the main container.
 */
public class HomeFragment extends Fragment implements Adapter_Best_Performers.BestPerformerInterface,
        Adapter_Popular_Contests.PopularContestInterface, Adapter_Sponsored_Contests.SponsoredContestInterface, View.OnClickListener{
    private static final String TAG = "HomeFragment";

    private LinearLayout llBestPerformerSlider, llPopularContestSlider, llSponsoredContestSlider;
    /**
     * These arrays are recreated on every init*Slider call, each sized to its matching list, so
     * they always have one dash per card currently in that list.
     */
    private TextView[] tvBestPerformerSlider, tvPopularContestSlider, tvSponsoredContestSlider;
    private TextView tvBpHeader, tvPcHeader, tvScHeader, tvAbTitle, tvMyBalance, tvMyWinnings;
    private Button btnJoinContest, btnAddMoney, btnHowToPlay;
    private ImageView ivBpShadow, ivPcShadow, ivScShadow;
    private RecyclerView rvBestPerformers, rvPopularContests, rvSponsoredContests, rvTicker;
    private Adapter_Best_Performers adapterBestPerformer;
    private Adapter_Popular_Contests adapterPopularContests;
    private Adapter_Sponsored_Contests adapterSponsoredContests;
    /**
     * This Handler carries only the ticker loop, so removeCallbacksAndMessages(null) on it stops
     * that loop without affecting anything else.
     */
    private final Handler handler = new Handler();

    /**
     * These hold only the item parsed last in each response loop; the lists below hold the data
     * the adapters show.
     */
    private Pojo_Best_Performer pojo_best_performer;
    private Pojo_Contest pojo_subcontest_popular;
    private Pojo_Sponsored_Contest pojo_sponsoredContest;

    /**
     * The three card lists are cleared and refilled in place on each successful answer, so an
     * adapter built from one of them keeps pointing at the same list object.
     */
    private ArrayList<Pojo_Best_Performer> bestPerformerArrayList = new ArrayList<>();
    private ArrayList<String> teamTypesList = new ArrayList<>();
    private ArrayList<String> teamNamesList = new ArrayList<>();
    private ArrayList<Pojo_Contest> popularPojoArrayList = new ArrayList<>();
    private ArrayList<Pojo_Sponsored_Contest> sponsoredPojoArrayList = new ArrayList<>();
    /**
     * Stays null until the first ticker answer with status "1"; each such answer replaces it with
     * a new list.
     */
    private ArrayList<Pojo_Ticker> pojoTickerArrayList;

    private String myBalance, myWinnings;
    private String userid, categoryid, username;
    private String contestName, contestStartDate;
    /**
     * Written by onSCItemClick from the tapped sponsored contest just before the full-contest
     * check.
     */
    private int spotsLeft, teamsJoined, totalSpots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run first, because every later step writes to the views it looks up.
        initViews(view);

        // Set up profile - fetch from server and show stored values
        getProfile();
        // Draws the cached profile at once so the balance shows before the network answer;
        // getProfile's response stores fresh data and calls setProfile again.
        setProfile();

        // Best Performers
        getBestPerformers();

        // Contests
        getPopularContests();
        getSponsoredContests();

        // The ticker has no indicator row; its answer goes straight to initTicker.
        getTicker();

        // Setup sliders
        initBpSlider(0);
        // The requests above are asynchronous, so on a fresh view these lists may still be empty
        // and the rows get no dashes. The rows are redrawn when a response fills a list and from
        // the idle-scroll listeners.
        initPcSlider(0);
        // Called here with position 0, which is safe even when the list is empty because each
        // slider method indexes only when its array length is above zero.
        initScSlider(0);

        // Setup on click event listeners
        initListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the self-reposting ticker runnable, which holds rvTicker; without this it would
        // keep scrolling a view that is being torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Redraws name, balance and winnings from stored preferences on every resume, with no
        // network call.
        setProfile();
        super.onResume();
    }

    private void showBetaAlert(){
        // Shows beta alert once
        boolean betaAlertShown = new SharedPreferenceHandler(getContext()).isBetaAlertShown();
        // The flag lives in SharedPreferences, so the dialog appears at most once per stored
        // preference state, not once per fragment.
        if(!betaAlertShown) {
            final Dialog disclaimerDialog = new Dialog(getContext());

            // Tapping outside does not close the dialog; the OK button dismisses it.
            disclaimerDialog.setCanceledOnTouchOutside(false);
            disclaimerDialog.setContentView(R.layout.component_beta_alert);
            // A transparent window background lets the layout's own background shape show instead
            // of the default dialog frame.
            disclaimerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button btnOkay = disclaimerDialog.findViewById(R.id.component_beta_alert_btn_ok);
            TextView tvHeading = disclaimerDialog.findViewById(R.id.component_beta_alert_tv_heading);
            // username was set by setProfile, which the profile response calls right before
            // showBetaAlert.
            tvHeading.setText("Hello " + username);

            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disclaimerDialog.dismiss();
                }
            });

            disclaimerDialog.show();

            // Don't show it again
            new SharedPreferenceHandler(getContext()).setBetaAlertShown();
        }
    }

    @Override
    public void onClick(View view) {
        // Every button tap gives a 40 ms vibration before the switch routes by view id.
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (view.getId()){
            // Unlike the other two cases, this replace is not added to the back stack.
            case R.id.component_join_contest_banner_btn_join_contest:
                // Direct to Join_Contest_Main.
                MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new Join_Contest_Main(), "Join_Contest_Main").commit();
                break;

            // This case and the wallet case use addToBackStack(null), so pressing back returns to
            // this home screen.
            case R.id.fragment_home_btn_how_to_play:
                // Direct to How-To-Play Fragment
                MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new HowToPlayFragment(), "HowToPlayFragment").addToBackStack(null).commit();
                break;

            case R.id.component_wallet_btn_add_money:
                // Direct to My Wallet Fragment
                MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new MyWalletFragmnet(), "MyWalletFragmnet").addToBackStack(null).commit();
                break;
        }
    }

    private void getBestPerformers(){
        // Volley sends the map from getParams as form fields in the POST body; the listener and
        // error listener run on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_BEST_PERFORMER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Get corresponding JSON
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "status" key throws JSONException, which the catch below only
                    // prints.
                    String status = jsonObject.getString("status");

                    // Any status other than "1" leaves the current list and views as they were.
                    if(status.equals("1")){
                        // Clearing first means a repeated answer replaces the cards instead of
                        // appending duplicates.
                        bestPerformerArrayList.clear();
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data");
                        if (jsonDataArray != null) {
                            for (int i = 0; i < jsonDataArray.length(); i++) {
                                JSONObject dataObject = jsonDataArray.getJSONObject(i);
                                String jsonString = dataObject.toString();

                                // Each array element is turned back into a string and parsed by
                                // the shared Gson instance into one Pojo_Best_Performer.
                                pojo_best_performer = GsonHandler.getGsonParser().fromJson(jsonString, Pojo_Best_Performer.class);
                                bestPerformerArrayList.add(pojo_best_performer);
                            }
                        }
                        // With an empty data array setBestPerformer is not called, so the header,
                        // list and shadow keep whatever visibility the layout gave them.
                        if(bestPerformerArrayList.size() >= 1)
                            setBestPerformer();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are passed to VolleyErrorHandler with this fragment's
                // context.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // userid was filled synchronously by getProfile before this request was built, so
                // it is set when Volley reads the params.
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                return params;
            }
        };

        // The request joins the app-wide queue from VolleySingelton; the answer may arrive after
        // the user has left this screen.
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }
    private void getTicker(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_TICKER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A ticker answer after the view is gone would start a loop that nothing stops.
                if (getView() == null) return;
                try {
                    // Get corresponding JSON
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if(status.equals("1")){
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data");
                        if (jsonDataArray != null) {
                            // A fresh list each time, paired with a fresh adapter in initTicker.
                            pojoTickerArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonDataArray.length(); i++) {
                                JSONObject dataObject = jsonDataArray.getJSONObject(i);
                                String jsonString = dataObject.toString();

                                Pojo_Ticker pojoTicker = GsonHandler.getGsonParser().fromJson(jsonString, Pojo_Ticker.class);
                                pojoTickerArrayList.add(pojoTicker);
                            }
                            // initTicker calls startRotating, which clears any loop already
                            // running, so a repeated ticker answer does not speed up the scroll.
                            initTicker();
                        }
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                // The ticker request sends only the access key, no userid.
                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void getPopularContests(){
        // Same request and parse pattern as getBestPerformers, targeting the popular-contests URL
        // and parsing into Pojo_Contest.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_POPULAR_CONTESTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Get corresponding JSON
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if(status.equals("1")){
                        // Cleared before refill for the same reason as the best-performer list.
                        popularPojoArrayList.clear();
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data");
                        if (jsonDataArray != null) {
                            for (int i = 0; i < jsonDataArray.length(); i++) {
                                JSONObject dataObject = jsonDataArray.getJSONObject(i);
                                String jsonString = dataObject.toString();

                                pojo_subcontest_popular = GsonHandler.getGsonParser().fromJson(jsonString, Pojo_Contest.class);
                                popularPojoArrayList.add(pojo_subcontest_popular);
                            }
                        }
                        // An empty result leaves the popular section untouched.
                        if(popularPojoArrayList.size() >= 1)
                            setPopularContests();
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                // Sends the userid loaded by getProfile.
                params.put("userid", userid);
                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Shows the best-performer section and builds its horizontal list, adapter, snap behaviour and
     * indicator-sync listener; it runs on each successful non-empty answer.
     */
    private void setBestPerformer(){
        tvBpHeader.setVisibility(View.VISIBLE);
        rvBestPerformers.setVisibility(View.VISIBLE);
        ivBpShadow.setVisibility(View.VISIBLE);
        // Get RV ready
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvBestPerformers.setLayoutManager(layoutManager);

        // RecyclerView Adapter
        adapterBestPerformer = new Adapter_Best_Performers(getContext(), bestPerformerArrayList, this);
        assert rvBestPerformers != null;
        rvBestPerformers.setAdapter(adapterBestPerformer);
        // Redraws the dash row now that the list has entries, marking the first card.
        initBpSlider(0);

        // SnapHelper
        SnapHelper snapHelper = new PagerSnapHelper();
        // PagerSnapHelper lets a fling settle on exactly one card, so the idle position below maps
        // to one dash.
        snapHelper.attachToRecyclerView(rvBestPerformers);
        
        rvBestPerformers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state updates the dashes, not each scroll step, so the row changes
                // once per swipe.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvBestPerformers.getLayoutManager();
                    // After snapping, the fully visible card gives the page; for example, after
                    // swiping to the third card this is 2 and the third dash turns orange.
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // -1 means no card is fully visible, which would be out of range for the dash
                    // array.
                    if(position == -1)
                        return;
                    initBpSlider(position);
                }
            }
        });
    }
    /**
     * Same steps as setBestPerformer, applied to the popular-contests list, adapter, header,
     * shadow and dash row.
     */
    private void setPopularContests(){
        tvPcHeader.setVisibility(View.VISIBLE);
        rvPopularContests.setVisibility(View.VISIBLE);
        ivPcShadow.setVisibility(View.VISIBLE);
        // Get RV ready
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvPopularContests.setLayoutManager(layoutManager);

        // RecyclerView Adapter
        adapterPopularContests = new Adapter_Popular_Contests(getContext(), popularPojoArrayList, this);
        assert rvPopularContests != null;
        rvPopularContests.setAdapter(adapterPopularContests);
        // Resets the popular dash row to the first card now that the list is filled.
        initPcSlider(0);

        // SnapHelper
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPopularContests);

        rvPopularContests.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvPopularContests.getLayoutManager();
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(position == -1)
                        return;
                    // Keeps the orange dash on the card the pager settled on.
                    initPcSlider(position);
                }
            }
        });
    }
    private void getSponsoredContests(){
        // Same request and parse pattern as the other lists, parsing into Pojo_Sponsored_Contest.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_SPONSORED_CONTESTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Get corresponding JSON
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if(status.equals("1")){
                        // Cleared before refill so repeated answers do not duplicate sponsored
                        // cards.
                        sponsoredPojoArrayList.clear();
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data");
                        if (jsonDataArray != null) {
                            for (int i = 0; i < jsonDataArray.length(); i++) {
                                JSONObject dataObject = jsonDataArray.getJSONObject(i);
                                String jsonString = dataObject.toString();

                                pojo_sponsoredContest = GsonHandler.getGsonParser().fromJson(jsonString, Pojo_Sponsored_Contest.class);
                                sponsoredPojoArrayList.add(pojo_sponsoredContest);
                            }
                        }
                        // An empty result leaves the sponsored section untouched.
                        if(sponsoredPojoArrayList.size() >= 1)
                            setSponsoredContests();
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                // The sponsored request sends only the access key, no userid.
                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Same steps as setBestPerformer for the sponsored section, wiring this fragment as the click
     * callback.
     */
    private void setSponsoredContests(){
        tvScHeader.setVisibility(View.VISIBLE);
        rvSponsoredContests.setVisibility(View.VISIBLE);
        ivScShadow.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvSponsoredContests.setLayoutManager(layoutManager);

        adapterSponsoredContests = new Adapter_Sponsored_Contests(getContext(), sponsoredPojoArrayList, this);
        assert rvSponsoredContests != null;
        rvSponsoredContests.setAdapter(adapterSponsoredContests);
        // Redraws the sponsored dash row with the first card marked.
        initScSlider(0);

        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvSponsoredContests);

        rvSponsoredContests.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvSponsoredContests.getLayoutManager();
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(position == -1)
                        return;
                    // Updates the sponsored dashes once the pager settles.
                    initScSlider(position);
                }
            }
        });
    }

    /**
     * Reads userid and username from the stored user synchronously, before any request is created,
     * which is why onCreateView calls this ahead of the list requests.
     */
    private void getProfile(){
        Map<String, Object> userInfo = new SharedPreferenceHandler(getContext()).getUser();
        userid = (String) userInfo.get("userid");
        username = (String) userInfo.get("username");

        new SharedPreferenceHandler(getContext()).getFcmToken();
        FirebaseInstanceId.getInstance().getToken();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_PROFILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status "1" stores new data; other statuses keep the cached profile on
                    // screen.
                    if(jsonObject.getString("status").equals("1")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The profile is written to preferences first, so the setProfile call
                        // right after reads the fresh values back.
                        new SharedPreferenceHandler(getContext()).setProfile(data);
                        setProfile();
                        // The beta alert waits for a successful profile answer, so its greeting
                        // uses the freshly stored username.
                        showBetaAlert();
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                return params;
            }
        };

        // The request is tagged with its own URL, so it can be looked up on the queue by that tag.
        stringRequest.setTag(HandleApiUrl.URL_PROFILE);
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Reads the stored profile and writes the greeting, balance and winnings; it is called from
     * onCreateView, onResume and the profile response.
     */
    private void setProfile(){
        // Get profile from shared preferences
        Map<String, Object> profile = new SharedPreferenceHandler(getContext()).getProfile();
        // An empty map means no profile has been stored yet, so the views keep their layout
        // defaults.
        if(profile.size() == 0)
            return;
        username = (String) profile.get("username");
        myBalance = (String) profile.get("usercredits");
        myWinnings = (String) profile.get("user_winnings");

        // Update UI
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(true);
        tvAbTitle.setText("Welcome, " + username);
        // Balance and winnings are stored as strings and parsed to double only for formatting.
        tvMyBalance.setText("₹"+nf.format(Double.parseDouble(myBalance)));
        tvMyWinnings.setText("₹"+nf.format(Double.parseDouble(myWinnings)));

    }

    /**
     * Creates a horizontal layout manager and a new Adapter_Ticker over the current ticker list,
     * then starts the auto-scroll.
     */
    private void initTicker(){
        LinearLayoutManager llManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTicker.setLayoutManager(llManager);

        rvTicker.setAdapter(new Adapter_Ticker(getContext(), pojoTickerArrayList));

        startRotating();
    }
    /**
     * Each run scrolls the ticker 2 px to the right, then reposts itself for the next frame (16 ms).
     * A call stops the loop already running; onDestroyView stops it too.
     */
    public void startRotating(){
        // Keeps scrolling the ticker by reposting itself
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moving 2 px every 16 ms gives about 125 px per second of horizontal scroll.
                rvTicker.scrollBy(2, 0);
                // Reposting this same runnable is what keeps the loop going;
                // removeCallbacksAndMessages(null) breaks it.
                handler.postDelayed(this, 16);
            }
        },0);
    }
    private void initListeners(){
        // All three buttons share this fragment's onClick, which routes by view id.
        btnJoinContest.setOnClickListener(this);
        btnHowToPlay.setOnClickListener(this);
        btnAddMoney.setOnClickListener(this);
    }

    /**
     * Rebuilds the best-performer dash row from scratch: one white em dash per card, with the one
     * at position in orange; for a list of 3 and position 1 it draws three dashes with the middle
     * one orange.
     */
    private void initBpSlider(int position){
        tvBestPerformerSlider = new TextView[bestPerformerArrayList.size()];
        // Old dashes are removed first, so repeated calls never stack extra indicators.
        llBestPerformerSlider.removeAllViews();

        for (int i = 0; i < tvBestPerformerSlider.length; i++){
            tvBestPerformerSlider[i] = new TextView(getContext());
            // Html.fromHtml turns the entity into a single em dash character.
            tvBestPerformerSlider[i].setText(Html.fromHtml("&mdash;"));
            // setTextSize with one argument uses scaled pixels, so each dash is 24 sp.
            tvBestPerformerSlider[i].setTextSize(24);
            tvBestPerformerSlider[i].setTextColor(getResources().getColor(R.color.colorWhite));
            llBestPerformerSlider.addView(tvBestPerformerSlider[i]);
        }

        // Highlight current page, others stay white
        if(tvBestPerformerSlider.length > 0)
            tvBestPerformerSlider[position].setTextColor(getResources().getColor(R.color.colorOrange));
    }
    /**
     * Same rebuild as initBpSlider for the popular-contest dash row, sized to
     * popularPojoArrayList.
     */
    private void initPcSlider(int position){
        tvPopularContestSlider = new TextView[popularPojoArrayList.size()];
        llPopularContestSlider.removeAllViews();

        for (int i = 0; i < tvPopularContestSlider.length; i++){
            tvPopularContestSlider[i] = new TextView(getContext());
            // Each popular dash is one em dash at 24 sp, starting white.
            tvPopularContestSlider[i].setText(Html.fromHtml("&mdash;"));
            tvPopularContestSlider[i].setTextSize(24);
            tvPopularContestSlider[i].setTextColor(getResources().getColor(R.color.colorWhite));
            llPopularContestSlider.addView(tvPopularContestSlider[i]);
        }

        // Highlight current page, others stay white
        if(tvPopularContestSlider.length > 0)
            tvPopularContestSlider[position].setTextColor(getResources().getColor(R.color.colorOrange));
    }
    /**
     * Same rebuild as initBpSlider for the sponsored dash row, sized to sponsoredPojoArrayList.
     */
    private void initScSlider(int position){
        tvSponsoredContestSlider = new TextView[sponsoredPojoArrayList.size()];
        llSponsoredContestSlider.removeAllViews();

        for (int i = 0; i < tvSponsoredContestSlider.length; i++){
            tvSponsoredContestSlider[i] = new TextView(getContext());
            // Each sponsored dash is one em dash at 24 sp, starting white.
            tvSponsoredContestSlider[i].setText(Html.fromHtml("&mdash;"));
            tvSponsoredContestSlider[i].setTextSize(24);
            tvSponsoredContestSlider[i].setTextColor(getResources().getColor(R.color.colorWhite));
            llSponsoredContestSlider.addView(tvSponsoredContestSlider[i]);
        }

        // Highlight current page, others stay white
        if(tvSponsoredContestSlider.length > 0)
            tvSponsoredContestSlider[position].setTextColor(getResources().getColor(R.color.colorOrange));
    }

    /**
     * Looks up every view this fragment writes to; the wallet and join-banner ids come from
     * included components in fragment_home.
     */
    private void initViews(View view){
        tvBpHeader = view.findViewById(R.id.fragment_home_tv_bp_header);
        tvPcHeader = view.findViewById(R.id.fragment_home_tv_pc_header);
        tvScHeader = view.findViewById(R.id.fragment_home_tv_sc_header);

        tvAbTitle = view.findViewById(R.id.fragment_home_tv_ab_title);
        tvMyBalance = view.findViewById(R.id.component_wallet_tv_my_balance);
        tvMyWinnings = view.findViewById(R.id.component_wallet_tv_my_winnings);

        btnAddMoney = view.findViewById(R.id.component_wallet_btn_add_money);
        btnJoinContest = view.findViewById(R.id.component_join_contest_banner_btn_join_contest);
        btnHowToPlay = view.findViewById(R.id.fragment_home_btn_how_to_play);

        // Top Performers
        rvBestPerformers = view.findViewById(R.id.fragment_home_rv_best_performers_card);
        llBestPerformerSlider = view.findViewById(R.id.fragment_home_ll_best_performer_slider);
        ivBpShadow = view.findViewById(R.id.fragment_home_iv_bp_shadow);

        // Popular Contests
        rvPopularContests = view.findViewById(R.id.fragment_home_rv_popular_contest_card);
        llPopularContestSlider = view.findViewById(R.id.fragment_home_ll_popular_contest_card_slider);
        ivPcShadow = view.findViewById(R.id.fragment_home_iv_pc_shadow);

        // Sponsored Contests
        rvSponsoredContests = view.findViewById(R.id.fragment_home_rv_sponsored_contest_card);
        llSponsoredContestSlider = view.findViewById(R.id.fragment_home_ll_sponsored_contest_card_slider);
        ivScShadow = view.findViewById(R.id.fragment_home_iv_sc_shadow);

        // The ticker list is filled later by initTicker once its answer arrives.
        rvTicker = view.findViewById(R.id.fragment_home_rv_ticker);
    }

    // Callback Interface Popular Contests Adapter
    @Override
    public void onPCItemClick(int position) {
        // Sends the tapped popular contest as JSON under "contestInfo"; there is no spots check
        // here and the replace is not added to the back stack.
        Fragment joinContestScreen = new Join_Contest_Main();
        Bundle bundle = new Bundle();
        bundle.putString("contestInfo", GsonHandler.getGsonParser().toJson(popularPojoArrayList.get(position)));
        joinContestScreen.setArguments(bundle);
        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, joinContestScreen, "Join_Contest_Main").commit();
    }
    // Callback Interface Sponsored Contests Adapter
    @Override
    public void onSCItemClick(int position){
        // Get Data
        totalSpots = Integer.parseInt(sponsoredPojoArrayList.get(position).getMaxTeams());
        teamsJoined = Integer.parseInt(sponsoredPojoArrayList.get(position).getNumberOfTeams());
        // Spots are derived from two string fields; for example maxTeams "100" and numberOfTeams
        // "97" give 3 spots left, while "100" and "100" give 0 and the toast below.
        spotsLeft = totalSpots - teamsJoined;

        // Only a contest with at least one free spot opens the join screen, again without a back
        // stack entry.
        if(spotsLeft > 0){
            Fragment joinContestScreen = new Join_Contest_Main();
            Bundle bundle = new Bundle();
            bundle.putString("contestInfo", GsonHandler.getGsonParser().toJson(sponsoredPojoArrayList.get(position)));
            joinContestScreen.setArguments(bundle);
            MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, joinContestScreen, "Join_Contest_Main").commit();
        } else
            Toast.makeText(getContext(), "Sorry, Contest Full", Toast.LENGTH_SHORT).show();

    }

    // Callback Interface Best Performers
    @Override
    public void onBpCardviewClick(int position){
        // Leaderboard
        VibrationHandler.getInstance(getContext()).vibrate(40);
        // Opens the leaderboard for the tapped card's user contest, with flag "live" and a back
        // stack entry so back returns here.
        Fragment leaderboardScreen = new Leaderboard_Main();
        Bundle bundle = new Bundle();
        bundle.putString("contestInfo", GsonHandler.getGsonParser().toJson(bestPerformerArrayList.get(position).getUserContest()));
        bundle.putString("flag", "live");
        leaderboardScreen.setArguments(bundle);
        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, leaderboardScreen, "Leaderboard_Main").addToBackStack(null).commit();
    }
    @Override
    public void onBpPrizeDistrClick(int position){
        // Prize Distribution
        VibrationHandler.getInstance(getContext()).vibrate(40);
        // Opens the prize distribution for the same user contest with flag "live", also added to
        // the back stack.
        Fragment prizeDistributionScreen = new Prize_Money_Distribution();

        Bundle bundle = new Bundle();
        bundle.putString("contestInfo", GsonHandler.getGsonParser().toJson(bestPerformerArrayList.get(position).getUserContest()));
        bundle.putString("flag", "live");
        prizeDistributionScreen.setArguments(bundle);

        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, prizeDistributionScreen, "PrizeMoneyDistribution").addToBackStack(null).commit();
    }
}
