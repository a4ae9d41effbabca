/*
 * Shows the user's account verification state and collects verification details: a status header
 * plus expandable cards for mobile/email, PAN and BAD (bank) details, with coloured status badges.
 * On start it posts the userid to a status endpoint through the shared Volley queue. It then fills
 * the form from any earlier submission and locks sections that are Verified or Awaiting Approval.
 * A PAN or BAD image comes from the gallery or the camera, is turned into a file path, and is sent
 * with the typed fields as a multipart upload. Both uploads report through one
 * SingleUploadBroadcastReceiver, registered only while resumed, and mpu_choice records which
 * section a reply belongs to.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and upload-result listener, so every button, card and upload
 * callback is routed through the methods of this one instance; onItemClick is required by the
 * interface but initListeners never registers it.
 */
public class VerifyAccountFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, SingleUploadBroadcastReceiver.Delegate {
    String TAG = "VerifyAccountFragment";
    /**
     * These four codes are passed both to startActivityForResult and to the permission request,
     * and onActivityResult switches on them. Gallery picks use 1 and 3, camera captures use 0 and
     * 2, so each code names one source and one section.
     */
    public static final int PICK_IMAGE_PAN = 1;
    public static final int PICK_IMAGE_BAD = 3;
    static final int REQUEST_IMAGE_CAPTURE_PAN = 0;
    static final int REQUEST_IMAGE_CAPTURE_BAD= 2;
    TextView tv;
    /**
     * One receiver serves both PAN and BAD uploads; setDelegate and setUploadID are called again
     * before every upload so the receiver follows the newest uploadId.
     */
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();
    String userid,email,mobile;
    /**
     * Each one-element array holds the open/closed state of a card; onClick flips it and shows or
     * hides the matching hidden layout.
     */
    boolean[] mob_email_cardview_expand = {false};
    boolean[] pan_cardview_expand = {false};
    boolean[] bad_cardview_expand = {false};
    LinearLayout hidden_mob_email,hidden_pan,hidden_bank_account_details; //Hidden Menu
    RelativeLayout pan_reqmt_upload_btn_layout,bad_reqmt_upload_btn_layout; //PAN_requirements + buttons module
    LinearLayout pan_upload_btns_layout,bad_upload_btns_layout;
    LinearLayout.LayoutParams layoutParams;
    CardView account_status_cardview,mob_email_cardview,pan_cardview,bad_cardview;
    TextView account_status_verify_tv, mob_email_verify_tv, pan_verify_tv, bad_verify_tv,mob_no_disp_tv, email_disp_tv,pan_reqmts_tv,pan_afm, bad_reqmts_tv,bad_afm;

    //PAN
    Button upload_pan_camera, upload_pan_gallery, pan_submit_btn;
    String pan_status,pan_img_path;
    ImageView pan_select_iv;
    EditText pan_fullname_edit,pan_no_edit,pan_et_dob;

    //BAD
    String bad_status,bad_img_path;
    Button upload_bad_camera,upload_bad_gallery, bad_submit_btn;
    ImageView bad_select_iv;
    EditText bad_fullname_edit,account_no_edit,re_account_no_edit,bad_ifsc_code_edit,bad_bank_name_edit;

    //Required
    Intent intent;
    /**
     * 0 means the running upload is PAN, 1 means BAD; it is set just before startUpload and read
     * in onCompleted to pick which section to lock and relabel.
     */
    int mpu_choice;
    Uri resultUri;
    /**
     * Replaced by a new dialog on each submit, so onDestroy and the response handlers dismiss
     * whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    private Calendar calendar;
    private int currentYear,currentMonth,currentDay;
    /**
     * Written by the date picker; month keeps Calendar's zero-based value, while the text field
     * shows month+1.
     */
    private int day,month,year;

    /**
     * Shared between the server status response (setPANValues/setBADValues read them) and the form
     * readers getPANDetails/getBAD, which overwrite them with what the user typed.
     */
    private String pan_fn,pan_no,bad_fn,account_no,re_account_no,ifsc_code,bank_name,dob;

    /**
     * Holds the bank entry from the status response, taken from index 1 of the data array or from
     * key "1" of the data object.
     */
    JSONObject badJsonObject;

