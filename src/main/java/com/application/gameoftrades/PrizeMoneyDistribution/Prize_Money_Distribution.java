/*
 * Shows how a contest's prize money is split across ranks. The user picks one of the server's
 * contest dates, then one of the contests on that date. Control runs through chained network
 * calls: getDates loads the dates and takes the last one, getContests loads the contests for that
 * date, initContestNames fixes the selected contest, and getPrizeMoneyDistribution loads its slabs
 * into the table. The selected contest is shared through static state on Adapter_Contests_Names;
 * getBundle, initContestNames and onItemClick write it, and setSelectedContest reads it. Every
 * request is a Volley form POST that carries the access key and the user id taken from shared
 * preferences.
 */
package com.application.gameoftrades.PrizeMoneyDistribution;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.application.gameoftrades.Leaderboard.Adapter_Contests_Names;
import com.application.gameoftrades.MenuMyContest.POJO_User_Contest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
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
 * The fragment is its own click, date-set and contest-row listener, so all user input comes back
 * to this one class.
 */
public class Prize_Money_Distribution extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, Adapter_Contests_Names.InterfaceContestName {
	private ImageButton ibBack;
	private TextView tvSelectedDate, tvTotalPrizeMoney, tvTotalTeams;
	private RecyclerView rvPrizeSlabs;
	private RecyclerView rvContestNames;
	private Adapter_Prize_Distribution adapterPrizeDistribution;
	private Adapter_Contests_Names adapterContestsNames;
	/**
	 * Backing list for the slab adapter; it is cleared and refilled on each successful slab
	 * response.
	 */
	private ArrayList<Pojo_Prize_Slab> prizeSlabArrayList = new ArrayList<>();
	private Pojo_Prize_Slab pojo_prize_slab;
	private POJO_User_Contest pojo_userContest, selectedUserContest;
	/**
	 * Contests for the selected date, in server order; row positions from Adapter_Contests_Names
	 * index into this list.
	 */
	private ArrayList<POJO_User_Contest> pojoArrayList = new ArrayList<>();
	/**
	 * Dates from the server as yyyy-MM-dd strings. The last entry is the default selection, and
	 * all entries become the picker's only selectable days.
	 */
	private List<String> dateList = new ArrayList<>();
	private Calendar calendar;
	private NumberFormat amountFormat;
	private SimpleDateFormat sdf;
	private ProgressBar pbContests;
	private ProgressBar pbDates;
	private String selectedDate, userid, totalPrizeMoney, totalTeams, flag;
	private String TAG= "PrizeMoneyDistribution";
	private DatePickerDialog dpd;
	/**
	 * Pads to at least two digits, so month 3 becomes 03 while a year such as 2024 stays 2024.
	 */
	private DecimalFormat countFormat = new DecimalFormat("00");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_prize_money_distribution, container, false);
		initViews(mView);
		initListeners();
		// getBundle must run before getDates because it fills userid and any preselected contest,
		// and later requests and initContestNames read both.
		getBundle();
		getDates();

		return mView;
	}

	@Override
	public void onClick(View v) {
		VibrationHandler.getInstance(getContext()).vibrate(40);
		switch (v.getId()) {
			case R.id.fragment_prize_money_distribution_ib_back: {
				MainActivity.fragmentManager.popBackStack();
				break;
			}
			case R.id.fragment_prize_money_distribution_tv_dates:{
				// This guard also keeps the picker from opening before the dates response has
				// built dpd, and it keeps the picker shut when the server sent no dates.
				if(dateList.size() != 0){
					showDatePicker();
				}
				break;
			}
		}
	}

	private void showDatePicker(){
		dpd.show(getFragmentManager(), "DatePickerDialog");
	}

	private void setSelectedContest(){
		// Reads the selection from the static field on Adapter_Contests_Names, so that field must
		// be set first; initContestNames and onItemClick both set it before calling here.
		rvContestNames.scrollToPosition(adapterContestsNames.getSelectedContestPosition());
		selectedUserContest = Adapter_Contests_Names.getSelectedUserContest();
		totalPrizeMoney = selectedUserContest.getTotalPrizeMoney();
		totalTeams = selectedUserContest.getTotalTeamCount();
		amountFormat = NumberFormat.getInstance();
		amountFormat.setGroupingUsed(true); // set it to true, the default

		// Amounts are shown as the server's text with a rupee sign in front; no number formatting
		// is applied here.
		tvTotalPrizeMoney.setText("PRIZE MONEY: ₹" + totalPrizeMoney);
		tvTotalTeams.setText("TOTAL TEAMS: " + totalTeams);
	}

	private void initPrizeSlab() {
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		rvPrizeSlabs.setLayoutManager(layoutManager);
		// A new adapter is built on each successful response, so the table is fully rebound from
		// the refreshed list.
		adapterPrizeDistribution = new Adapter_Prize_Distribution(getContext(), prizeSlabArrayList);
		rvPrizeSlabs.setAdapter(adapterPrizeDistribution);
	}

	private void getPrizeMoneyDistribution() {
		String url = HandleApiUrl.URL_GET_PRIZE_DISTRIBUTION;
		// On status "1" the slab list is replaced by the data array, with each element turned into
		// a Pojo_Prize_Slab through Gson. Any other status, or a JSON error, leaves the previous
		// slabs on screen.
		StringRequest prizeSlabRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equals("1")) {
						prizeSlabArrayList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i=0; i < jsonArray.length(); i++){
							String prizeSlabJson = jsonArray.getJSONObject(i).toString();
							pojo_prize_slab = GsonHandler.getGsonParser().fromJson(prizeSlabJson, Pojo_Prize_Slab.class);
							prizeSlabArrayList.add(pojo_prize_slab);
						}

						initPrizeSlab();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				VolleyErrorHandler errorHandler = new VolleyErrorHandler(getContext());
				errorHandler.HandleError(volleyError);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("accesskey", HandleApiUrl.accessKey);
				params.put("userid", userid);
				params.put("subcontestid", selectedUserContest.getSubcontestid());
				return params;
			}
		};
		VolleySingelton.getInstance(getContext()).addToRequestQueue(prizeSlabRequest);
	}

	private void initContestNames() {
		rvContestNames.setVisibility(View.VISIBLE);
		// A null selection means that no contest came in the arguments or that the date was just
		// changed. In that case the first contest for the date is chosen and stored on the adapter
		// before the adapter is built.
		if(selectedUserContest == null){
			selectedUserContest = pojoArrayList.get(0);
			Adapter_Contests_Names.setSelectedUserContest(selectedUserContest);
		}
		LinearLayoutManager horizontal = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		rvContestNames.setLayoutManager(horizontal);
		adapterContestsNames = new Adapter_Contests_Names(getContext(), pojoArrayList, this);
		rvContestNames.setAdapter(adapterContestsNames);
		//Using gravity snap helper to snap recyclerview
		GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
		snapHelper.attachToRecyclerView(rvContestNames);
		// The headers and the slab fetch come after the adapter setup, because setSelectedContest
		// scrolls rvContestNames using adapterContestsNames.
		setSelectedContest();
		getPrizeMoneyDistribution();
	}

	private void getContests() {
		pbContests.setVisibility(View.VISIBLE);
		String url = HandleApiUrl.URL_GET_USER_CONTESTS;
		StringRequest contestRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any response hides the progress bar and shows the contest list, but the list is
				// refilled only on status "1".
				pbContests.setVisibility(View.GONE);
				rvContestNames.setVisibility(View.VISIBLE);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equals("1")) {
						pojoArrayList.clear();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						if(jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								String contestJson = jsonArray.getJSONObject(i).toString();
								pojo_userContest = GsonHandler.getGsonParser().fromJson(contestJson, POJO_User_Contest.class);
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
			public void onErrorResponse(VolleyError volleyError) {
				VolleyErrorHandler errorHandler = new VolleyErrorHandler(getContext());
				errorHandler.HandleError(volleyError);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("accesskey", HandleApiUrl.accessKey);
				params.put("userid", userid);
				// selectedDate is a yyyy-MM-dd string, taken either from the server's list or from
				// onDateSet.
				params.put("date", selectedDate);
				return params;
			}
		};
		VolleySingelton.getInstance(getContext()).addToRequestQueue(contestRequest);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, hence the +1: year 2024, month 2 and day 7 give 2024-03-07.
		selectedDate = countFormat.format(year) + "-" + countFormat.format((monthOfYear + 1)) + "-" + countFormat.format(dayOfMonth);
		tvSelectedDate.setText(selectedDate);
		// Clearing the selection makes initContestNames pick the first contest of the new date
		// instead of keeping one from the old date.
		selectedUserContest = null;
		getContests();
	}

	private void getDates(){
		SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
		HashMap<String, String> profileData = sharedPreferenceHandler.getProfile();
		userid = profileData.get("userid");

		pbDates.setVisibility(View.VISIBLE);
		String url = HandleApiUrl.URL_GET_LIVE_DATES;
		StringRequest datesRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Skips the response once the fragment is no longer added, because setCalender
				// below needs getContext().
				if (!isAdded()) return;
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status.equals("1")) {
						pbDates.setVisibility(View.GONE);
						tvSelectedDate.setVisibility(View.VISIBLE);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i=0; i<jsonArray.length(); i++){
							dateList.add(jsonArray.getString(i));
						}

						// With no dates the picker is still built but the label's icon is removed,
						// and the click guard keeps the picker from opening.
						if(dateList.size() == 0){
							tvSelectedDate.setText("No Completed Contests ");
							tvSelectedDate.setCompoundDrawables(null, null, null, null);
							setCalender();
						}else {
							// The last date in the server's list becomes the default selection and
							// is used for the first contests request.
							selectedDate = dateList.get(dateList.size() - 1);
							tvSelectedDate.setText("" + selectedDate);
							setCalender();
							getContests();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHandler errorHandler = new VolleyErrorHandler(getContext());
				errorHandler.HandleError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("accesskey", HandleApiUrl.accessKey);
				params.put("userid", userid);
				return params;
			}
		};
		VolleySingelton.getInstance(getContext()).addToRequestQueue(datesRequest);
	}

	private void setCalender() {
		calendar = Calendar.getInstance();
		// The picker opens on today's date; the selectable days set below limit which days can be
		// picked.
		dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dpd.setAccentColor(getContext().getResources().getColor(R.color.colorBlue));
		Date date = null;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Only the dates returned by the server can be picked
		List<Calendar> list = new ArrayList<Calendar>();
		// Each server string is parsed as yyyy-MM-dd and turned into its own Calendar, giving one
		// selectable day per entry.
		for (int i=0; i<dateList.size(); i++){
			try {
				date = sdf.parse(dateList.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar = dateToCalendar(date);
			list.add(calendar);
		}
		// Selectable days are set only when at least one date was parsed.
		if (!list.isEmpty()) {
			Calendar[] selectableDays = list.toArray(new Calendar[list.size()]);
			dpd.setSelectableDays(selectableDays);
		}
	}

	/**
	 * Returns a new Calendar set to the given instant, so each selectable day is a separate
	 * object.
	 */
	private Calendar dateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	private void getBundle(){
		Bundle bundle = getArguments();
		if(bundle != null){
			// contestInfo holds a POJO_User_Contest as JSON. It becomes the first selection, so
			// the caller's contest is shown once the contests load.
			String contestData = (String) bundle.get("contestInfo");
			flag =  (String) bundle.get("flag");
			selectedUserContest = GsonHandler.getGsonParser().fromJson(contestData, POJO_User_Contest.class);
			Adapter_Contests_Names.setSelectedUserContest(selectedUserContest);
		}

		SharedPreferenceHandler sharedPreferenceHandler = new SharedPreferenceHandler(getContext());
		HashMap<String, String> profileData = sharedPreferenceHandler.getProfile();
		userid = profileData.get("userid");
	}

	private void initListeners() {
		ibBack.setOnClickListener(this);
		tvSelectedDate.setOnClickListener(this);
	}

	private void initViews(View view) {
		ibBack = view.findViewById(R.id.fragment_prize_money_distribution_ib_back);
		pbContests = view.findViewById(R.id.fragment_prize_money_distribution_pb_contests);
		pbDates = view.findViewById(R.id.fragment_prize_money_distribution_pb_dates);
		rvContestNames = view.findViewById(R.id.fragment_prize_money_distribution_rv_contest_names);
		rvPrizeSlabs = view.findViewById(R.id.fragment_prize_money_distribution_rv_prize_slab);
		tvSelectedDate = view.findViewById(R.id.fragment_prize_money_distribution_tv_dates);
		tvTotalPrizeMoney = view.findViewById(R.id.fragment_prize_money_distribution_tv_total_prize_money);
		tvTotalTeams = view.findViewById(R.id.fragment_prize_money_distribution_tv_total_team_count);
	}

	@Override
	public void onItemClick(int position) {
		VibrationHandler.getInstance(getContext()).vibrate(40);
		// Stores the tapped contest as the shared selection, then redraws the contest rows,
		// updates the headers and loads that contest's slabs.
		Adapter_Contests_Names.setSelectedUserContest(pojoArrayList.get(position));
		adapterContestsNames.notifyDataSetChanged();
		setSelectedContest();
		getPrizeMoneyDistribution();
	}
}
