/*
 * Lets the user change which stocks make up an existing contest team. It reads the contest and the
 * team from its arguments, fetches the company list for the contest's index with a Volley POST,
 * and marks the stocks already in the team as checked. It shows them in a RecyclerView with a
 * running count and point total. A tap is accepted only if it keeps the team within the contest's
 * top count and the 100-point cap, and a preview mode shows just the chosen stocks and locks the
 * selection. Saving needs the full stock count and then replaces this screen, in the parent's
 * container, with the leader-stock screen, passing the chosen stocks as JSON.
 */
package com.application.gameoftrades.MenuMyContest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Adapter_Stocks_List;
import com.application.gameoftrades.JoinContest.Pojo_Contest;
import com.application.gameoftrades.JoinContest.Pojo_Script;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Contest_Update_Script_Team_Select_Stock extends Fragment implements View.OnClickListener, Adapter_Stocks_List.InterfaceStockList {

    private static String TAG = "My_Contest_Update_Script_Team_Select_Stock";

    private String contestName;
    private String categoryid;
    private String contestStartDate;
    private String contestEndDate;
    private String minStakeAmt;
    private String parentContest;
    private String subcontestid;
    private String topCount;
    private String indexName;
    private String contestSource;
    private String maxParticipants;
    private String maxTeams;
    /**
     * Parsed from topCount in setContestInfo. Taps never add a pick beyond this number, and saving
     * needs at least this many checked stocks.
     */
    private int MAX_STOCK_SELECTED;
    /**
     * Cap on the sum of the chosen stocks' gainers or losers points. A pick that would push the
     * sum above 100.0 is refused, while reaching exactly 100.0 is allowed.
     */
    private float MAX_TOTAL_POINTS = (float) 100.00;

    /**
     * Points of the stock being tapped, kept as the raw string from the script object and parsed
     * to float only for the limit check.
     */
    private String tempStockPoints;

    private Animation animShake;

    private Pojo_Contest pojoContest;
    private POJO_User_Contest pojo_userContest;
    private POJO_User_Script_Team pojo_user_script_team;

    private RecyclerView rvStocks;
    private Adapter_Stocks_List adapterStocksList;
    private Pojo_Script pojoScripts;
    private CheckBox cbStock;
    private TableRow trStock;
    private TextView tvSave;
    private TextView tvMaxStockSelected;
    private TextView tvStockSelected;
    private TextView tvTotalPoints;
    private TextView tvBack;
    private TextView tvPreview;

    private TextView tvStockNameHeader;
    private TextView tvStockPointsHeader;

    /**
     * Direction flags for the two header sorts. Both start true, so the first tap on a header
     * sorts that column descending.
     */
    private Boolean isPointsAsc = true;
    private Boolean isNameASC = true;

    private ArrayList<Pojo_Script> pojoArrayList = new ArrayList<>();
    /**
     * Rebuilt from scratch by showPreview and jumpToLeaderStockSelection each time. It holds only
     * the checked entries of pojoArrayList, in list order.
     */
    private ArrayList<Pojo_Script> checkPojoArrayList = new ArrayList<>();
    /**
     * Script ids of the team as it was before editing. Each fetched company is matched against
     * them so those rows start out checked.
     */
    private ArrayList<String> previousScriptList = new ArrayList<>();

    private TextView tvContestSource;

    private Drawable icSortUp;
    private Drawable icSortDown;
    /**
     * Both formats pad to two integer digits: 7.5 points shows as 07.5 and 100 as 100.0, and a
     * count of 5 shows as 05.
     */
    private DecimalFormat dfTotalPoints = new DecimalFormat("00.0");
    private DecimalFormat dfStockLimit = new DecimalFormat("00");


    public My_Contest_Update_Script_Team_Select_Stock() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my__contest__update__script__team__select__stock, container, false);

        initViews(view);

        initAnimation();

        initListeners();

        getContestInfo(); //get the contest info from the bundle

        setContestInfo(); //set the contest details

        // Runs last because the request parameters read indexName and the response handler uses
        // pojoContest and previousScriptList, all filled by getContestInfo. The list stays empty
        // until the response arrives.
        getCompaniesList();


        return view;
    }

    @Override
    public void onClick(View view) {
        VibrationHandler.getInstance(getContext()).vibrate(40);
        switch (view.getId()) {
            case R.id.fragment_my_contest_update_script_team_ib_back:
                MainActivity.fragmentManager.popBackStack();
                break;

            case R.id.fragment_my_contest_update_script_team_select_stock_tv_preview:
                showPreview();
                break;

            case R.id.fragment_my_contest_update_script_team_select_stock_tv_back:
                removePreview();
                break;

            case R.id.fragment_my_contest_update_script_team_select_stock_tv_save:
                // Saving needs at least MAX_STOCK_SELECTED checked stocks. With fewer, the tap is
                // ignored without any message.
                if (checkFinalStockCount()) {
                    jumpToLeaderStockSelection();
                } else {
                    return;
                }

                break;

            case R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_name_header:
                sortByName();
                break;

            case R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_points_header:
                sortByPoints();
                break;


        }
    }

    /**
     * Posts the access key and the contest's index name to the companies endpoint. On a status of
     * "1" it rebuilds pojoArrayList from the returned data array. Any other status leaves the list
     * and screen unchanged, and a malformed body is only printed to the log.
     */
    private void getCompaniesList() {

        String url = HandleApiUrl.URL_GET_COMPANIES_LIST;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        pojoArrayList.clear();
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                String scriptInfo = data.getJSONObject(i).toString();
                                pojoScripts = GsonHandler.getGsonParser().fromJson(scriptInfo, Pojo_Script.class); // creating a object of the script info
                                // A company that was in the team before editing starts checked, so
                                // the counts and limits include it from the first draw.
                                if (previousScriptList.contains(pojoScripts.getScriptid())) {
                                    pojoScripts.setChecked(true);
                                } else {
                                    pojoScripts.setChecked(false);
                                }
                                pojoScripts.setPojoContest(pojoContest);
                                pojoArrayList.add(pojoScripts);
                            }
                            // A new adapter is built on every successful response, showing
                            // pojoArrayList in the order the server returned it.
                            initRecyclerView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler volleyErrorHandler = new VolleyErrorHandler(getContext());
                // Failures go to the shared Volley error handler, and pojoArrayList is left as it
                // was.
                volleyErrorHandler.HandleError(error);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("index_name", indexName);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }


    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvStocks.setLayoutManager(linearLayoutManager);
        rvStocks.hasFixedSize();
        adapterStocksList = new Adapter_Stocks_List(getContext(), this, pojoArrayList);
        rvStocks.setAdapter(adapterStocksList);
        // Refreshes the counters right away so previously chosen stocks show in the count and
        // total before any tap.
        updateStockAndTotalPoints();
    }

    private void setContestInfo() {
        tvContestSource.setText(contestSource);
        // topCount must be a whole-number string, or NumberFormatException is thrown while the
        // view is created. A limit of 5 shows as /05.
        MAX_STOCK_SELECTED = Integer.parseInt(topCount);
        tvMaxStockSelected.setText("/" + dfStockLimit.format(MAX_STOCK_SELECTED));
    }

    private void getContestInfo() {
        Bundle bundle = getArguments();
        String json_contest_string = (String) bundle.get("contestInfo");
        String json_scripts_string = (String) bundle.get("scriptsInfo");
        pojoContest = GsonHandler.getGsonParser().fromJson(json_contest_string, Pojo_Contest.class);
        pojo_userContest = GsonHandler.getGsonParser().fromJson(json_contest_string, POJO_User_Contest.class);
        pojo_user_script_team = GsonHandler.getGsonParser().fromJson(json_scripts_string, POJO_User_Script_Team.class);
        categoryid = pojoContest.getCategoryid();
        subcontestid = pojoContest.getSubcontestid();
        contestName = pojoContest.getContestName();
        contestStartDate = pojoContest.getContestStartDate();
        contestEndDate = pojoContest.getContestEndDate();
        minStakeAmt = pojoContest.getMinStakeAmt();
        parentContest = pojoContest.getParentContest();
        topCount = pojoContest.getTopCount();
        indexName = pojoContest.getIndexName();
        contestSource = pojoContest.getContestSource();
        maxParticipants = pojoContest.getMaxParticipants();
        maxTeams = pojoContest.getMaxTeams();
        // Collects the ids of the team's current scripts for getCompaniesList to pre-check rows.
        // This must run before the request is sent.
        for (int i = 0; i < pojo_user_script_team.getPojoScripts().size(); i++) {
            previousScriptList.add(pojo_user_script_team.getPojoScripts().get(i).getScriptId());
        }
    }

    private void initListeners() {
        tvSave.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tvStockNameHeader.setOnClickListener(this);
        tvStockPointsHeader.setOnClickListener(this);
    }

    private void initViews(View view) {
        tvContestSource = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_contest_source);
        rvStocks = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_rv);
        tvBack = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_back);
        tvSave = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_save);
        tvPreview = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_preview);

        tvMaxStockSelected = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_max_stock_selected);
        tvStockSelected = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_selected);
        tvTotalPoints = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_total_points);

        tvStockNameHeader = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_name_header);
        tvStockPointsHeader = view.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_points_header);

        icSortUp = getResources().getDrawable(R.drawable.ic_sort_up);
        icSortDown = getResources().getDrawable(R.drawable.ic_sort_down);
    }

    private void jumpToLeaderStockSelection() {
        // Only checked stocks are forwarded, in the current order of pojoArrayList.
        checkPojoArrayList.clear();
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                checkPojoArrayList.add(pojoArrayList.get(i));
            }
        }
        Fragment myFragment = new My_Contest_Update_Team_Select_Leaderstock();
        Bundle bundle = new Bundle();
        // The leader screen receives the contest, the unchanged team object and the new selection
        // under the keys contestInfo, teamInfo and stocksInfo.
        String json_contest_info = GsonHandler.getGsonParser().toJson(pojoContest);
        String json_team_info = GsonHandler.getGsonParser().toJson(pojo_user_script_team);
        String json_stocks_info = GsonHandler.getGsonParser().toJson(checkPojoArrayList);
        bundle.putString("contestInfo", json_contest_info);
        bundle.putString("stocksInfo", json_stocks_info);
        bundle.putString("teamInfo", json_team_info);
        myFragment.setArguments(bundle);
        // Replaces this screen inside the parent's container through the parent's static child
        // manager, and adds the change to the child back stack so popping returns here. The
        // parent's view must still exist, because that field is null otherwise.
        My_Contest_Update_Script_Team.childfragmentManager.beginTransaction().replace(R.id.fragment_my_contest_update_script_team_fl_container, myFragment, "My_Contest_Update_Team_Select_Leaderstock").addToBackStack(null).commit();
    }

    private void initAnimation() {
        animShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
    }

    /**
     * Handles a tap on a stock row, where i is the row's position in the list the adapter passes,
     * which may be the preview list. Deselecting always succeeds and restores the row's striped
     * background. Selecting is allowed only when both the stock count and the points cap permit
     * it.
     */
    @Override
    public void onItemClick(int i, View view, ArrayList<Pojo_Script> pojoArrayList) {
        trStock = view.findViewById(R.id.component_join_contest_stock_list_tr);
        cbStock = view.findViewById(R.id.component_join_contest_stock_list_cb);
        // tvBack is visible only while the preview is shown, so its visibility serves as the
        // preview-mode flag.
        if (tvBack.getVisibility() == View.VISIBLE) {
            // selection cannot be changed while in preview mode
            view.startAnimation(animShake);
            // Every row in the preview is a checked stock, so the box is set back to checked
            // whatever the tap did to it.
            cbStock.setChecked(true);
        } else {
            if (pojoArrayList.get(i).getChecked()) {
                // Restores the alternating stripe by position: even rows light grey, odd rows
                // grey.
                if (i % 2 == 0) {
                    trStock.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
                } else {
                    trStock.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                }
                cbStock.setChecked(false);
                pojoArrayList.get(i).setChecked(false);
                updateStockAndTotalPoints();
            } else {
                //checking the number of stocks selected with max number allowed for a team and will excecute if the first check ispassed
                if (categoryid.equals("1")) {
                    // Points for the new pick are read from the fragment's full list at position
                    // i, while the checked flag is changed on the list passed in. Category "1"
                    // uses gainers points, and any other category uses losers points.
                    tempStockPoints = this.pojoArrayList.get(i).getGainersPoints();
                } else {
                    tempStockPoints = this.pojoArrayList.get(i).getLoosersPoints();
                }
                // The non-short-circuit | runs both checks every time, so the points toast can
                // appear even when the stock limit alone would refuse the pick. For example, with
                // 4 of 5 stocks picked totalling 92.5 and a new stock worth 8.0, the count check
                // passes but 100.5 exceeds 100.0, so the pick is refused.
                if (!checkStockLimit() | !checkTotalPointsLimit(Float.parseFloat(tempStockPoints))) {
                    VibrationHandler.getInstance(getContext()).vibrate(40);
                    view.startAnimation(animShake);
                    cbStock.setChecked(false);
                } else {
                    // An accepted pick turns the row light green.
                    trStock.setBackgroundColor(getResources().getColor(R.color.colorLightGreen));
                    cbStock.setChecked(true);
                    pojoArrayList.get(i).setChecked(true);
                    updateStockAndTotalPoints();
                }
            }
        }
    }


    /**
     * Leaves preview mode: the adapter gets the full list again and the Preview button returns,
     * which also unlocks the selection in onItemClick.
     */
    private void removePreview() {
        adapterStocksList.filteredList(pojoArrayList);
        tvBack.setVisibility(View.GONE);
        tvPreview.setVisibility(View.VISIBLE);

    }

    private void showPreview() {
        checkPojoArrayList.clear();
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                checkPojoArrayList.add(pojoArrayList.get(i));
            }
        }
        // An empty selection keeps the full list and stays out of preview mode.
        if (checkPojoArrayList.size() < 1) {
            Toast.makeText(getContext(), "Please Select at least one stock to preview ", Toast.LENGTH_SHORT).show();
        } else {
            tvBack.setVisibility(View.VISIBLE);
            tvPreview.setVisibility(View.GONE);
            // Only checked stocks are shown. tvBack becoming visible locks the selection until
            // removePreview runs.
            adapterStocksList.filteredList(checkPojoArrayList);
        }
    }

    private void sortByPoints() {
        // Nothing to sort until the companies list has arrived.
        if (adapterStocksList == null) return;
        // Clears the name header's arrow so only the active sort column shows an indicator.
        tvStockNameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The flag flips before sorting, so taps alternate descending, ascending, descending, and
        // the arrow icon matches the order just applied.
        if (isPointsAsc) {
            isPointsAsc = false;
            tvStockPointsHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortDown, null);
            adapterStocksList.sortPointsByDsc();
        } else {
            isPointsAsc = true;
            tvStockPointsHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortUp, null);
            adapterStocksList.sortPointsByAsc();
        }


    }

    private void sortByName() {
        if (adapterStocksList == null) return;
        tvStockPointsHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Same toggle as sortByPoints but with its own flag, so switching columns does not reset
        // the other column's next direction.
        if (isNameASC) {
            isNameASC = false;
            tvStockNameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortDown, null);
            adapterStocksList.sortNameByDesc();
        } else {
            isNameASC = true;
            tvStockNameHeader.setCompoundDrawablesWithIntrinsicBounds(null, null, icSortUp, null);
            adapterStocksList.sortNameByAsc();
        }
    }


    /**
     * Recounts everything from the fragment's full list on each call, so the result is right after
     * any mix of taps and a fresh fetch. For example, in category 1 with two checked stocks worth
     * 12.5 and 20, the count shows 02 and the total shows 32.5.
     */
    private void updateStockAndTotalPoints() {
        int stockcount = 0;
        float totalPoints = 0;
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                stockcount++;
            }
        }

        if (categoryid.equals("1")) {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalPoints = totalPoints + Float.parseFloat(pojoArrayList.get(i).getGainersPoints());
                }
            }
        } else {
            for (int i = 0; i < pojoArrayList.size(); i++) {
                if (pojoArrayList.get(i).getChecked()) {
                    totalPoints = totalPoints + Float.parseFloat(pojoArrayList.get(i).getLoosersPoints());
                }
            }
        }
        tvStockSelected.setText("" + dfStockLimit.format(stockcount));
        tvTotalPoints.setText("" + dfTotalPoints.format(totalPoints));
    }

    /**
     * Returns whether one more pick fits by counting the checked stocks and adding one for the
     * stock being tapped. With a limit of 5, 4 checked gives 5 and passes, while 5 checked gives 6
     * and fails.
     */
    private boolean checkStockLimit() {
        int selectedStocksCount = 0;
        //count for the number of  stocks selected
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                selectedStocksCount++;
            }
        }
        //adding 1 to account for the stock which if going to be checked now
        selectedStocksCount++;

        //comparing the count with the max stocks allowed for a team in a contest
        if (selectedStocksCount <= (MAX_STOCK_SELECTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the points of every checked stock, chosen by the contest's category, to the new stock's
     * points. It refuses with a toast when the sum is above MAX_TOTAL_POINTS, and the caller
     * handles the shake and vibration.
     */
    private boolean checkTotalPointsLimit(float newStockPoints) {
        if (categoryid.equals("1")) {
            for (int x = 0; x < pojoArrayList.size(); x++) {
                if (pojoArrayList.get(x).getChecked()) {
                    newStockPoints = newStockPoints + Float.parseFloat(pojoArrayList.get(x).getGainersPoints());
                }
            }
        } else {
            for (int x = 0; x < pojoArrayList.size(); x++) {
                if (pojoArrayList.get(x).getChecked()) {
                    newStockPoints = newStockPoints + Float.parseFloat(pojoArrayList.get(x).getLoosersPoints());
                }
            }
        }
        if (newStockPoints > MAX_TOTAL_POINTS) {
            Toast.makeText(getContext(), "Maximum Points limit reached.", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * Save gate that returns true once the checked count reaches MAX_STOCK_SELECTED. With a limit
     * of 5, 5 checked passes and 4 fails, and any count above the limit also passes.
     */
    private boolean checkFinalStockCount() {
        int selectedStocksCount = 0;
        //count for the number of  stocks selected
        for (int i = 0; i < pojoArrayList.size(); i++) {
            if (pojoArrayList.get(i).getChecked()) {
                selectedStocksCount++;
            }
        }

        //comparing the count with the stocks required for a team in a contest
        if (selectedStocksCount >= (MAX_STOCK_SELECTED)) {
            return true;
        } else {
            return false;
        }
    }
}