    @Override
    public void onStart() {
        //Fetch Verification Status of already submitted Details
        getVerificationStatus();
        super.onStart();
    }

    /**
     * choice picks the badge: 0 account, 1 mobile/email, 2 PAN, 3 BAD. "Submitted" with
     * just_submitted, or "Awaiting Approval", shows orange "SUBMITTED"; "Verified" shows green;
     * any other text, including "Submitted" with just_submitted false, shows red with that text.
     * For example, alterStatustv(2,false,"Awaiting Approval") paints the PAN badge orange with the
     * text SUBMITTED.
     */
    public void alterStatustv(int choice,boolean just_submitted, String status){
        boolean pending=false;
        int background=R.drawable.ic_submitted;
        int color=R.color.colorOrange;
        switch(choice){
            case 0: tv=account_status_verify_tv;
                break;
            case 1:tv=mob_email_verify_tv;
                break;
            case 2:tv=pan_verify_tv;
                break;
            case 3:tv=bad_verify_tv;
                break;
        }
        if(just_submitted && status.equals("Submitted")){
            pending = true;
        }
        else if(status.equals("Verified")){
            color = R.color.colorGreen;
            background=R.drawable.ic_verified_bg;
        }
        else if(status.equals("Awaiting Approval")){
            pending = true;
        }
        else{
            color = R.color.colorRed;
            background=R.drawable.ic_not_verified_bg;
        }

        // Both pending cases show the same label, so the user sees no difference between a fresh
        // submit and an approval still waiting on the server.
        if(pending)
            status = "Submitted";

        tv.setText(status);
        tv.setTextColor(getResources().getColor(color));
        // The text is set to 8.5sp and upper case on every call, so the badge style does not
        // depend on the layout.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
        tv.setAllCaps(true);
        tv.setBackground(getResources().getDrawable(background));
    }

    /**
     * The reply is expected as {"status":"1","data":...}. An array in data holds the PAN entry at
     * index 0 and an optional bank entry at index 1. An object in data holds only the bank entry
     * under key "1". A status other than "1" marks the account, PAN and BAD badges Not Verified.
     * The dialog opened in onCreate is dismissed at the end of the parsing path and in the error
     * handler.
     */
    public void getVerificationStatus(){
        // One-element arrays stand in for mutable locals because the anonymous listener can only
        // capture effectively final variables.
        final boolean[] dataCheck = {false},pan_submitted = {false,false};

        // The cached profile values are shown before the request is sent, so the mobile/email card
        // is filled even if the request fails.
        mob_no_disp_tv.setText(mobile);
        email_disp_tv.setText(email);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_CHECK_ACCOUNT_VERIFICATION_STATUS, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("1")){
                        if (!jsonObject.isNull("data")){
                            dataCheck[0] = true;

                            // Only an array response carries PAN details, so pan_submitted[0] is
                            // set only on this path.
                            if(jsonObject.get("data") instanceof JSONArray){
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                //Get Pan Details as object
                                JSONObject pan_jsonObject = jsonArray.getJSONObject(0);
                                pan_submitted[0]=true;
                                pan_fn = pan_jsonObject.getString("Full_Name");
                                pan_no = pan_jsonObject.getString("PAN_Number");
                                pan_status = pan_jsonObject.getString("PAN_Status");
                                dob = pan_jsonObject.getString("DOB");

                                if (jsonArray.length() == 2) {
                                    //Get BAD Details as object
                                    badJsonObject = jsonArray.getJSONObject(1);
                                    pan_submitted[1] = true;
                                }
                            }
                            else if(jsonObject.get("data") instanceof JSONObject){
                                JSONObject submitted_details_json_object = jsonObject.getJSONObject("data");
                                badJsonObject = submitted_details_json_object.getJSONObject("1");
                                pan_submitted[1] = true;
                            }

                            if(pan_submitted[1]) {
                                bad_status = badJsonObject.getString("Bank_Status");
                                bad_fn = badJsonObject.getString("Full_Name");
                                account_no = badJsonObject.getString("Account_Number");
                                ifsc_code = badJsonObject.getString("IFSC_Code");
                                bank_name = badJsonObject.getString("Bank_Name");
                            }

                            if(dataCheck[0]) {
                                //Status of PAN
                                if(pan_submitted[0]) {
                                    // An empty status from the server is treated as waiting for
                                    // approval, which also locks the fields below.
                                    if(pan_status.equals(""))
                                        pan_status="Awaiting Approval";
                                    alterStatustv(2,false,pan_status);

                                    setPANValues();

                                    // Both Verified and Awaiting Approval lock the PAN section, so
                                    // only a rejected or other status leaves it editable for
                                    // resubmission.
                                    if (pan_status.equals("Verified") || pan_status.equals("Awaiting Approval")) {
                                        disablePANfields();
                                    }
                                }
                                else{
                                    alterStatustv(2,false,"Not Verified");
                                }

                                //Status of Bank Account Details
                                if(pan_submitted[1]) {
                                    if(bad_status.equals(""))
                                        bad_status="Awaiting Approval";
                                    alterStatustv(3,false,bad_status);

                                    setBADValues();
                                    //Disable BAD fields
                                    if(bad_status.equals("Verified") || bad_status.equals("Awaiting Approval")) {
                                        disableBADfields();
                                    }
                                }

                                else{
                                    alterStatustv(3,false,"Not Verified");
                                }

                                //If PAN and Bank Account details both verified then means account is verified
                                if(pan_status == null || bad_status == null){
                                    alterStatustv(0,false,"Not Verified");
                                }
                                else if(pan_status.equals("Verified") && bad_status.equals("Verified")){
                                    alterStatustv(0,false,"Verified");
                                }
                            }

                        }
                    }
                    else{
                        // A non-"1" status resets all three badges, and the response does not
                        // change the form fields.
                        alterStatustv(0,false,"Not Verified");
                        alterStatustv(2,false,"Not Verified");
                        alterStatustv(3,false,"Not Verified");
                    }
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.i(TAG, "getVerificationStatus onResponse: Exception "+e.toString()+"Exception line "+e.getStackTrace()[0].getLineNumber());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.i(TAG, "onErrorResponse: Error "+error.getMessage() );
                progressDialog.dismiss();
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form parameters of the POST body: the userid loaded in onCreateView and
                // the shared access key.
                Map<String, String> params = new HashMap<>();

