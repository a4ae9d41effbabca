/*
 * Shows the leaderboard for the user's live contests, with a self-scrolling ticker above it. On
 * view creation it reads the passed contest, then sends Volley POSTs for the ticker and the live
 * contest list. The contest list fills a horizontal name strip, and the selected contest drives
 * the header and a page-one leaderboard request. The selection comes from the arguments, the first
 * contest or a tap, and is held through static methods on Adapter_Contests_Names. Dragging down to
 * the last row fetches further pages into teamList, limited by TOTAL_PAGES and guarded by
 * isLoading and isScrolling. Pull-to-refresh cancels pending page requests and restarts at page
 * one.
 */
package com.application.gameoftrades.Leaderboard;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.MenuMyContest.Adapter_Ticker;
import com.application.gameoftrades.MenuMyContest.POJO_User_Contest;
import com.application.gameoftrades.MenuMyContest.Pojo_Ticker;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the contest-name click callback, so tapping a name in the strip switches the
 * leaderboard shown.
 */
public class Leaderboard_Main extends Fragment implements Adapter_Contests_Names.InterfaceContestName {
    private String TAG = "Leaderboard_Main";
    private SwipeRefreshLayout srlMain;
    private RecyclerView rvTicker, rvLeaderboard, rvContestNames;
    private TextView tvContestName, tvContestDate, tvTotalPrizeMoney, tvTotalTeams;
    private ProgressBar pbContests,pbTeams;
    private LinearLayout llNoContest, llLeaderboard;
    private String userid;
    private String flag;

    /**
     * A page-one response replaces this reference with its parsed team list before the adapter is
     * built on it; later pages append to it and then notify the adapter.
     */
    private List<Pojo_Team> teamList = new ArrayList<>();

    /**
     * Live contests, refilled on each contest response; its indexes match the name strip's
     * positions, which onItemClick relies on.
     */
    private ArrayList<POJO_User_Contest> pojoArrayList = new ArrayList<>();

    /**
     * Supplies subcontestid to every leaderboard request; getParams reads it when Volley sends the
     * request, not when it is queued.
     */
    private POJO_User_Contest selectedUserContest;
    private Adapter_Contests_Names adapterContestsNames;

    private ArrayList<Pojo_Ticker> pojoTickerArrayList;

    private POJO_User_Contest pojo_userContest;
    private POJO_Leaderboard pojo_leaderboard;
    private Adapter_Leaderboard adapterLeaderboard;
    private LinearLayoutManager leaderboardLayoutManger;

    private NumberFormat amountFormat;

    /**
     * These counters are static, so every instance of this fragment shares them; CURRENT_PAGE is
     * the last page asked for.
     */
    private static int CURRENT_PAGE = 1;
    private final static int START_PAGE = 1;
    private static int TOTAL_PAGES;
    private static int currentItems;
    private static int totalItems;
    private static int scrollOutItems;
    /**
     * The tag lets doRefresh cancel only next-page requests, leaving contest, ticker and page-one
     * requests alone.
     */
    private String NEXT_PAGE_REQ_TAG = "loadnextpage";

    /**
     * isScrolling is set only by a user drag and cleared when a load starts, so each further page
     * needs a new drag; isLoading blocks a second page request until the current one ends in any
     * way.
     */
    private Boolean isScrolling = false;
    private Boolean isLoading = false;

    private String contestName, contestDate, totalPrizeMoney, totalTeams;

