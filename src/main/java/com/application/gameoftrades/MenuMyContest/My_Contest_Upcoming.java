/*
 * Shows the signed-in user's upcoming contests. Creating the view binds the widgets, wires the
 * join button and posts the stored userid with the access key to the upcoming-contests endpoint.
 * When the reply has status "1", each element of its data array is parsed with Gson into
 * pojoArrayList, and initRecyclerView swaps the shimmer placeholder for either the join banner or
 * the list. Tapping a row opens My_Teams_Main_Fragment with that contest as JSON. initViews must
 * run before getUpcomingContests, because the response callback uses the views it binds.
 */
package com.application.gameoftrades.MenuMyContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Join_Contest_Main;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Contest_Upcoming extends Fragment  implements Adapter_Upcoming_Contests.InterfaceUpcomingContests, View.OnClickListener {
    private static  String TAG = My_Contest_Upcoming.class.getSimpleName();

    private ShimmerFrameLayout shimmerFrameLayout;
    private RecyclerView rvUpcoming;
    private Adapter_Upcoming_Contests adapter_upcoming_contests;
    private View joinContestBanner;

    /**
     * Filled by the response handler, handed to the adapter and read by onItemClick, so adapter
     * positions index straight into this list.
     */
    private ArrayList<POJO_User_Contest> pojoArrayList;
    private POJO_User_Contest pojo_userContest;

    private TextView tvNoContest;
    private Button btnJoinContest;

    private String userid ;

    /**
     * The list is created once per fragment instance and only cleared afterwards, so a re-created
     * view reuses it.
     */
    public My_Contest_Upcoming() {
        // Required empty public constructor
        pojoArrayList = new ArrayList<>();
    }


    @Override
    public void onResume() {
        // The shimmer is stopped only in initRecyclerView, so on a network error, a non-"1" status
        // or a parse failure it keeps running and no list or banner appears.
        shimmerFrameLayout.startShimmer();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my__contest__upcoming, container, false);

        initViews(v);
        initListeners();

        getUpcomingContests();

        return v;
    }

    private void getUpcomingContests() {
        // Kept in a field because getParams reads it later, when Volley builds the request body.
        userid = (String) new SharedPreferenceHandler(getContext()).getProfile().get("userid");
        StringRequest sr = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_UPCOMING_CONTESTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray;
                    // Any status other than "1" is ignored, which leaves the previous list and the
                    // shimmer state as they were.
                    if (jsonObject.getString("status").equals("1")){
                        // Clearing first stops duplicates when the view is re-created, for example
                        // after returning from the back stack, and the request runs again.
                        pojoArrayList.clear();
                        jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray!=null){

                            for (int i=0;i<jsonArray.length();i++) {
                                String contest = jsonArray.getJSONObject(i).toString();
                                pojo_userContest = GsonHandler.getGsonParser().fromJson(contest, POJO_User_Contest.class);
                                pojoArrayList.add(pojo_userContest);
                            }
                            // A new layout manager and adapter are built on every successful reply
                            // rather than notifying an existing adapter.
                            initRecyclerView();
                        }


                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the screen stays in its loading state.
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
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body.
                Map<String, String> map = new HashMap<String, String>();
                map.put("accesskey",HandleApiUrl.accessKey);
                map.put("userid",userid);

                return map;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(sr);
    }

    private void initRecyclerView() {
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        // With zero contests only the banner is made visible; the RecyclerView keeps its layout
        // visibility.
        if (pojoArrayList.size()==0){
            joinContestBanner.setVisibility(View.VISIBLE);
        }else {
            rvUpcoming.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            rvUpcoming.setLayoutManager(layoutManager);
            rvUpcoming.hasFixedSize();
            // Passing this as the listener routes row taps to onItemClick.
            adapter_upcoming_contests = new Adapter_Upcoming_Contests(getContext(), this, pojoArrayList);
            rvUpcoming.setAdapter(adapter_upcoming_contests);
        }

    }

    private void initViews(View v) {
        shimmerFrameLayout = v.findViewById(R.id.fragment_my_contest_upcoming_sf);
        rvUpcoming = v.findViewById(R.id.fragment_my_contest_upcoming_rv);
        tvNoContest = v.findViewById(R.id.fragment_my_contest_upcoming_tv_no_contest);
        // The button sits inside the included join-contest banner layout, not in this fragment's
        // own views.
        btnJoinContest = v.findViewById(R.id.component_join_contest_banner_btn_join_contest);
        joinContestBanner = v.findViewById(R.id.fragment_my_contest_upcoming_join_contest_banner);
    }
    private void initListeners() {
        btnJoinContest.setOnClickListener(this);
    }


     // OnClick listener for  the Upcoming List fragment

    @Override
    public void onItemClick(int position) {
        VibrationHandler.getInstance(getContext()).vibrate(40);

        Fragment fragment = new My_Teams_Main_Fragment();
        Bundle bundle = new Bundle();
        // The whole contest is passed as a JSON string under "contestInfo"; "flag" tells the
        // target screen it was opened from the upcoming list.
        bundle.putString("contestInfo", GsonHandler.getGsonParser().toJson(pojoArrayList.get(position)));
        bundle.putString("flag", "upcoming");

        fragment.setArguments(bundle);

        // Added to the back stack, so Back returns here, and the re-created view fetches the list
        // again.
        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container,fragment,null).addToBackStack(null).commit();
    }
    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId()){
            case R.id.component_join_contest_banner_btn_join_contest : {
                // Unlike a row tap, this replacement is not added to the back stack.
                MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container,new Join_Contest_Main(),"Join_Contest_Main").commit();
                break;
            }
        }
    }
}
