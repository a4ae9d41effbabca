/*
 * Shows the user's saved profile, sends changes to email and mobile number as POST requests, and
 * replaces the profile picture by uploading an image picked from the gallery as a multipart
 * request. onCreateView binds the views, copies the saved profile from SharedPreferenceHandler
 * into fields, fills the form and then hooks taps to onClick. Email and mobile taps read and
 * validate the fields, then send a Volley request whose reply hides the spinner and shows the
 * server message; a mobile change the server accepts continues in OTPActivity. A picked image is
 * resolved to a file path by getPath and uploaded in the background, and the outcome comes back
 * through the delegate callbacks of the upload receiver, which is registered between onResume and
 * onPause.
 */
package com.application.gameoftrades.MenuMyProfile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.LoginAndRegistration.OTPActivity;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.HidingKeyboard;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for every tappable view and as the delegate that the upload
 * receiver reports progress, errors and completion to.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener, SingleUploadBroadcastReceiver.Delegate {
    //Variables Declaration
    private ImageView ivEditProfile;
    private CircularImageView civProfile;
    /**
     * The two update labels double as buttons; each is hidden while its request runs and its
     * progress bar is shown in its place.
     */
    private TextView tvUsername, tvUpdateEmail, tvUpdateMobile;
    private ProgressBar pbUpdateEmail,pbUpdateMobile;
    /**
     * Only etEmail and etMobile are read back and sent; the name and username fields are filled
     * for display and only open the disclaimer when tapped.
     */
    private EditText etFname, etLname, etUsername, etEmail, etMobile;
    /**
     * Text for the disclaimer dialog shown when the first name, last name or username field is
     * tapped.
     */
    private static String MSG = "First Name, Last Name and Username are not editable here. Kindly contact Service Team.";
    private static String TAG = "EditProfileFragment";
    private Dialog disclaimerDialog;
    //Variables for storage
    private String profileImageUrl, userid, fname, lname, username, email, mobile, path;

    //Image paths
    private Uri resultUri;
    /**
     * Used both as the gallery request code checked in onActivityResult and as the request code
     * for the storage permission prompt.
     */
    private static final int PICK_IMAGE_GALLERY = 101;

    //which is important for making broadcast receivers for uploads.
    private final SingleUploadBroadcastReceiver uploadReceiver = new SingleUploadBroadcastReceiver();

    public EditProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver's registration paired
        // with the fragment's visible period, so upload callbacks only reach this fragment while
        // it is resumed.
        uploadReceiver.register(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        uploadReceiver.unregister(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        //HiddingKeyboard
        HidingKeyboard.setupUI(rootView.findViewById(R.id.fragment_edit_profile_ll_container), getActivity());

        // Views must be bound before setEditProfile writes into them, and getCurrentProfile must
        // fill the fields it reads, so these three calls keep this order.
        initViews(rootView);

        getCurrentProfile();

        setEditProfile();

        // Listeners are attached last, after the fields hold the saved values.
        initListeners();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        //Vibrator
        VibrationHandler.getInstance(getContext()).vibrate(40);

        switch (v.getId()) {
            case R.id.fragment_edit_profile_iv_edit_profile: {
                getCropImage();
                break;
            }
            case R.id.fragment_edit_profile_et_username: {
                showAlert(MSG);
                break;
            }
            case R.id.fragment_edit_profile_et_fname: {
                showAlert(MSG);
                break;
            }
            case R.id.fragment_edit_profile_et_lname: {
                showAlert(MSG);
                break;
            }

            case R.id.fragment_edit_profile_tv_update_email: {
                // Copies the trimmed field text into email and mobile before validation, because
                // validateEmail, validateMobile and the request parameters read those fields
                // rather than the views.
                getValue();
                // The non-short-circuit | runs both checks every time, so each one updates the
                // field's error text and background; either failing stops the request. For an
                // empty field the format check runs second, so its message is the one left on the
                // field.
                if (!(checkEmpty(etEmail)) | !validateEmail()) {
                    return;
                }
                updateEmail();
                break;
            }
            case R.id.fragment_edit_profile_tv_update_mobile: {
                getValue();
                if (!(checkEmpty(etMobile)) | !validateMobile()) {
                    // Returning instead of breaking makes no difference here because nothing
                    // follows the switch.
                    return;
                }
                updateMobile();
                break;
            }
        }
    }

    private void updateMobile() {
        // Swaps the label for the spinner so it cannot be tapped again while the request is in
        // flight; every reply path below swaps them back.
        pbUpdateMobile.setVisibility(View.VISIBLE);
        tvUpdateMobile.setVisibility(View.GONE);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, HandleApiUrl.URL_UPDATE_MOBILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply can arrive after the fragment has been detached, when getContext would
                // give null and the views no longer matter, so it is dropped.
                if (!isAdded()) return;
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    String status=jsonObject.getString("status");
                    String msg=jsonObject.getString("msg");
                    // A status of "1" means the server accepted the number. The OTP screen then
                    // gets the new number and the flag "update" inside a bundle stored under
                    // "otpBundle". Any other status only shows the server's msg.
                    if(status.equals("1")){
                        Intent ichangeMobileOTP = new Intent(getContext(), OTPActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("mobileno", mobile);
                        bundle.putString("flag", "update");
                        ichangeMobileOTP.putExtra("otpBundle", bundle);
                        startActivity(ichangeMobileOTP);

                    }else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    pbUpdateMobile.setVisibility(View.GONE);
                    tvUpdateMobile.setVisibility(View.VISIBLE);
                }catch (JSONException e){
                    e.printStackTrace();
                    pbUpdateMobile.setVisibility(View.GONE);
                    tvUpdateMobile.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Something went wrong Try Again", Toast.LENGTH_SHORT).show();
                pbUpdateMobile.setVisibility(View.GONE);
                tvUpdateMobile.setVisibility(View.VISIBLE);
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param= new HashMap<>();
                param.put("accesskey", HandleApiUrl.accessKey);
                param.put("userid", userid);
                param.put("newmobileno", mobile);
                return param;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void updateEmail() {
        pbUpdateEmail.setVisibility(View.VISIBLE);
        tvUpdateEmail.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_UPDATE_EMAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // Both outcomes show the server's msg; the status is not used to change
                    // anything else on screen.
                    if (status.equals("1")) {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                    pbUpdateEmail.setVisibility(View.GONE);
                    tvUpdateEmail.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pbUpdateEmail.setVisibility(View.GONE);
                    tvUpdateEmail.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pbUpdateEmail.setVisibility(View.GONE);
                tvUpdateEmail.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "Something went wrong Try Again", Toast.LENGTH_SHORT).show();
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("accesskey", HandleApiUrl.accessKey);
                param.put("userid", userid);
                // Sends the email read by getValue on the latest tap, not the value loaded from
                // preferences.
                param.put("email", email);

                return param;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }
    //Uploading the image to the server
    private void uploadProfilePic() {
        // getPath returns "" when the Uri, context or cursor is null, and null when the gallery names no
        // file; the uploader then refuses the path and the user is told.
        path = getPath(resultUri);
        // The same random id is given to the receiver and to the upload request, which ties this
        // upload's callbacks to this fragment as their delegate.
        String uuid = UUID.randomUUID().toString();
        uploadReceiver.setDelegate(this);
        uploadReceiver.setUploadID(uuid);
        try {
            if(getContext().getApplicationContext()!=null){
                new MultipartUploadRequest(getActivity().getApplicationContext(), uuid, HandleApiUrl.URL_UPLOAD_PROFILE_PIC)
                        .addFileToUpload(path, "UserProfileImage") //Adding file
                        .addParameter("accesskey", HandleApiUrl.accessKey)
                        .addParameter("userid", userid) //Adding text parameter to the request
                        .setMaxRetries(1)
                        .startUpload(); //Starting the upload
            }
        } catch (MalformedURLException e) {
            // A malformed upload URL is only logged; the user sees no message.
            e.printStackTrace();
        }catch (FileNotFoundException | IllegalArgumentException e){
            e.printStackTrace();
            Toast.makeText(getContext(), "Something went wrong Try Again", Toast.LENGTH_SHORT).show();
        }
    }

    //Resolves the file path behind a content Uri
    public String getPath(Uri uri) {
        // Starts as "" so that a null Uri or a null cursor both give an empty path.
        String path="";
        if(getContext().getApplicationContext()!=null && uri!=null){
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                // Asks the content resolver for the single DATA column of the picked image, which
                // holds its file path.
                cursor = getActivity().getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
                int column_index = 0;
                if (cursor != null) {
                    column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row is read, since a single picked image yields one row.
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
            } finally {
                // The cursor is closed in finally, so it is released even if getColumnIndexOrThrow
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return path;
    }

    //Method to get image from gallery
    private void getCropImage() {
        // Without the permission only the request is made; the picker opens on the next tap once
        // it is granted.
        if (!checkCameraPermission()) {
            checkAndRequestStorageCameraPermissions();
            return;
        }
        // ACTION_PICK on the external images collection opens a picker that returns the chosen
        // image as a content Uri in the result's data.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Start the Intent
        startActivityForResult(photoPickerIntent, PICK_IMAGE_GALLERY);
    }

    private void getValue() {
        // Trimming means a field holding only spaces counts as empty, and stray spaces around a
        // number do not count toward its 10 characters.
        email = etEmail.getText().toString().trim();
        mobile = etMobile.getText().toString().trim();
    }

    private void getCurrentProfile() {
        // Values are cast straight to String; keys missing from the stored profile come back as
        // null.
        Map<String, Object> profileData = new SharedPreferenceHandler(getContext()).getProfile();
        userid = (String) profileData.get("userid");
        fname = (String) profileData.get("firstname");
        lname = (String) profileData.get("lastname");
        username = (String) profileData.get("username");
        email = (String) profileData.get("email");
        mobile = (String) profileData.get("contactno");
        profileImageUrl = (String) profileData.get("UserProfileImage");
    }

    //Method to set the profile data to profile
    private void setEditProfile() {
        tvUsername.setText(username);
        etFname.setText(fname);
        etLname.setText(lname);
        etUsername.setText(username);
        etEmail.setText(email);
        etMobile.setText(mobile);
        // An empty URL leaves the image set by the layout. Otherwise Picasso shows the my_profile
        // drawable while it loads, then scales the image to fill the circle and crops the
        // overflow.
        if (!profileImageUrl.isEmpty()) {
            Picasso.get().load(profileImageUrl).fit().centerCrop().placeholder(R.drawable.my_profile).into(civProfile);
        }
    }

    //Method to set image to profile component
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Results for other request codes, or a cancelled pick, are ignored.
        if (requestCode == PICK_IMAGE_GALLERY && resultCode == Activity.RESULT_OK) {
            if (imageReturnedIntent != null) {
                resultUri = imageReturnedIntent.getData();
                // The picked image is shown at once, before the upload finishes; a failed upload
                // does not revert it.
                Picasso.get().load(resultUri).into(civProfile);
                uploadProfilePic();
            }
        }
    }

    private void initViews(View view) {
        civProfile = view.findViewById(R.id.fragment_edit_profile_civ_profile);
        ivEditProfile = view.findViewById(R.id.fragment_edit_profile_iv_edit_profile);
        tvUsername = view.findViewById(R.id.fragment_edit_profile_tv_username);
        tvUpdateEmail = view.findViewById(R.id.fragment_edit_profile_tv_update_email);
        tvUpdateMobile = view.findViewById(R.id.fragment_edit_profile_tv_update_mobile);
        pbUpdateEmail=view.findViewById(R.id.fragment_edit_profile_pb_email);
        pbUpdateMobile=view.findViewById(R.id.fragment_edit_profile_pb_mobile);
        etFname = view.findViewById(R.id.fragment_edit_profile_et_fname);
        etLname = view.findViewById(R.id.fragment_edit_profile_et_lname);
        etUsername = view.findViewById(R.id.fragment_edit_profile_et_username);
        etEmail = view.findViewById(R.id.fragment_edit_profile_et_email);
        etMobile = view.findViewById(R.id.fragment_edit_profile_et_mobile);
    }
    //Method to init listeners
    private void initListeners() {
        ivEditProfile.setOnClickListener(this);
        etFname.setOnClickListener(this);
        etLname.setOnClickListener(this);
        etUsername.setOnClickListener(this);
        tvUpdateEmail.setOnClickListener(this);
        tvUpdateMobile.setOnClickListener(this);
    }
    //Alert message for passing a text
    private void showAlert(String msg) {
        // Builds a new dialog on every call and stores it in the field, which the OK button
        // dismisses.
        disclaimerDialog = new Dialog(getContext());
        disclaimerDialog.setContentView(R.layout.component_disclaimer_dialog);
        // A transparent window background lets the shape drawn by the dialog's own layout show
        // instead of the default frame.
        disclaimerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btn_ok = disclaimerDialog.findViewById(R.id.layout_disclaimer_dialog_btn_ok);
        TextView tv_message = disclaimerDialog.findViewById(R.id.layout_disclaimer_dialog_tv_message);
        tv_message.setText(msg);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disclaimerDialog.dismiss();
            }
        });

        disclaimerDialog.show();
    }

    //Method to check whether the storage read permission is granted
    private boolean checkCameraPermission() {
        // Only read access is checked here; write access is requested in
        // checkAndRequestStorageCameraPermissions but not required to open the picker.
        int ACCESS_FILE = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return ACCESS_FILE == PackageManager.PERMISSION_GRANTED;
    }

    //Method to check and request for the storage permissions
    private boolean checkAndRequestStorageCameraPermissions() {
        int writeFilePermission = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readFilePermission = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissionNeeded = new ArrayList<>();
        // Collects only the permissions still missing: with write granted and read denied, the
        // array holds READ_EXTERNAL_STORAGE alone.
        if (writeFilePermission != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (readFilePermission != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!permissionNeeded.isEmpty()) {
            String[] permissionArray = new String[permissionNeeded.size()];
            permissionNeeded.toArray(permissionArray);
            // The request goes through the host activity, so the grant result is delivered to the
            // activity, not to this fragment; the picker does not reopen on its own.
            ActivityCompat.requestPermissions(getActivity(), permissionArray, PICK_IMAGE_GALLERY);
            return false;
        }
        // True means both storage permissions were already granted and nothing was requested.
        return true;
    }

    //Method to check and request for the location permissions, not used here
    private boolean checkAndRequestLocationPermissions() {
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> permissionNeeded = new ArrayList<>();
        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!permissionNeeded.isEmpty()) {
            String[] permissionArray = new String[permissionNeeded.size()];
            permissionNeeded.toArray(permissionArray);
            // Uses request code 1, separate from the storage request code 101.
            ActivityCompat.requestPermissions(getActivity(), permissionArray, 1);
            return false;
        }
        return true;
    }

    //Method to check for the field not empty
    private boolean checkEmpty(EditText editText) {
        String value = editText.getText().toString();
        // The text is not trimmed here, but both callers run getValue first, which trims the email
        // and mobile values.
        if (value.isEmpty()) {
            editText.setError("field can't be empty");
            editText.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            // Clearing the error and restoring the normal background undoes the marks a previous
            // failed check left on the field.
            editText.setError(null);
            editText.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    //Method to Validate Email
    private boolean validateEmail() {
        boolean validateEmail = email.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");
        if (!validateEmail) {
            etEmail.setError("Please enter valid email address");
            etEmail.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            etEmail.setError(null);
            etEmail.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    //Method to Validate mobile number
    private boolean validateMobile() {
        // Only the length is tested: any 10-character trimmed value passes, and 9 or 11 characters
        // fail.
        int len = mobile.length();

        if (len != 10) {
            etMobile.setError("Please enter 10 digit mobile number");
            etMobile.setBackgroundResource(R.drawable.edittext_error_bg);
            return false;
        } else {
            etMobile.setError(null);
            etMobile.setBackgroundResource(R.drawable.edittext_bg);
            return true;
        }
    }

    @Override
    public void onProgress(int progress) {
        // Shows a toast each time the receiver reports progress, without the percentage it
        // receives.
        Toast.makeText(getContext(), "Image Upload in progress", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgress(long uploadedBytes, long totalBytes) {

    }

    @Override
    public void onError(Exception exception) {
        // Shows the exception's text after the fixed message.
        Toast.makeText(getContext(), "Something Went Wrong"+exception.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleted(int serverResponseCode, byte[] serverResponseBody) {
        // A null body shows nothing, whatever the response code.
        if(serverResponseBody!=null){
            try {
                // The body is decoded as UTF-8 and read for the same "status" and "msg" keys as
                // the Volley replies; both outcomes just show msg.
                JSONObject jsonObject = new JSONObject(new String(serverResponseBody, "UTF-8"));
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                if (status.equals("1")) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException | UnsupportedEncodingException e) {
                // A body that is not the expected JSON is only logged, so the user gets no
                // message.
                e.printStackTrace();
            }

        }


    }

    @Override
    public void onCancelled() {

    }
}