    // The handler is bound to the creating thread's looper, which here is the main thread.
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard__main, container, false);

        initViews(view);
        initListeners();
        getBundle();
        getTicker();
        getLiveContests();
        return view;
    }

    /**
     * contestInfo holds a POJO_User_Contest as JSON; publishing it to the adapter's static
     * selection lets the strip highlight it. Without arguments, the selection on this instance
     * stays null until contests arrive.
     */
    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String contest_info = (String) bundle.get("contestInfo");
            flag = (String) bundle.get("flag");
            selectedUserContest = GsonHandler.getGsonParser().fromJson(contest_info, POJO_User_Contest.class);
            Adapter_Contests_Names.setSelectedUserContest(selectedUserContest);
        }
    }

    /**
     * Posts accesskey and userid; on status "1" it rebuilds pojoArrayList and calls
     * initContestNames. Any other status only hides the spinner.
     */
    private void getLiveContests() {
        pbContests.setVisibility(View.VISIBLE);

        userid = (String) new SharedPreferenceHandler(getContext()).getProfile().get("userid");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_LIVE_CONTESTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbContests.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        pojoArrayList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // getJSONArray throws instead of returning null, so a missing or non-array
                        // data field lands in the catch after the list has already been cleared.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject contestJsonObject = jsonArray.getJSONObject(i);
                                String jsonString = contestJsonObject.toString();
                                pojo_userContest = GsonHandler.getGsonParser().fromJson(jsonString, POJO_User_Contest.class);
                                pojoArrayList.add(pojo_userContest);
                            }
                        }
                        initContestNames();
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

    /**
     * Posts only accesskey; a status "1" answer replaces the ticker list and starts the scroll
     * loop.
     */
    private void getTicker() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_TICKER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A ticker answer after the view is gone would start a loop that nothing stops.
                if (getView() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null) {
                            pojoTickerArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tickerObject = jsonArray.getJSONObject(i);
                                String jsonString = tickerObject.toString();
                                pojoTickerArrayList.add(GsonHandler.getGsonParser().fromJson(jsonString, Pojo_Ticker.class));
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
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Each ticker response builds a new adapter over the fresh list and restarts the loop.
     */
    private void initTicker() {
        rvTicker.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvTicker.setAdapter(new Adapter_Ticker(getContext(), pojoTickerArrayList));
        startRotating();
    }

    /**
     * At 2 px every 16 ms the ticker moves about 125 px per second.
     */
    public void startRotating() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Reposting for the next frame (16 ms) moves the ticker 2 px a frame. Each call
                // first removes the loop running before, so only one loop moves the ticker.
                rvTicker.scrollBy(2, 0);
                handler.postDelayed(this, 16);
            }
        };
        handler.removeCallbacksAndMessages(null);
        // A zero delay runs the first step on the next pass of the main looper rather than inside
        // this call.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * An empty list shows only the no-contest panel. Otherwise it shows the strip, picks the first
     * contest if none is selected, builds the name adapter, updates the header and requests page
     * one.
     */
    private void initContestNames() {
        if (pojoArrayList.size() == 0) {
            llNoContest.setVisibility(View.VISIBLE);
            llLeaderboard.setVisibility(View.GONE);
            rvContestNames.setVisibility(View.GONE);
        } else {
            llNoContest.setVisibility(View.GONE);
            llLeaderboard.setVisibility(View.VISIBLE);
            rvContestNames.setVisibility(View.VISIBLE);

            if (selectedUserContest == null) {
                selectedUserContest = pojoArrayList.get(0);
                Adapter_Contests_Names.setSelectedUserContest(selectedUserContest);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rvContestNames.setLayoutManager(layoutManager);
            adapterContestsNames = new Adapter_Contests_Names(getContext(), pojoArrayList, this);
            rvContestNames.setAdapter(adapterContestsNames);
            // Snapping to START lines up the first visible name with the strip's start after a
            // fling.
            GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(rvContestNames);
            setSelectedContest();
            getLeaderBoard();
        }

    }

    /**
     * The page counter resets to 1 before the request, and the refresh spinner stops as soon as
     * the request is queued, not when it is answered. On status "1" the response replaces
     * teamList, stores the page count, rebuilds the list view and registers the listeners.
     */
    private void getLeaderBoard() {
        CURRENT_PAGE = START_PAGE;
        userid = (String) new SharedPreferenceHandler(getContext()).getProfile().get("userid");
        srlMain.setRefreshing(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_LEADERBOARD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String dataJson = dataObject.toString();
                        // This empties the list the current adapter was given before the reference
                        // moves to the new page-one list.
                        teamList.clear();
                        pojo_leaderboard = GsonHandler.getGsonParser().fromJson(dataJson, POJO_Leaderboard.class);
                        teamList = pojo_leaderboard.getTeams();
                        // Bounds loadNextPage: for example, totalPages 3 lets pages 2 and 3 be
                        // fetched and stops at 4.
                        TOTAL_PAGES = pojo_leaderboard.getTotalPages();
                        initLeaderBoardRv();
                        initListeners();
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
                params.put("subcontestid", selectedUserContest.getSubcontestid());
                params.put("pageid", CURRENT_PAGE + "");
                return params;
            }
        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void initLeaderBoardRv() {
        CURRENT_PAGE = START_PAGE;
        // checkFetchingNeeded reads this field, so it must point at the manager attached to
        // rvLeaderboard.
        leaderboardLayoutManger = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvLeaderboard.setLayoutManager(leaderboardLayoutManger);
        adapterLeaderboard = new Adapter_Leaderboard(teamList);
        rvLeaderboard.setAdapter(adapterLeaderboard);
    }

    /**
     * Reads the selection back from the adapter's static state, so callers set it there first. It
     * scrolls the strip to that contest and fills the header, showing the prize money as received
     * after a rupee sign.
     */
    private void setSelectedContest() {
        rvContestNames.scrollToPosition(adapterContestsNames.getSelectedContestPosition());
        selectedUserContest = Adapter_Contests_Names.getSelectedUserContest();
        contestName = selectedUserContest.getContestName();
        contestDate = selectedUserContest.getContestStartDate();
        totalPrizeMoney = selectedUserContest.getTotalPrizeMoney();
        totalTeams = selectedUserContest.getTotalTeamCount();

        tvContestName.setText(contestName);
        tvContestDate.setText(contestDate);
        amountFormat = NumberFormat.getInstance();
        amountFormat.setGroupingUsed(true);
        tvTotalPrizeMoney.setText("PRIZE MONEY: " + '\u20B9' + totalPrizeMoney);
        tvTotalTeams.setText("TOTAL TEAMS: " + totalTeams);
    }

    private void initViews(View view) {
        srlMain = view.findViewById(R.id.fragment_leaderboard_main_srl);
        rvTicker = view.findViewById(R.id.fragment_leaderboard_main_rv_ticker);
        rvLeaderboard = view.findViewById(R.id.fragment_leaderboard_main_rv);
        rvContestNames = view.findViewById(R.id.fragment_leaderboard_main_rv_contest_names);
        tvContestName = view.findViewById(R.id.fragment_leaderboard_main_tv_contest_name);
        tvContestDate = view.findViewById(R.id.fragment_leaderboard_main_tv_contest_date);
        tvTotalPrizeMoney = view.findViewById(R.id.fragment_leaderboard_main_tv_total_prize_money);
        tvTotalTeams = view.findViewById(R.id.fragment_leaderboard_main_tv_total_team_count);
        pbContests = view.findViewById(R.id.fragment_leaderboard_main_pb);
        pbTeams = view.findViewById(R.id.fragment_leaderboard_teams_pb);
        llNoContest = view.findViewById(R.id.fragment_leaderboard_main_ll_no_contest);
        llLeaderboard = view.findViewById(R.id.fragment_leaderboard_main_ll_leaderboard);
    }

    private void initListeners() {
        // Scrolling up never triggers a fetch; only a downward move (dy > 0) checks for the end of
        // the list.
        srlMain.setOnRefreshListener(() -> doRefresh());
        rvLeaderboard.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    checkFetchingNeeded();
                }
            }
        });

    }

    /**
     * Example: 10 rows attached, first visible position 40 and 50 items in all gives 10 + 40 ==
     * 50, so the next page loads. The test is equality, so it fires only when the last item is in
     * view.
     */
    private void checkFetchingNeeded() {
        currentItems = leaderboardLayoutManger.getChildCount();
        totalItems = leaderboardLayoutManger.getItemCount();
        scrollOutItems = leaderboardLayoutManger.findFirstVisibleItemPosition();

        if (!isLoading && isScrolling) {
            if ((currentItems + scrollOutItems) == totalItems) {
                // findFirstVisibleItemPosition returns -1 when no row is shown, so a load starts
                // only once a real position exists.
                if (scrollOutItems>=0) {
                    isScrolling = false;
                    isLoading = true;
                    loadNextPage();
                }
            }
        }
    }

    /**
     * The counter goes up before the bound check. Past the last page no request is sent and only
     * isLoading is cleared, so with TOTAL_PAGES 3 the counter moves to 4, then 5, and so on.
     */
    private void loadNextPage() {
        CURRENT_PAGE++;
        if (CURRENT_PAGE <= TOTAL_PAGES) {
            pbTeams.setVisibility(View.VISIBLE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_LEADERBOARD, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("1")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String dataJson = dataObject.toString();

                            pojo_leaderboard = GsonHandler.getGsonParser().fromJson(dataJson, POJO_Leaderboard.class);
                            // Each team from this page is appended to teamList, then the whole set
                            // is redrawn.
                            for (int i = 0; i < pojo_leaderboard.getTeams().size(); i++) {
                                teamList.add(pojo_leaderboard.getTeams().get(i));
                            }
                            isLoading = false;
                            adapterLeaderboard.notifyDataSetChanged();
                            pbTeams.setVisibility(View.GONE);
                        } else {
                            // The page is asked for again on the next drag.
                            CURRENT_PAGE--;
                            isLoading = false;
                            pbTeams.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CURRENT_PAGE--;
                        isLoading = false;
                        pbTeams.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure also rolls the counter back, so the next drag asks for the
                    // same page again.
                    CURRENT_PAGE--;
                    isLoading = false;
                    pbTeams.setVisibility(View.GONE);
                    new VolleyErrorHandler(getContext()).HandleError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("accesskey", HandleApiUrl.accessKey);
                    params.put("userid", userid);
                    params.put("subcontestid", selectedUserContest.getSubcontestid());
                    params.put("pageid", CURRENT_PAGE + "");
                    return params;
                }
            };
            stringRequest.setTag(NEXT_PAGE_REQ_TAG);
            VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
        } else {
            isLoading = false;
        }
    }


    /**
     * Refreshes only while the leaderboard panel is visible; in the no-contest state it just stops
     * the spinner. Cancelling tagged requests first keeps a late page from being appended to the
     * reloaded list.
     */
    private void doRefresh() {
        if (llLeaderboard.getVisibility() == View.VISIBLE) {
            VolleySingelton.getInstance(getContext()).getRequestQueue().cancelAll(NEXT_PAGE_REQ_TAG);
            // A cancelled page is never answered, so its load ends here.
            isLoading = false;
            pbTeams.setVisibility(View.GONE);
            CURRENT_PAGE = START_PAGE;
            // The adapter exists only once the first leaderboard response has arrived.
            if (adapterLeaderboard != null) {
                // Clears the adapter's own list in place, so the old rows disappear while page one
                // loads.
                adapterLeaderboard.getTeams().clear();
                adapterLeaderboard.notifyDataSetChanged();
            }
            getLeaderBoard();
        } else {
            srlMain.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(int position) {
        VibrationHandler.getInstance(getContext()).vibrate(40);
        Adapter_Contests_Names.setSelectedUserContest(pojoArrayList.get(position));
        adapterContestsNames.notifyDataSetChanged();
        setSelectedContest();
        getLeaderBoard();
    }
}
