/*
 * Loads the list of contests from the server and lets the user pick one to start joining.
 * getContests posts the access key, parses each element of the "data" array with Gson into a
 * Pojo_Contest, and shows the list through Adapter_Contests, which calls back onItemClick. A pick,
 * or a contest passed in the arguments as JSON, is serialized again and handed to the next screen
 * in the host's container: the value screen for category "3", the stock screen otherwise. The
 * host's action bar and step bars are updated through Join_Contest_Main's static methods, so that
 * fragment's view must already be created.
 */
package com.application.gameoftrades.JoinContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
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

public class Join_Contest_Select_Contest extends Fragment implements Adapter_Contests.InterfaceSubContest
{
    public static String TAG = "Join_Contest_Select_Contest";
    private String categoryid,contestName;

    private ShimmerFrameLayout shimmerFrameLayout;
    private RecyclerView rvSubContests;
    /**
     * Filled only by a response with status "1"; the adapter is built on this same list.
     */
    private ArrayList<Pojo_Contest> pojoArrayList = new ArrayList<>();

    private Adapter_Contests adapterSubContest;
    /**
     * pojoContest holds the last entry parsed in the response loop; selectedContest is the contest
     * taken from the arguments.
     */
    private Pojo_Contest pojoContest, selectedContest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_join__contest__select__sub__contest, container, false);

        /*Step 1: Init Views*/
        initViews(view);

        /*Check if Bundle receives any Subcontest Details*/
        getBundle();

        /*Step 2: Fetch Contests List*/
        getContests();

        return view;
    }

    /**
     * getBundle runs before getContests, so a passed-in contest opens its next screen at once
     * while the list still loads behind it.
     */
    private void getBundle()
    {
        Bundle bundle = getArguments();

        if(bundle != null)
        {
            // The fragment instance survives on the back stack while its view is rebuilt. When the
            // user comes back, selectedContest is already set, so the list is shown instead of
            // jumping forward again.
            if(selectedContest==null)
            {
                // "contestInfo" holds a Pojo_Contest serialized to JSON by Gson, the same key
                // onItemClick uses for the next screen.
                String jsonContest = (String) bundle.get("contestInfo");
                selectedContest = GsonHandler.getGsonParser().fromJson(jsonContest, Pojo_Contest.class);
                onItemClick(selectedContest);
            }
        }
    }

    private void getContests()
    {
        // The shimmer stops in initRecyclerView, and on a status other than "1" or a JSON error,
        // which the user is told of. On a network error it keeps running and the list stays hidden.
        shimmerFrameLayout.startShimmer();

        String url = HandleApiUrl.URL_GET_CONTESTS;

        StringRequest contestlistRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {

                try
                {
                    JSONObject contestsJsonObject = new JSONObject(response);
                    String status  = contestsJsonObject.getString("status");

                    // Only status "1" replaces the list; any other status leaves the earlier
                    // contents in place and stops the shimmer.
                    if(status.equals("1"))
                    {
                        pojoArrayList.clear();

                        // getJSONArray throws JSONException when "data" is missing or is not an
                        // array, and that case lands in the catch below.
                        JSONArray contestArray = contestsJsonObject.getJSONArray("data");

                        if(contestArray != null)
                        {
                            // Each element is turned back into a string and parsed by Gson, so a
                            // data array of three objects yields three entries in the same order.
                            for (int i=0; i<contestArray.length(); i++)
                            {
                                JSONObject contestJsonObject = contestArray.getJSONObject(i);
                                String jsonContest = contestJsonObject.toString();

                                pojoContest = GsonHandler.getGsonParser().fromJson(jsonContest, Pojo_Contest.class);
                                pojoArrayList.add(pojoContest);
                            }

                            // Builds a new layout manager and adapter on every response rather
                            // than notifying an existing adapter.
                            initRecyclerView();
                        }
                    }
                    else
                    {
                        initRecyclerView();
                        Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    initRecyclerView();
                    Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // No retry is made here; the error is only passed to VolleyErrorHandler.
                VolleyErrorHandler volleyErrorHandler = new VolleyErrorHandler(getContext());
                volleyErrorHandler.HandleError(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // The access key is sent as a form field of the POST body, which StringRequest
                // encodes from this map.
                Map<String, String> params = new HashMap<String, String>();

                params.put("accesskey", HandleApiUrl.accessKey);

                return params;
            }
        };

        VolleySingelton volleySingelton = VolleySingelton.getInstance(getContext());
        volleySingelton.addToRequestQueue(contestlistRequest);
    }

    private void initRecyclerView()
    {
        // Swapping the placeholder for the list happens here for all three handled outcomes: a
        // parsed list, another status, or a JSON error.
        shimmerFrameLayout.stopShimmer();

        shimmerFrameLayout.setVisibility(View.GONE);
        rvSubContests.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvSubContests.setLayoutManager(linearLayoutManager);
        rvSubContests.hasFixedSize();

        adapterSubContest = new Adapter_Contests(getContext(), this, pojoArrayList);
        rvSubContests.setAdapter(adapterSubContest);
    }

    private void initViews(View view)
    {
        shimmerFrameLayout = view.findViewById(R.id.fragment_join_contest_select_sub_contest_sf);
        rvSubContests = view.findViewById(R.id.fragment_join_contest_select_sub_contest_rv);
    }

    /**
     * Both branches pass the contest JSON under "contestInfo" and replace the host's container
     * with a back-stack entry, so back on the next screen returns here. Only the target screen and
     * its tag depend on the category: "3" opens the value screen and labels step two "ADD VALUE",
     * and any other id opens the stock screen with "SELECT STOCKS".
     */
    @Override
    public void onItemClick(Pojo_Contest pojoContest)
    {
        VibrationHandler.getInstance(getContext()).vibrate(40);
        String contestJson = GsonHandler.getGsonParser().toJson(pojoContest);
        categoryid = pojoContest.getCategoryid();
        contestName = pojoContest.getContestName();

        // The category id must be non-null, or this comparison throws.
        if(categoryid.equals("3")){
            Fragment fragment = new Join_Contest_select_value();
            Bundle bundle = new Bundle();
            bundle.putString("contestInfo", contestJson);
            fragment.setArguments(bundle);

            Join_Contest_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_join_contest_main_container, fragment, "Join_Contest_ohlc_select_value")
                    .addToBackStack(null).commit();

            // The header is updated right after the commit is scheduled, so it shows the contest
            // name and marks the second bar (index 1) even before the new screen appears.
            Join_Contest_Main.setActionBarText(contestName);
            Join_Contest_Main.changeSecondStepText(categoryid);
            Join_Contest_Main.setStepBarActive(1);
        }
        else{
            Fragment fragment = new Join_Contest_Select_Stock();
            Bundle bundle = new Bundle();
            bundle.putString("contestInfo", contestJson);
            fragment.setArguments(bundle);
        
            Join_Contest_Main.childfragmentManager.beginTransaction().replace(R.id.fragment_join_contest_main_container, fragment, "Join_Contest_Select_Stock")
                    .addToBackStack(null).commit();

            Join_Contest_Main.setActionBarText(contestName);
            Join_Contest_Main.changeSecondStepText(categoryid);
            Join_Contest_Main.setStepBarActive(1);
        }
    }
}
