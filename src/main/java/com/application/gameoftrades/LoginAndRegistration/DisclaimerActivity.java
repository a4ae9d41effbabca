/*
 * Collects a date of birth and a state, checks that the user is at least 18 and that the state is
 * one fetched from the server, then passes both to WelcomeActivity. Each start fetches the state
 * names into statesList and binds them to the autocomplete field. The date picker writes the
 * chosen date both to the text field and to the year, month and day fields, and validateAge reads
 * those fields rather than the text. The proceed button runs both validators before building the
 * bundle. The same immersive flag handling as CongratulationActivity keeps the system bars hidden.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.SnackBarHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisclaimerActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, View.OnSystemUiVisibilityChangeListener, AdapterView.OnItemClickListener {

    private static final String TAG = "DisclaimerActivity";

    private TextView tvDOB,tvState;
    private EditText etDOB;
    private AutoCompleteTextView actState;
    private Button btnProcced;

    /**
     * Values sent on to WelcomeActivity; validateState overwrites state with a trimmed copy.
     */
    private String dob,state;

    /**
     * Filled from the server response on each start, and used both as the dropdown data and as the
     * list that validateState checks against.
     */
    private ArrayList<String> statesList = new ArrayList<>();

    private Calendar calendar;
    private int currentDay;
    /**
     * Picked date, with month 0-based as DatePicker gives it. All three stay 0 until a date is
     * chosen, which validateAge treats as no selection.
     */
    private int day;
    private int month;
    private int year;
    private int currentMonth;
    private int currentYear;

    private Dialog disclaimerDialog;

    private View decorView;

    @Override
    protected void onStart() {
        // Called on every start, so the list is fetched again each time the screen becomes
        // visible. The response handler clears the old entries first, so none are duplicated.
        getStates();
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        HidingKeyboard.setupUI(findViewById(R.id.activity_disclaimer_ll_container),this);

        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(this).vibrate(40);
        switch (v.getId()) {
            case R.id.activity_disclaimer_et_dob:
                showDatePicker();
                break;
            case R.id.activity_disclaimer_btn_proceed:
                getValues();
                // A single | runs both validators even when the first fails, so the age and state
                // errors show together; with || a bad age would hide a state error.
                if (!validateAge() | !validateState()){
                    return;
                } else {
                    Intent registrationIntent = new Intent(this, WelcomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dob",dob);
                    // This is the trimmed value, because validateState reassigned state after
                    // getValues read the raw text.
                    bundle.putString("state",state);
                    registrationIntent.putExtra("disclaimerBundle",bundle);
                    registrationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(registrationIntent);
                    finish();
                }
                break;
        }
    }

    private void getValues() {
        dob = etDOB.getText().toString();
        // Turns the picker's day/month/year text into dashes, so day 5 of month 3 reads 05-03-
        // followed by the year.
        dob = dob.replace('/','-');
        state = actState.getText().toString();
    }

    private void initViews() {
        //To Get Window Control
        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(this);

        actState = findViewById(R.id.activity_disclaimer_sp_state);
        etDOB = findViewById(R.id.activity_disclaimer_et_dob);

        tvDOB = findViewById(R.id.activity_disclaimer_tv_dob);
        tvState = findViewById(R.id.activity_disclaimer_tv_state);

        btnProcced = findViewById(R.id.activity_disclaimer_btn_proceed);
    }

    private void getStates() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_STATES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.getString("status");
                    // Only status "1" replaces the list; any other status leaves the previous
                    // entries and adapter as they were.
                    if (statusCode.equals("1")) {
                        statesList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("stateslist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataObject = jsonArray.getJSONObject(i);
                            String state = dataObject.getString("StateName");
                            statesList.add(state);
                        }
                        setStates();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, so the dropdown keeps its old contents and
                    // the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new SnackBarHandler(DisclaimerActivity.this).createSnackBar(findViewById(R.id.activity_disclaimer_ll_container),"Something Went Wrong please Restart the APP!!");
                new VolleyErrorHandler(DisclaimerActivity.this).HandleError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                // Only the access key is posted; the state list takes no other input.
                hashMap.put("accesskey",HandleApiUrl.accessKey);
                return hashMap;
            }
        };
        VolleySingelton.getInstance(this).addToRequestQueue(stringRequest);
    }

    private void setStates() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, statesList);
        actState.setAdapter(arrayAdapter);
        // Threshold 1 makes suggestions appear after the first typed character.
        actState.setThreshold(1);
    }

    private void initListeners() {
        actState.setOnItemClickListener(this);
        actState.setOnTouchListener(this);
        etDOB.setOnTouchListener(this);
        etDOB.setOnClickListener(this);
        btnProcced.setOnClickListener(this);
    }

    public void showDatePicker() {
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Latest selectable date is exactly 18 years ago
        calendar.set(currentYear-18,currentMonth,currentDay);
        // Used as the picker's upper bound, so no date less than 18 years back can be chosen.
        // Today's year, month and day, kept in the current fields, are the dialog's starting date.
        long maxDate = calendar.getTimeInMillis();

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence month+1. Both parts are zero-padded, so day
                // 5 of month index 2 is written as 05/03/ followed by the year.
                etDOB.setText(String.format("%02d", dayOfMonth)+"/"+String.format("%02d",(month+1)) +"/"+ year);
                DisclaimerActivity.this.year = year;
                DisclaimerActivity.this.month = month;
                DisclaimerActivity.this.day = dayOfMonth;
                // Validating at once shows or clears the age error as soon as a date is picked.
                validateAge();
            }
        }, currentYear, currentMonth, currentDay);

        datePickerDialog.getDatePicker().setMaxDate(maxDate);

        // These calls run only on API 18 and later; older devices show the dialog's default
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            datePickerDialog.getDatePicker().setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
            datePickerDialog.getDatePicker().setSpinnersShown(true);
        }

        datePickerDialog.show();
    }

    private void showAlert() {
        // A new Dialog is built on every call and kept in disclaimerDialog so the OK listener can
        // dismiss it.
        disclaimerDialog = new Dialog(this);
        disclaimerDialog.setContentView(R.layout.component_disclaimer_dialog);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        disclaimerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button ok = disclaimerDialog.findViewById(R.id.layout_disclaimer_dialog_btn_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disclaimerDialog.dismiss();
            }
        });

        disclaimerDialog.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_disclaimer_sp_state:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A release at or
                    // right of that drawable's width from the field's right edge counts as a tap
                    // on the icon and opens the dropdown.
                    if (event.getRawX() >= (actState.getRight() - actState.getCompoundDrawables()[2].getBounds().width())) {
                        actState.showDropDown();
                        // Returning true consumes the release, so the field's own touch handling
                        // does not run for it.
                        return true;
                    }
                }
                break;
            case R.id.activity_disclaimer_et_dob:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (etDOB.getRight() - etDOB.getCompoundDrawables()[2].getBounds().width())) {
                            // Consuming the release here also stops etDOB's click listener from
                            // opening a second picker for the same tap.
                            showDatePicker();
                        return true;
                    }
                }
                break;
        }
        // Returning false lets ordinary touches reach the widgets' default handling, including
        // onClick for etDOB.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking an item runs validation again, so an earlier state error is cleared at once.
        validateState();
    }

    private boolean validateAge() {
        // All three at zero means no date was picked yet, since the fields start at 0.
        if (year == 0 && month == 0 && day == 0) {
            tvDOB.setError("Please select DOB");
            etDOB.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
        int todayYear = Calendar.getInstance().get(Calendar.YEAR);
        int todayMonth = Calendar.getInstance().get(Calendar.MONTH);
        int todayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Age is judged by whole years first: a difference over 18 passes without looking at
            // month or day.
            if (todayYear - year > 18) {
                etDOB.setError(null);
                tvDOB.setError(null);
                etDOB.setBackgroundResource(R.drawable.edittext_bg);
                return true;
            } else if ((todayYear - year) == 18) {
                if (todayMonth > month) {
                    etDOB.setError(null);
                    tvDOB.setError(null);
                    etDOB.setBackgroundResource(R.drawable.edittext_bg);
                    return true;
                } else if ((todayMonth == month) && (todayDay >= day)) {
                    etDOB.setError(null);
                    tvDOB.setError(null);
                    etDOB.setBackgroundResource(R.drawable.edittext_bg);
                    return true;
                } else {
                    tvDOB.setError("Age is not valid");
                    etDOB.setFocusable(true);
                    etDOB.setBackgroundResource(R.drawable.edittext_error_bg);
                    return false;
                }
            } else {
                tvDOB.setError("Age is not valid");
                etDOB.setFocusable(true);
                etDOB.setBackgroundResource(R.drawable.edittext_error_bg);
                // Only a year difference under 18 opens the disclaimer dialog; a boundary-year
                // failure shows the field error alone.
                showAlert();
                return false;
            }
        }
    }

    private boolean validateState() {
        state = actState.getText().toString().trim();

        // The emptiness test uses the untrimmed text, so spaces alone pass it and are then checked
        // against the list as an empty trimmed value.
        if (actState.getEditableText().toString().isEmpty()) {
            tvState.setError("Please enter state");
            actState.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            // The typed value is upper-cased before an exact lookup, so it matches only entries
            // stored in upper case: typing goa would match GOA but not Goa.
            if ((statesList.contains(state.toUpperCase()))){
                actState.setError(null);
                tvState.setError(null);
                actState.setBackgroundResource(R.drawable.edittext_bg);
                return true;
            } else {
                tvState.setError("Please select state from dropdown only");
                actState.setBackgroundResource(R.drawable.edittext_error_bg);
                return false;
            }
        }
    }

    //This snippet hides the system bars.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on each focus gain, so the bars are hidden again once the window has
            // focus, for example after the disclaimer or date dialog closes.
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // Detect when the navigation bar is revealed
        if (visibility == 0) {
            // Zero means the hide flags were cleared, so the full set is applied again.
            decorView.setSystemUiVisibility(hideSystemBars());
        }

    }

    /**
     * Same flag set as CongratulationActivity; the LAYOUT flags keep content placed as if the bars
     * were absent.
     */
    private int hideSystemBars() {

        // Immersive sticky mode hiding both status and navigation bars
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

    }
}
