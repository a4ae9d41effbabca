/*
 * Shows the user's completed contests for one date at a time. On view creation it reads the user
 * id from the stored profile and asks the server for the dates that have completed contests. The
 * last date in that list becomes the selected date, the date dialog is limited to those dates, and
 * a second request loads that date's contests into the list. Picking another date in the dialog
 * sets selectedDate and repeats the second request. Tapping a row opens the teams screen, and the
 * leaderboard button opens the completed leaderboard; each gets the contest as JSON plus the flag
 * "completed".
 */
package com.application.gameoftrades.MenuMyContest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the row and leaderboard-button listener for its adapter, as the click listener of the
 * date label and as the callback of the date dialog.
 */
public class My_Contest_Completed extends Fragment implements Adapter_Completed_Contests.ItemViewClickListener, Adapter_Completed_Contests.ViewButtonListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    //Class Tag
    private static String TAG = My_Contest_Completed.class.getSimpleName();

    //Views
    private RecyclerView rvCompleted;
    private ShimmerFrameLayout shimmerFrameLayout;
    private TextView tvDate;
    private ProgressBar pbDate;

    //Instance Fields
    private POJO_User_Contest pojo_userContest;
    /**
     * Backing list shared with the adapter. It is cleared and refilled on each successful contest
     * response for the selected date.
     */
    private ArrayList<POJO_User_Contest> pojoArrayList = new ArrayList<>();
    private Adapter_Completed_Contests adapter_completed_contests;
    private SimpleDateFormat sdf;
    private Calendar calendar;
    /**
     * Dates from the server as yyyy-MM-dd strings. They are appended by getDates, and while the
     * list is empty onClick ignores taps on the date label.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * selectedDate is sent as the date parameter of the contest request. It comes from the last
     * server date or from the dialog.
     */
    private String userid, selectedDate;
    /**
     * Built only in setCalender, which runs after the dates response, so the dialog does not exist
     * before that answer arrives.
     */
    private DatePickerDialog dpd;
    /**
     * Pads each part to at least two digits, so month index 2 and day 7 become 03 and 07.
     */
    DecimalFormat countFormat = new DecimalFormat("00");


    public My_Contest_Completed() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my__contest__completed, container, false);

        // Views must be bound before listeners and before getDates, because its callback writes to
        // tvDate, pbDate and the list.
        initViews(view);
        initListeners();
        getDates();

        return view;
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            //Date clicked
            case R.id.fragment_my_contest_completed_tv_date:
                // Taps are ignored until at least one date has arrived; with no dates the label
                // shows the no-contest text instead.
                if(dateList.size()==0) return;
                showDatePicker();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {

        //Vibrate
        VibrationHandler.getInstance(getContext()).vibrate(40);

        //Move to My Teams Fragment
        Fragment myTeamsFragment = new My_Teams_Main_Fragment();
        Bundle bundle = new Bundle();
        // The whole contest object travels as a JSON string under contestInfo. Position indexes
        // pojoArrayList, the same list the adapter shows.
        bundle.putString("contestInfo",GsonHandler.getGsonParser().toJson(pojoArrayList.get(position)));
        bundle.putString("flag","completed");
        myTeamsFragment.setArguments(bundle);

        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, myTeamsFragment, null).addToBackStack(null).commit();

    }

    /**
     * Unlike the row click, the adapter passes the contest object itself, so no index lookup is
     * needed.
     */
    @Override
    public void onViewLeaderboardClick(POJO_User_Contest userContest) {

        //Vibrate
        VibrationHandler.getInstance(getContext()).vibrate(40);

        //Move to Leaderboard Fragment
        Fragment leaderboard = new Completed_Contest_Leaderboard();
        Bundle bundle = new Bundle();
        bundle.putString("contestInfo",GsonHandler.getGsonParser().toJson(userContest));
        bundle.putString("flag","completed");
        leaderboard.setArguments(bundle);

        MainActivity.fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, leaderboard, null).addToBackStack(null).commit();

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence the +1: month index 0 and day 5 give the parts 01 and
        // 05, matching the server's yyyy-MM-dd form.
        String date = countFormat.format(year)+"-"+countFormat.format(monthOfYear+1)+"-"+countFormat.format(dayOfMonth);

        selectedDate = countFormat.format(year)+"-"+countFormat.format(monthOfYear+1)+"-"+countFormat.format(dayOfMonth);
        tvDate.setText(date);
        // Reloads the list for the newly picked date.
        getCompletedContests();
    }

    private void showDatePicker(){
        dpd.show(getFragmentManager(), "DatePickerDialog");
    }

    private Calendar dateToCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private void getDates() {

        // The user id is stored in a field because getParams of both this request and the contest
        // request read it later.
        SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
        Map<String,String> profileInfo = sharedPreferenceHandler.getProfile();
        userid = profileInfo.get("userid");

        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_CONTEST_DATES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops the answer if the fragment was detached in the meantime, since the code
                // below needs its context and views.
                if (!isAdded()) return;

                try {

                    JSONObject result = new JSONObject(response);
                    // Any status other than "1" leaves the progress bar showing and no date set.
                    if(result.getString("status").equals("1")){
                        pbDate.setVisibility(View.GONE);
                        tvDate.setVisibility(View.VISIBLE);

                        JSONArray data = result.getJSONArray("data");
                        for(int i=0;i<data.length();i++){

                            dateList.add(data.getString(i));
                        }

                        if(dateList.size()==0) {
                            tvDate.setText("No Completed Contests ");
                            tvDate.setCompoundDrawables(null,null,null,null);
                            // The dialog is still built, but onClick never shows it because
                            // dateList is empty.
                            setCalender();
                        } else {
                            // The last entry of the server's list is the initial date; for [a, b,
                            // c] it is c. setCalender runs before the contest request, so the
                            // dialog is ready by the time the list loads.
                            selectedDate = dateList.get(dateList.size() - 1);
                            tvDate.setText(selectedDate + "");
                            setCalender();
                            getCompletedContests();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server failures are passed to VolleyErrorHandler; the label and
                // progress bar stay as they were.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The access key and user id are sent as form parameters of the POST.
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);

                return params;
            }

        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);

    }

    /**
     * Builds the date dialog, opening on today, and limits its selectable days to those in
     * dateList. Each string is parsed with yyyy-MM-dd and wrapped in its own Calendar, so the
     * calendar field ends up holding the last date parsed.
     */
    private void setCalender(){
        calendar = Calendar.getInstance();

        dpd = DatePickerDialog.newInstance(My_Contest_Completed.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setAccentColor(getContext().getResources().getColor(R.color.colorBlue));
        Date date = null;

        sdf = new SimpleDateFormat("yyyy-MM-dd");

        //Only the dates with completed contests can be picked
        List calendarList = new ArrayList<>();

        for(int i=0;i<dateList.size();i++) {

            try {
                date = sdf.parse(dateList.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A fresh Calendar per date is needed because the dialog receives the array of
            // distinct days, and reusing one instance would make every entry the same day.
            calendar = dateToCalendar(date);

            calendarList.add(calendar);

        }

        // With no dates, no restriction is applied to the dialog.
        if(calendarList.size()>0) {
            // The raw List needs this cast to a typed Calendar array for setSelectableDays.
            Calendar[] calendars = (Calendar[]) calendarList.toArray(new Calendar[calendarList.size()]);

            dpd.setSelectableDays(calendars);
        }
    }

    /**
     * Shows the shimmer placeholder and hides the list while the request for selectedDate runs.
     */
    private void getCompletedContests(){

        shimmerFrameLayout.startShimmer();
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        rvCompleted.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_COMPLETED_CONTESTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // The shimmer is stopped on every response before parsing, so a body that
                    // fails to parse still reveals the list.
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    rvCompleted.setVisibility(View.VISIBLE);

                    JSONObject result = new JSONObject(response);
                    if(result.getString("status").equals("1")){

                        // Clearing before the refill keeps only the contests of the newly selected
                        // date.
                        pojoArrayList.clear();

                        JSONArray data = result.getJSONArray("data");

                        if(data!=null){

                            for(int i=0;i<data.length();i++){
                                String contest = data.getJSONObject(i).toString();
                                // Gson maps each JSON object to a POJO_User_Contest; the
                                // pojo_userContest field keeps only the last one.
                                pojo_userContest = GsonHandler.getGsonParser().fromJson(contest,POJO_User_Contest.class);
                                pojoArrayList.add(pojo_userContest);
                            }

                            // A new layout manager and adapter are attached each time, so the list
                            // is rebuilt rather than updated.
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

                // On failure the placeholder is swapped back for the list, which keeps whatever it
                // showed before.
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
                rvCompleted.setVisibility(View.VISIBLE);
                new VolleyErrorHandler(getContext()).HandleError(error);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                // selectedDate decides which day's contests the server returns.
                params.put("date", selectedDate);

                return params;
            }

        };

        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);

    }

    private void initRecyclerView() {
        //Set Adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvCompleted.setLayoutManager(layoutManager);
        rvCompleted.hasFixedSize();

        // this is passed twice, once as the row click listener and once as the leaderboard button
        // listener.
        adapter_completed_contests = new Adapter_Completed_Contests(getContext(), this,this, pojoArrayList);
        rvCompleted.setAdapter(adapter_completed_contests);
    }

    private void initViews(View view) {

        shimmerFrameLayout = view.findViewById(R.id.fragment_my_contest_completed_sf);
        rvCompleted = view.findViewById(R.id.fragment_my_contest_completed_rv);
        tvDate = view.findViewById(R.id.fragment_my_contest_completed_tv_date);
        pbDate = view.findViewById(R.id.fragment_my_contest_completed_pb);
    }

    private void initListeners() {
        // Only the date label is clickable here; row clicks come through the adapter callbacks.
        tvDate.setOnClickListener(this);
    }
}