                params.put("userid",userid);
                params.put("accesskey", HandleApiUrl.accessKey);

                return params;
            }
        };
        // Volley delivers onResponse and onErrorResponse on the main thread, so the listeners can
        // touch views directly.
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The server date is split on '-' and read as year-month-day, so yyyy-mm-dd is shown as
     * dd/mm/yyyy. The literal text "null" is skipped because org.json's getString returns "null"
     * for a JSON null value.
     */
    public void setPANValues(){
        pan_fullname_edit.setText(pan_fn);
        pan_no_edit.setText(pan_no);
        Log.i(TAG, "setPANValues: dob"+dob+" Dob Type "+dob.getClass().getName());
        if(!dob.equals("null")) {
            String[] dob_parse = dob.split("-");

            String day = dob_parse[2];
            String month = dob_parse[1];
            String year = dob_parse[0];

            pan_et_dob.setText(day + "/" + month + "/" + year);
        }
    }

    public void setBADValues(){
        bad_fullname_edit.setText(bad_fn);
        account_no_edit.setText(account_no);
        bad_ifsc_code_edit.setText(ifsc_code);
        bad_bank_name_edit.setText(bank_name);
    }

    /**
     * Hides the image preview, upload buttons with their requirements text, the submit button and
     * pan_afm, then makes the three PAN fields neither editable nor focusable so the date picker
     * cannot be opened by a click either.
     */
    public void disablePANfields(){
        pan_select_iv.setVisibility(View.GONE);
        pan_reqmt_upload_btn_layout.setVisibility(View.GONE);
        pan_submit_btn.setVisibility(View.GONE);
        pan_afm.setVisibility(View.GONE);
        pan_fullname_edit.setEnabled(false);
        pan_fullname_edit.setFocusable(false);
        pan_no_edit.setEnabled(false);
        pan_no_edit.setFocusable(false);
        pan_et_dob.setEnabled(false);
        pan_et_dob.setFocusable(false);
    }

    /**
     * Also hides the account number re-entry field, since it only matters while the user is typing
     * a new submission.
     */
    public void disableBADfields(){
        re_account_no_edit.setEnabled(false);
        re_account_no_edit.setFocusable(false);
        re_account_no_edit.setVisibility(View.GONE);
        bad_select_iv.setVisibility(View.GONE);
        bad_reqmt_upload_btn_layout.setVisibility(View.GONE);
        bad_submit_btn.setVisibility(View.GONE);
        bad_afm.setVisibility(View.GONE);
        bad_fullname_edit.setEnabled(false);
        bad_fullname_edit.setFocusable(false);
        account_no_edit.setEnabled(false);
        account_no_edit.setFocusable(false);
        bad_ifsc_code_edit.setEnabled(false);
        bad_ifsc_code_edit.setFocusable(false);
        bad_bank_name_edit.setEnabled(false);
        bad_bank_name_edit.setFocusable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog is created here, before any view exists, so it is already on screen when
        // onStart sends the status request; that request's success or error path dismisses it.
        super.onCreate(savedInstanceState);

        //Shown until the previously submitted values have been retrieved
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Retrieving previously submitted values...");
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the resumed state, so upload results that arrive while paused
        // are not delivered to the delegate.
        uploadReceiver.register(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        uploadReceiver.unregister(getContext());
    }

    /**
     * Must run before initListeners and before onStart, because both use these view fields without
     * null checks.
     */
    public void initViews(View view){
        //Hidden Spread Menu
        hidden_mob_email = view.findViewById(R.id.hidden_mobile_email_submenu);
        hidden_pan = view.findViewById(R.id.hidden_pan_submenu);
        hidden_bank_account_details = view.findViewById(R.id.hidden_bank_account_details_menu);

        //Requirements + upload buttons
        pan_reqmt_upload_btn_layout=view.findViewById(R.id.btns_plus_pan_reqmt_rel_layout);
        bad_reqmt_upload_btn_layout=view.findViewById(R.id.btns_plus_bad_reqmt_rel_layout);
        pan_upload_btns_layout=view.findViewById(R.id.pan_upload_btns_layout);
        bad_upload_btns_layout=view.findViewById(R.id.bad_upload_btns_layout);
        account_status_cardview=view.findViewById(R.id.account_status_cardview);
        pan_cardview=view.findViewById(R.id.pan_cardview);
        mob_email_cardview=view.findViewById(R.id.mob_email_cardview);
        bad_cardview=view.findViewById(R.id.bad_cardview);
        account_status_verify_tv=view.findViewById(R.id.account_status_verify_tv);
        mob_email_verify_tv=view.findViewById(R.id.mob_email_verify_tv);
        pan_verify_tv=view.findViewById(R.id.pan_verify_tv);
        bad_verify_tv=view.findViewById(R.id.bad_verify_tv);
        mob_no_disp_tv=view.findViewById(R.id.mob_no_disp_tv);
        email_disp_tv=view.findViewById(R.id.email_disp_tv);

        //PAN
        upload_pan_camera = view.findViewById(R.id.upload_pan_from_camera);
        upload_pan_gallery = view.findViewById(R.id.upload_pan_from_gallery);
        pan_reqmts_tv = view.findViewById(R.id.pan_reqmts);
        pan_select_iv = view.findViewById(R.id.pan_select_img);
        pan_fullname_edit = view.findViewById(R.id.pan_verify_account_fullname);
        pan_no_edit = view.findViewById(R.id.verify_account_PANno);
        pan_et_dob=view.findViewById(R.id.pan_et_dob);
        pan_afm=view.findViewById(R.id.pan_afm);
        pan_submit_btn=view.findViewById(R.id.submit_pan);

        //BAD
        upload_bad_camera=view.findViewById(R.id.upload_bad_from_camera);
        upload_bad_gallery=view.findViewById(R.id.upload_bad_from_gallery);
        bad_reqmts_tv=view.findViewById(R.id.bad_reqmts);
        bad_select_iv=view.findViewById(R.id.bad_select_img);
        bad_fullname_edit=view.findViewById(R.id.bad_verify_account_fullname);
        account_no_edit=view.findViewById(R.id.bad_acc_no_edit);
        re_account_no_edit=view.findViewById(R.id.re_bad_acc_no_edit);
        bad_ifsc_code_edit=view.findViewById(R.id.bad_ifsc_code_edit);
        bad_bank_name_edit=view.findViewById(R.id.bad_bank_name);
        bad_afm=view.findViewById(R.id.bad_afm);
        bad_submit_btn=view.findViewById(R.id.submit_bad);
    }

    public void initListeners(){
        account_status_cardview.setOnClickListener(this);
        pan_cardview.setOnClickListener(this);
        mob_email_cardview.setOnClickListener(this);
        bad_cardview.setOnClickListener(this);
        upload_pan_camera.setOnClickListener(this);
        upload_pan_gallery.setOnClickListener(this);
        pan_submit_btn.setOnClickListener(this);
        pan_et_dob.setOnClickListener(this);
        // The date field gets both a touch and a click listener: the touch handler can open the
        // picker itself, and when it returns false the click listener opens it instead.
        pan_et_dob.setOnTouchListener(this);
        upload_bad_camera.setOnClickListener(this);
        upload_bad_gallery.setOnClickListener(this);
        bad_submit_btn.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the saved profile map once per view creation; userid is later sent with every
        // request and upload.
        View view = inflater.inflate(R.layout.fragment_verify_account, container, false);
        initViews(view);
        initListeners();

        Map<String,Object> profile_map = new SharedPreferenceHandler(getContext()).getProfile();
        userid = (String) profile_map.get("userid");
        email = (String) profile_map.get("email");
        mobile = (String) profile_map.get("contactno");

        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId()==R.id.pan_et_dob)
        {
            if(event.getAction()==MotionEvent.ACTION_UP)
            {
                if(event.getRawX() >= (pan_et_dob.getLeft()-pan_et_dob.getCompoundDrawables()[0].getBounds().width()))
                {
                    showDatePicker();
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void showDatePicker(){
        // The latest allowed birth date is today's month and day, 18 years back, so the picker
        // cannot select a user younger than 18.
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        //18+ age
        calendar.set(currentYear-18,currentMonth,currentDay);
        long maxDate=calendar.getTimeInMillis();

        //Showing Date of Birth
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // %02d pads day and month, and month+1 turns Calendar's zero-based month into a
                // calendar month: day 5 with month index 0 gives 05/01/ followed by the year.
                pan_et_dob.setText(String.format("%02d", dayOfMonth)+"/"+String.format("%02d",month+1)+"/"+year);
                VerifyAccountFragment.this.year=year;
                VerifyAccountFragment.this.month=month;
                VerifyAccountFragment.this.day=dayOfMonth;
            }
        },currentYear,currentMonth,currentDay);
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        // On API 18 and later the picker uses optical-bounds layout and shows spinners.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            datePickerDialog.getDatePicker().setLayoutMode(ViewGroup.LAYOUT_MODE_OPTICAL_BOUNDS);
            datePickerDialog.getDatePicker().setSpinnersShown(true);
        }
        datePickerDialog.show();

    }

    /**
     * Looks up the file path of a content URI through the MediaStore DATA column. Returns "" for a
     * null uri or cursor, and checkPANImgPath treats "" as no image.
     */
    public String getPath(Uri uri) {
        if (getContext().getApplicationContext()==null || uri == null) {
            return "";
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // The query asks only for the DATA column, and the cursor is moved to the first row
            // before reading; the finally block closes the cursor even after the return value is
            // computed.
            cursor = getActivity().getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
            int column_index = 0;
            if (cursor != null) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
            }
            return cursor == null ? "" : cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only presence and length are checked: any 10-character value passes, and a 9-character one
     * shows a toast and returns false.
     */
    public boolean validatePANNo(String pan_no,String fn){
        if(pan_no.equals("") || pan_no.length()!=10){
            Toast.makeText(getContext(),"Invalid PAN Number.",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void getPANDetails(){
        // The date is read as shown in the field (dd/mm/yyyy) and replaces any value loaded from
        // the server.
        dob = pan_et_dob.getText().toString().trim();
        pan_fn = pan_fullname_edit.getText().toString().trim();
        pan_no = pan_no_edit.getText().toString().trim();
    }

    /**
     * Returns whether READ_EXTERNAL_STORAGE is granted; all four upload buttons use it as their
     * gate, including the camera ones.
     */
    private boolean checkCameraPermission(){
        boolean granted = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        return granted;
    }

    /**
     * Collects whichever of WRITE and READ external storage are missing and requests them in one
     * call, with choice as the request code. It returns false whenever a request was made and true
     * when both are already granted.
     */
    private boolean checkAndRequestStorageCameraPermissions(int choice) {
        int write_external_storage = ContextCompat.checkSelfPermission(getContext().getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read_external_storage = ContextCompat.checkSelfPermission(getContext().getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (write_external_storage!= PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (read_external_storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),choice);
            return false;
        }
        return true;
    }

    public boolean checkPANImgPath(){
        if(pan_img_path==null || pan_img_path.equals("")) {
            Toast.makeText(getContext(), "No Image Selected!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The dialog is shown before validation. Name, PAN number and date are all checked so several
     * toasts can appear at once, and the date's slashes become dashes, so 21/05/… is sent as
     * 21-05-…. mpu_choice is set to 0 before the upload so onCompleted updates the PAN badge.
     */
    public void submitPANDetails(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Submitting PAN Details...");
        progressDialog.show();

        getPANDetails();
        boolean proceed=true;
        if(pan_fn.equals("")) {
            Toast.makeText(getContext(), "Full Name is Empty!", Toast.LENGTH_SHORT).show();
            proceed = false;
        }
        if(!validatePANNo(pan_no,pan_fn)){
            proceed = false;
        }
        if(!dob.equals("")) {
            dob = dob.replace('/', '-');
        }
        else {
            Toast.makeText(getContext(), "Date of Birth is Empty!", Toast.LENGTH_SHORT).show();
            proceed = false;
        }

        mpu_choice=0;

        // The image check runs only when the fields passed, because of &&; any failure then adds
        // the "One or more fields is empty!" toast and closes the dialog.
        if(proceed && checkPANImgPath()){
            String uploadId = UUID.randomUUID().toString();
            //Setting up the receiver for global variable in SingleUploadBroadcastReceiver
            uploadReceiver.setDelegate(this);
            uploadReceiver.setUploadID(uploadId);

            try {
                // The image goes in the multipart part named "Attachment" beside the form fields,
                // with one retry allowed; a bad URL or missing file is only printed, and the
                // dialog stays open.
                MultipartUploadRequest mpr = new MultipartUploadRequest(getContext(), uploadId, HandleApiUrl.URL_VALIDATE_PAN_DETAILS)
                        .addFileToUpload(pan_img_path, "Attachment")
                        .addParameter("accesskey",HandleApiUrl.accessKey)
                        .addParameter("userid",userid)
                        .addParameter("FullName",pan_fn)
                        .addParameter("PanNo",pan_no)
                        .addParameter("dob",dob)
                        .setMaxRetries(1);
                mpr.startUpload();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(getContext(),"One or more fields is empty!",Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Fails when the number is empty or longer than 22 characters, and otherwise when it differs
     * from the re-entry; only the first problem found is toasted, so "12345" against "12354" shows
     * just the mismatch message.
     */
    public boolean validateAccountNo(String bad_account_no,String re_enter_bad_account_no) {
        boolean valid = true;
        if(bad_account_no.equals("") || bad_account_no.length()>22) {
            Toast.makeText(getContext(), "Account Number entered is Invalid!", Toast.LENGTH_SHORT).show();
            valid=false;
        }
        else if(!bad_account_no.equals(re_enter_bad_account_no)) {
            Toast.makeText(getContext(), "Account Number Entries DO NOT Match!", Toast.LENGTH_SHORT).show();
            valid=false;
        }
        return valid;
    }

    /**
     * Any non-empty value of exactly 11 characters passes; no character check is made.
     */
    public boolean validateIFSC(String ifsc){
        if(ifsc.equals("") || ifsc.length()!=11){
            Toast.makeText(getContext(),"Invalid IFSC Code",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    //Get Bank Account Details
    public void getBAD(){
        // Every field is trimmed, so leading or trailing spaces do not count toward the length
        // limits in the validators.
        bad_fn = bad_fullname_edit.getText().toString().trim();
        account_no = account_no_edit.getText().toString().trim();
        re_account_no = re_account_no_edit.getText().toString().trim();
        ifsc_code = bad_ifsc_code_edit.getText().toString().trim();
        bank_name = bad_bank_name_edit.getText().toString().trim();
    }

    public boolean validateFullName(){
        if(bad_fn.equals("")){
            Toast.makeText(getContext(),"Full name cannot be blank!",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean validateBankName(){
        if(bank_name.equals("")){
            Toast.makeText(getContext(),"Bank Name cannot be blank!",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void submitBAD(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Submitting Bank Account Details...");
        progressDialog.show();

        getBAD();
        // The checks short-circuit in order (name, account number, IFSC, bank name, image path),
        // so only the first failing validator shows a toast; the image check has no message of its
        // own.
        if(validateFullName() && validateAccountNo(account_no,re_account_no) && validateIFSC(ifsc_code) && validateBankName() && bad_img_path!=null){
            String uploadId = UUID.randomUUID().toString();
            //Setting up the receiver for global variable in SingleUploadBroadcastReceiver
            uploadReceiver.setDelegate(this);
            uploadReceiver.setUploadID(uploadId);
            // Set before startUpload so that onCompleted locks the BAD section rather than PAN.
            mpu_choice=1;
            try {
                MultipartUploadRequest mpr = new MultipartUploadRequest(getActivity().getApplicationContext(), uploadId, HandleApiUrl.URL_VALIDATE_BANK_DETAILS)
                        .addFileToUpload(bad_img_path, "Attachment")
                        .addParameter("accesskey",HandleApiUrl.accessKey)
                        .addParameter("userid",userid)
                        .addParameter("FullName",bad_fn)
                        .addParameter("AccountNumber",account_no)
                        .addParameter("IFSC_Code",ifsc_code)
                        .addParameter("BankName",bank_name)
                        .setMaxRetries(1);
                mpr.startUpload();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            progressDialog.dismiss();
        }
    }

    /**
     * The bitmap is scaled to 100x100 and inserted into the MediaStore with the title "Title"; the
     * returned content URI lets getPath resolve a file path for the multipart upload.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Bitmap OutImage = Bitmap.createScaledBitmap(inImage, 100, 100,true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), OutImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, so an earlier image path stays in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //from gallery (PAN  )
                case PICK_IMAGE_PAN:
                    resultUri = data.getData();
                    pan_img_path=getPath(resultUri);
                    pan_select_iv.setVisibility(View.VISIBLE);
                    pan_select_iv.setImageURI(resultUri);
                    // After an image is chosen, both upload buttons shrink to 8.5sp.
                    upload_pan_camera.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    upload_pan_gallery.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    break;

                //from camera (PAN Card)
                case REQUEST_IMAGE_CAPTURE_PAN:
                    // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail in the
                    // "data" extra; it is saved through getImageUri because the upload needs a
                    // file path, not a bitmap.
                    Bitmap pan_bitmap = (Bitmap) data.getExtras().get("data");
                    resultUri=getImageUri(getContext().getApplicationContext(),pan_bitmap);
                    pan_img_path=getPath(resultUri);
                    pan_select_iv.setVisibility(View.VISIBLE);
                    pan_select_iv.setImageBitmap(pan_bitmap);
                    upload_pan_camera.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    upload_pan_gallery.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    break;

                case PICK_IMAGE_BAD:
                    resultUri = data.getData();
                    bad_img_path=getPath(resultUri);
                    bad_select_iv.setVisibility(View.VISIBLE);
                    bad_select_iv.setImageURI(resultUri);
                    upload_bad_camera.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    upload_bad_gallery.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    break;

                case REQUEST_IMAGE_CAPTURE_BAD:
                    Bitmap bad_bitmap = (Bitmap) data.getExtras().get("data");
                    resultUri=getImageUri(getContext().getApplicationContext(),bad_bitmap);
                    bad_img_path=getPath(resultUri);
                    bad_select_iv.setVisibility(View.VISIBLE);
                    bad_select_iv.setImageBitmap(bad_bitmap);
                    upload_bad_camera.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    upload_bad_gallery.setTextSize(TypedValue.COMPLEX_UNIT_SP,8.5f);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates for 40 ms before it is dispatched.
        VibrationHandler.getInstance(getContext()).vibrate(40L);
        switch(v.getId()){
            //Expandable Cards
            case R.id.mob_email_cardview:
                // The first tap opens the card and the next one closes it, with the flag kept in
                // step with visibility.
                if(!mob_email_cardview_expand[0]){
                    mob_email_cardview_expand[0]=true;
                    hidden_mob_email.setVisibility(View.VISIBLE);
                }
                else{
                    mob_email_cardview_expand[0]=false;
                    hidden_mob_email.setVisibility(View.GONE);
                }
                break;
            case R.id.pan_cardview:
                if(!pan_cardview_expand[0]){
                    pan_cardview_expand[0]=true;
                    hidden_pan.setVisibility(View.VISIBLE);
                }
                else{
                    pan_cardview_expand[0]=false;
                    hidden_pan.setVisibility(View.GONE);
                }
                break;
            case R.id.bad_cardview:
                if(!bad_cardview_expand[0]){
                    bad_cardview_expand[0]=true;
                    hidden_bank_account_details.setVisibility(View.VISIBLE);
                }
                else{
                    bad_cardview_expand[0]=false;
                    hidden_bank_account_details.setVisibility(View.GONE);
                }
                break;

            //PAN Code
            case R.id.pan_et_dob: showDatePicker();
                break;
            case R.id.upload_pan_from_camera:
                // Without the permission only the request is sent; the camera starts on the next
                // tap once it is granted.
                if(!checkCameraPermission()){
                    // The request code passed here is the same code that would start the capture,
                    // so a result callback could tell which button asked.
                    checkAndRequestStorageCameraPermissions(REQUEST_IMAGE_CAPTURE_PAN);
                    break;
                }
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_PAN);
                break;
            case R.id.upload_pan_from_gallery:
                if(!checkCameraPermission()){
                    checkAndRequestStorageCameraPermissions(PICK_IMAGE_PAN);
                    break;
                }
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, PICK_IMAGE_PAN);
                break;
            case R.id.submit_pan: submitPANDetails();
                break;

            //BAD Code
            case R.id.upload_bad_from_camera:
                if(!checkCameraPermission()){
                    checkAndRequestStorageCameraPermissions(REQUEST_IMAGE_CAPTURE_BAD);
                    break;
                }
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE_BAD);
                break;
            case R.id.upload_bad_from_gallery:
                if(!checkCameraPermission()){
                    checkAndRequestStorageCameraPermissions(PICK_IMAGE_BAD);
                    break;
                }
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, PICK_IMAGE_BAD);
                break;
            case R.id.submit_bad:submitBAD();
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onProgress(long uploadedBytes, long totalBytes) {

    }

    @Override
    public void onCompleted(int serverResponseCode, byte[] serverResponseBody) {
        // The body is decoded as UTF-8. Only status "1" updates the screen. Any other status closes
        // the dialog and shows the server's msg; unparsable JSON leaves the dialog open.
        String result=new String(serverResponseBody,StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject=new JSONObject(result);
            if(jsonObject.getString("status").equals("1")){
                // The upload reply carries no section marker, so mpu_choice decides which fields
                // are locked; just_submitted true makes the badge show an orange SUBMITTED.
                switch(mpu_choice){
                    case 0:progressDialog.setMessage("Submitted PAN Details Successfully!");
                        disablePANfields();
                        alterStatustv(2,true,"Submitted");
                        progressDialog.dismiss();
                        break;
                    case 1:progressDialog.setMessage("Submitted Bank Account Details Successfully!");
                        disableBADfields();
                        alterStatustv(3,true,"Submitted");
                        progressDialog.dismiss();
                        break;
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception exception) {
        // Fields are not locked here, so the user can correct them and submit again.
        progressDialog.dismiss();
        Toast.makeText(getContext(), "Something went wrong Try Again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled() {

    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
