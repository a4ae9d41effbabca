/*
 * Hosts the three My Contest tabs (upcoming, live and completed) in a ViewPager fed by
 * Adapter_ViewPager through the child fragment manager, with three header layouts acting as a step
 * bar. Header taps move the pager and highlight the matching header; swipes highlight it through
 * onPageSelected, and both paths use the static setStepBarActive. It also fetches ticker items
 * and, once they arrive, scrolls them sideways in a horizontal list with a Handler loop that
 * onDestroyView stops. Header views, resources and the child fragment manager sit in static
 * fields, so they hold whatever the latest onAttach or onCreateView assigned.
 */
package com.application.gameoftrades.MenuMyContest;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pager's page listener only to keep the header highlight in step with swipes.
 */
public class My_Contest_Main extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    //Class Tag
    public static final String TAG = "My_Contest_Main";

    //Flags
    public static final String FLAG_UPCOMING = "upcoming";
    public static final String FLAG_LIVE = "live";
    public static final String FLAG_COMPLETED = "completed";

    //Views
    public static LinearLayout llUpcoming, llLive, llCompleted;
    private ViewPager vpContests;
    private RecyclerView rvTicker;

    //Instance Fields
    public static FragmentManager childfragmentManager;
    /**
     * Read by the static setStepBarActive to look up colours and drawables.
     */
    public static Resources mResources;
    private Adapter_ViewPager adapterViewPager;
    private FragmentManager fm;
    private ArrayList<Pojo_Ticker> pojoTickerArrayList;
    /**
     * Runs the ticker loop on the looper of the thread that creates the fragment; onDestroyView
     * clears its queue.
     */
    private final Handler h = new Handler();

    public My_Contest_Main() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my__contest__main, container, false);

        // Must be set before setStepBarActive(0) below, which reads it.
        mResources = getResources();

        initViews(view);
        initListeners();
        // The pager adapter uses childfragmentManager, which onAttach has already set by this
        // point.
        initViewPager();

        // Starts with the upcoming header highlighted, matching page 0.
        setStepBarActive(0);
        childfragmentManager = getChildFragmentManager();

        // The ticker loads on its own; the pager works whether or not this request succeeds.
        getTicker();

        return view;
    }

    private void getTicker(){

        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_TICKER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A ticker answer after the view is gone would start a loop that nothing stops.
                if (getView() == null) return;

                try {

                    JSONObject result = new JSONObject(response);
                    // Any other status leaves the ticker empty and never starts the scrolling
                    // loop.
                    if(result.getString("status").equals("1")){
                        JSONArray data = result.getJSONArray("data");

                        if(data!=null){
                            // A new list is built for each response, and initTicker gives it to a
                            // fresh adapter.
                            pojoTickerArrayList = new ArrayList<>();
                            for(int i=0;i<data.length();i++){
                                String ticker = data.getJSONObject(i).toString();
                                Pojo_Ticker pojoTicker = GsonHandler.getGsonParser().fromJson(ticker,Pojo_Ticker.class);
                                pojoTickerArrayList.add(pojoTicker);
                            }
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

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);

                return params;
            }

        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);

    }

    /**
     * Attaches the items to a horizontal list and then starts the auto-scroll, so scrolling only
     * begins once there is content.
     */
    private void initTicker() {
        rvTicker.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        final Adapter_Ticker adapterTicker = new Adapter_Ticker(getContext(), pojoTickerArrayList);
        rvTicker.setAdapter(adapterTicker);
        startRotating();
    }

    public void startRotating()
    {
        // The runnable reposts itself every frame (16 ms). The ticker scrolls 2 pixels
        // horizontally each time, giving a continuous crawl.
        final int delay = 16;
        // Removes any earlier loop first, so repeated calls never leave two runnables scrolling at
        // once.
        h.removeCallbacksAndMessages(null);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Scroll the ticker continuously
                rvTicker.scrollBy(2,0);
                // The runnable reposts itself, so it runs until the handler queue is cleared.
                h.postDelayed(this, delay);
            }
        }, delay);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-reposting loop so it no longer scrolls rvTicker after the view is
        // destroyed.
        h.removeCallbacksAndMessages(null);
    }

    private void initViews(View view) {
        llUpcoming = view.findViewById(R.id.fragment_my_contest_main_ll_upcoming);
        llLive = view.findViewById(R.id.fragment_my_contest_main_ll_live);
        llCompleted = view.findViewById(R.id.fragment_my_contest_main_ll_completed);

        vpContests = view.findViewById(R.id.fragment_my_contest_main_vp);
        rvTicker = view.findViewById(R.id.fragment_my_contest_main_rv_ticker);
    }

    private void initListeners(){
        llUpcoming.setOnClickListener(this);
        llLive.setOnClickListener(this);
        llCompleted.setOnClickListener(this);

        vpContests.addOnPageChangeListener(this);
    }

    /**
     * Pages are child fragments of this fragment, which is why the child manager is used and not
     * the activity's manager.
     */
    private void initViewPager(){

        adapterViewPager = new Adapter_ViewPager(childfragmentManager);
        vpContests.setAdapter(adapterViewPager);

    }

    @Override
    public void onClick(View view) {
        // Header order maps to pager pages: upcoming 0, live 1, completed 2.
        switch(view.getId()){
            case R.id.fragment_my_contest_main_ll_upcoming:
                vpContests.setCurrentItem(0);
                setStepBarActive(0);
                break;
            case R.id.fragment_my_contest_main_ll_live:
                vpContests.setCurrentItem(1);
                setStepBarActive(1);
                break;
            case R.id.fragment_my_contest_main_ll_completed:
                vpContests.setCurrentItem(2);
                setStepBarActive(2);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set at attach time so the manager is available before onCreateView builds the pager.
        childfragmentManager = getChildFragmentManager();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets all three headers to transparent, then highlights the one for pos: upcoming and
     * completed get shaped drawables, and live gets plain green. Any pos outside 0 to 2 leaves all
     * three transparent.
     */
    public static void setStepBarActive(int pos){

        llUpcoming.setBackgroundColor(mResources.getColor(android.R.color.transparent));
        llLive.setBackgroundColor(mResources.getColor(android.R.color.transparent));
        llCompleted.setBackgroundColor(mResources.getColor(android.R.color.transparent));

        switch (pos){
            case 0:
                llUpcoming.setBackground(mResources.getDrawable(R.drawable.custom_shape_my_contest_upcoming));
                break;
            case 1:
                llLive.setBackgroundColor(mResources.getColor(R.color.colorGreen));
                break;
            case 2:
                llCompleted.setBackground(mResources.getDrawable(R.drawable.custom_shape_my_contest_completed));
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the header highlight matched to the page after a swipe as well as a tap.
        setStepBarActive(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
