/*
 * Shows the ranked teams of a finished contest and loads them page by page. onCreateView reads the
 * contest JSON and flag from the fragment arguments and the user id from shared preferences, fills
 * the header, then posts page 1; a successful reply replaces teamList, sets TOTAL_PAGES and builds
 * a fresh adapter. Downward drags that reach the last row call checkFetchingNeeded, whose
 * isScrolling and isLoading flags let one loadNextPage request run at a time. Each success appends
 * its teams and notifies the adapter, each failure steps CURRENT_PAGE back, and the static paging
 * counters are shared by all instances.
 */
package com.application.gameoftrades.MenuMyContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.Leaderboard.Adapter_Leaderboard;
import com.application.gameoftrades.Leaderboard.POJO_Leaderboard;
import com.application.gameoftrades.Leaderboard.Pojo_Team;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Completed_Contest_Leaderboard extends Fragment implements View.OnClickListener {
    private String TAG = "Completed_Contest_Leaderboard";

    private ImageButton ibBack;
    private RecyclerView rvLeaderboard;
    private TextView tvContestName, tvContestDate, tvTotalPrizeMoney, tvTotalTeams;
    private ProgressBar pbMain;

    //Variables
    private POJO_Leaderboard pojoLeaderboard;
    private POJO_User_Contest pojo_userContest;
    /**
     * Rows of the leaderboard: the first page's teams replace this list, then each later page is
     * appended to it.
     */
    private List<Pojo_Team> teamList = new ArrayList<>();
    private LinearLayoutManager leaderboardLayoutManger;
    private Adapter_Leaderboard adapterLeaderboard;
    private String flag, userid, subcontestid, contestName, contestDate, totalPrizeMoney, totalTeams;
    /**
     * These are static, so their values outlive an instance; getLeaderboard resets CURRENT_PAGE to
     * START_PAGE before each first-page request.
     */
    private static int TOTAL_PAGES, CURRENT_PAGE = 1, START_PAGE = 1;
    private static int currentItems, totalItems, scrollOutItems;
    /**
     * A finger drag sets isScrolling and starting a fetch clears it; isLoading blocks a second
     * next-page request until the current one ends.
     */
    private Boolean isScrolling = false, isLoading = false;

    //  Network Request Tag
    private String NEXT_PAGE_REQ_TAG = "loadnextpage";

    public Completed_Contest_Leaderboard() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_completed__contest__leaderboard, container, false);

        // Views must exist before listeners attach, and getContestInfo must run before
        // setContestInfo and getLeaderboard, which read the fields it sets, userid and
        // subcontestid included.
        initViews(v);
        initListeners();

        getContestInfo();
        setContestInfo();
        getLeaderboard();

        return v;
    }

    private void getLeaderboard() {
        // Always restarts from page 1, dropping any page count left by an earlier instance.
        CURRENT_PAGE = START_PAGE;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_LEADERBOARD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String jsonString = "";
                    // Only a status of "1" is acted on; any other status leaves the list and
                    // adapter as they were, and malformed JSON only prints a stack trace.
                    if (jsonObject.getString("status").equals("1")) {
                        jsonString = jsonObject.getJSONObject("data").toString();

                        teamList.clear();

                        pojoLeaderboard = GsonHandler.getGsonParser().fromJson(jsonString, POJO_Leaderboard.class);
                        // teamList is pointed at the parsed page's list, so the clear above only
                        // empties the previous list object.
                        teamList = pojoLeaderboard.getTeams();
                        TOTAL_PAGES = pojoLeaderboard.getTotalPages();

                        // The adapter is rebuilt around the new teamList, which loadNextPage later
                        // appends to.
                        initLeaderBoardRv();
                        initListeners();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new VolleyErrorHandler(getContext()).HandleError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                params.put("subcontestid", subcontestid);
                // Volley calls getParams when it sends the request, so pageid is whatever
                // CURRENT_PAGE holds at that moment, which is 1 here.
                params.put("pageid", "" + CURRENT_PAGE);

                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void initLeaderBoardRv() {
        CURRENT_PAGE = START_PAGE;
        leaderboardLayoutManger = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvLeaderboard.setLayoutManager(leaderboardLayoutManger);

        adapterLeaderboard = new Adapter_Leaderboard(teamList);
        rvLeaderboard.setAdapter(adapterLeaderboard);
    }

    private void setContestInfo() {
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(true);
        tvContestName.setText(contestName);
        tvContestDate.setText(contestDate);

        tvTotalPrizeMoney.setText("PRIZE MONEY:\u20b9" + totalPrizeMoney);
        tvTotalTeams.setText("TOTAL TEAMS: " + totalTeams);
    }

    private void getContestInfo() {
        //Getting contest info from respective fragment
        Bundle bundle = getArguments();
        // The caller must pass arguments holding "contestInfo", the contest as JSON, and "flag";
        // without a bundle getArguments returns null and this line throws.
        String jsonContest = (String) bundle.get("contestInfo");
        flag = (String) bundle.get("flag");

        pojo_userContest = GsonHandler.getGsonParser().fromJson(jsonContest, POJO_User_Contest.class);

        subcontestid = pojo_userContest.getSubcontestid();
        contestName = pojo_userContest.getContestName();
        contestDate = pojo_userContest.getContestStartDate();
        totalPrizeMoney = pojo_userContest.getTotalPrizeMoney();
        totalTeams = pojo_userContest.getTotalTeamCount();

        //Getting User id from shared preferences
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        // userid is the only value read from the stored profile map, and every leaderboard request
        // sends it.
        userid = (String) sharedPreferenceHandler.getProfile().get("userid");
    }

    private void initListeners() {
        ibBack.setOnClickListener(this);

        rvLeaderboard.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // AbsListView's SCROLL_STATE_TOUCH_SCROLL and RecyclerView's SCROLL_STATE_DRAGGING
                // share the value 1, so this fires when the user starts dragging; flings and
                // settling do not set the flag.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls, where dy is positive, can bring the end of the list into
                // view, so only they check for a fetch.
                if (dy > 0) {
                    checkFetchingNeeded();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        VibrationHandler vibrationHandler = VibrationHandler.getInstance(getContext());
        // Every click gets haptic feedback before it is dispatched by view id.
        vibrationHandler.vibrate(40);

        switch (v.getId()) {
            case R.id.fragment_completed_contest_leaderboard_ib_back:
                // Returns to the previous screen through MainActivity's static fragment manager.
                MainActivity.fragmentManager.popBackStack();
                break;
        }
    }

    private void checkFetchingNeeded() {
        currentItems = leaderboardLayoutManger.getChildCount();
        totalItems = leaderboardLayoutManger.getItemCount();
        scrollOutItems = leaderboardLayoutManger.findFirstVisibleItemPosition();

        if ((!isLoading) && (isScrolling)) {
            // The last row is visible when visible children plus the first visible position equal
            // the item count: 8 children from position 42 of 50 gives 50, so the next page loads.
            // The second test excludes -1, the position reported when no item is laid out.
            if ((currentItems + scrollOutItems) == totalItems && scrollOutItems >= 0) {
                // Clearing isScrolling means another load needs a new drag, and setting isLoading
                // holds off further calls until loadNextPage clears it.
                isScrolling = false;
                isLoading = true;

                loadNextPage();
            }
        }
    }

    private void loadNextPage() {
        // The counter is pre-incremented, so with CURRENT_PAGE 1 and TOTAL_PAGES 3 this asks for
        // page 2; past the last page no request is sent, the counter stays raised, and only
        // isLoading is cleared.
        if (++CURRENT_PAGE <= TOTAL_PAGES) {
            pbMain.setVisibility(View.VISIBLE);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_LEADERBOARD, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String jsonString = "";
                        if (jsonObject.getString("status").equals("1")) {
                            jsonString = jsonObject.getJSONObject("data").toString();
                            pojoLeaderboard = GsonHandler.getGsonParser().fromJson(jsonString, POJO_Leaderboard.class);

                            // New teams go after the existing ones, so earlier pages keep their
                            // positions.
                            for (int i = 0; i < pojoLeaderboard.getTeams().size(); i++) {
                                teamList.add(pojoLeaderboard.getTeams().get(i));
                            }
                            isLoading = false;

                            // isLoading is cleared before this full refresh, so the next drag to
                            // the end can fetch again.
                            adapterLeaderboard.notifyDataSetChanged();
                            pbMain.setVisibility(View.GONE);
                        } else {
                            // The page is asked for again on the next drag.
                            CURRENT_PAGE--;
                            isLoading = false;
                            pbMain.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error, like a bad status or a network error, undoes the
                        // increment so the same page is requested again.
                        CURRENT_PAGE--;
                        isLoading = false;
                        pbMain.setVisibility(View.GONE);
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The spinner is hidden and the page count undone before the error is
                            // shown, so a failed page never stops later loading.
                            CURRENT_PAGE--;
                            isLoading = false;
                            pbMain.setVisibility(View.GONE);
                            new VolleyErrorHandler(getContext()).HandleError(error);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("accesskey", HandleApiUrl.accessKey);
                    params.put("userid", userid);
                    params.put("subcontestid", subcontestid);
                    params.put("pageid", "" + CURRENT_PAGE);

                    return params;
                }
            };

            stringRequest.setTag(NEXT_PAGE_REQ_TAG);
            VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
        } else {
            // Nothing is left to fetch; the flag is released so later scroll checks still run.
            isLoading = false;
        }
    }

    private void initViews(View v) {
        ibBack = v.findViewById(R.id.fragment_completed_contest_leaderboard_ib_back);
        rvLeaderboard = v.findViewById(R.id.fragment_completed_contest_leaderboard_rv);
        tvContestName = v.findViewById(R.id.fragment_completed_contest_leaderboard_tv_contest_name);
        tvContestDate = v.findViewById(R.id.fragment_completed_contest_leaderboard_tv_contest_date);
        tvTotalPrizeMoney = v.findViewById(R.id.fragment_completed_contest_leaderboard_tv_total_prize_money);
        tvTotalTeams = v.findViewById(R.id.fragment_completed_contest_leaderboard_tv_total_team_count);
        pbMain = v.findViewById(R.id.fragment_completed_contest_leaderboard_pb);
    }
}
