/*
 * Lists the user's live contests. On view creation it shows a shimmer placeholder, reads the user
 * id from the stored profile and posts it with the access key. Each object in the response's data
 * array is mapped by Gson into a POJO_User_Contest and added to pojoArrayList. initRecyclerView
 * then hides the shimmer and shows either the empty-state view or the list with a fresh adapter.
 * Tapping a row opens the teams screen, and the leaderboard button opens Leaderboard_Main; both
 * get the contest as JSON and the flag "live".
 */
package com.application.gameoftrades.MenuMyContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.Leaderboard.Leaderboard_Main;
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

/**
 * Receives row clicks and leaderboard button clicks from Adapter_Live_Contests, both as positions
 * into pojoArrayList.
 */
public class My_Contest_Live extends Fragment implements Adapter_Live_Contests.ItemViewClickListener, Adapter_Live_Contests.ViewButtonListener {

    //Class Tag
    private static String TAG = My_Contest_Live.class.getSimpleName();

    //Views
    private RecyclerView rvLive;
    private ShimmerFrameLayout shimmerFrameLayout;
    private View noContestView;

    //Instance Fields
    private String userid;
    private POJO_User_Contest pojo_userContest;
    /**
     * Shared with the adapter. It is cleared only when a response has status "1".
     */
    private ArrayList<POJO_User_Contest> pojoArrayList = new ArrayList<>();
    private Adapter_Live_Contests adapter_live_contests;


    public My_Contest_Live() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my__contest__live, container, false);

        // initViews must come first, because getLiveContests at once toggles the shimmer and the
        // list.
        initViews(view);
        getLiveContests();

        return view;
    }

    private void getLiveContests() {

        // rvLive stays hidden until initRecyclerView finds at least one contest.
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        rvLive.setVisibility(View.GONE);
        shimmerFrameLayout.startShimmer();

        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        Map<String,String> profileInfo = sharedPreferenceHandler.getProfile();
        // Stored in a field so getParams can read it when the request is sent.
        userid = profileInfo.get("userid");

        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_LIVE_CONTESTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject result = new JSONObject(response);
                    // With any other status the list keeps its previous content, which is empty on
                    // the first load.
                    if(result.getString("status").equals("1")){
                        pojoArrayList.clear();
                        JSONArray data = result.getJSONArray("data");

                        if(data!=null){
                            for(int i=0;i<data.length();i++){
                                String contest = data.getJSONObject(i).toString();
                                pojo_userContest = GsonHandler.getGsonParser().fromJson(contest,POJO_User_Contest.class);
                                pojoArrayList.add(pojo_userContest);
                            }
                        }
                    }
                    // Called for any status and even when data is empty, so the shimmer stops and
                    // the list or the empty-state view appears.
                    initRecyclerView();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures go to VolleyErrorHandler, which reports them using the fragment's
                // context.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                // The access key and user id are sent as form parameters of the POST.
                params.put("userid", userid);

                return params;
            }

        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);

    }

    private void initRecyclerView() {

        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        // An empty list shows noContestView and leaves rvLive hidden, as getLiveContests set it.
        if(pojoArrayList.size()==0){
            noContestView.setVisibility(View.VISIBLE);
        } else {
            rvLive.setVisibility(View.VISIBLE);
            //Set Adapter
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            rvLive.setLayoutManager(layoutManager);
            rvLive.hasFixedSize();

            // this fills both listener roles, rows and leaderboard buttons.
            adapter_live_contests = new Adapter_Live_Contests(getContext(), this, this, pojoArrayList);
            rvLive.setAdapter(adapter_live_contests);
        }
    }

    private void initViews(View view) {

        shimmerFrameLayout = view.findViewById(R.id.fragment_my_contest_live_sf);
        rvLive = view.findViewById(R.id.fragment_my_contest_live_rv);
        noContestView = view.findViewById(R.id.fragment_my_contest_live_no_contest);

    }

    @Override
    public void onItemClick(int position) {

        //Vibrate
        VibrationHandler.getInstance(getContext()).vibrate(40);

        //Move to My Teams Fragment
        Fragment myTeamsFragment = new My_Teams_Main_Fragment();
        Bundle bundle = new Bundle();
        // Position indexes pojoArrayList, so it must match the list the adapter was built with.
        bundle.putString("contestInfo",GsonHandler.getGsonParser().toJson(pojoArrayList.get(position)));
        bundle.putString("flag","live");
        myTeamsFragment.setArguments(bundle);

        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, myTeamsFragment, null).addToBackStack(null).commit();

    }

    /**
     * Unlike the completed tab, the adapter passes a position here, and the target is
     * Leaderboard_Main rather than the completed leaderboard.
     */
    @Override
    public void onViewLeaderboardClick(int position) {

        //Vibrate
        VibrationHandler.getInstance(getContext()).vibrate(40);

        //Move to Leaderboard Fragment
        Fragment leaderboard = new Leaderboard_Main();
        Bundle bundle = new Bundle();
        bundle.putString("contestInfo",GsonHandler.getGsonParser().toJson(pojoArrayList.get(position)));
        bundle.putString("flag","live");
        leaderboard.setArguments(bundle);

        // Tagged "Leaderboard_Main" so the fragment manager can find it by that name;
        // addToBackStack lets Back return to this list.
        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, leaderboard, "Leaderboard_Main").addToBackStack(null).commit();

    }
}
