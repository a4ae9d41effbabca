/*
 * Shows the terms and conditions page fetched from the server. On creation the text view is looked
 * up, then one POST asks the static-page endpoint for the page id held in HandleApiUrl, and the
 * returned HTML is rendered into that view. The window is kept in immersive full screen by
 * reapplying the hiding flags on focus and visibility changes.
 */
package com.application.gameoftrades.LoginAndRegistration;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsActivity extends AppCompatActivity implements View.OnSystemUiVisibilityChangeListener {

    //TAG
    private static final String TAG = "Terms_And_Conditions";

    //STRINGS
    private String page_content;

    //Hiding Status bar Instances
    private View decorView;

    //VIEWS
    private TextView tvTermsAndConditions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms__and__conditions);

        // initViews must run first so that tvTermsAndConditions exists when the response arrives.
        initViews();

        getData();
    }

    private void getData() {

        // The response is JSON whose "data" object holds the page HTML in "page_content". Any
        // status other than "1" leaves the text view as it was. The error listener only hands
        // failures to VolleyErrorHandler and puts no message of its own on screen.
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_STATICPAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if(status.equals("1"))
                            {
                                JSONObject dataObject = object.getJSONObject("data");
                                page_content = dataObject.getString("page_content");

                                // The Html.fromHtml overload with a mode flag exists from Android
                                // N on; older versions use the single-argument form, which parses
                                // the legacy way.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    tvTermsAndConditions.setText(Html.fromHtml(page_content, Html.FROM_HTML_MODE_LEGACY));

                                } else
                                    tvTermsAndConditions.setText(Html.fromHtml(page_content));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response or a missing field ends here with a short
                            // toast.
                            Toast.makeText(TermsConditionsActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                new VolleyErrorHandler(TermsConditionsActivity.this).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the access key and the page id that selects the terms page
                // on the server.
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("pageid",HandleApiUrl.TERMS_CONDITIONS_PAGE_ID);
                return params;
            }
        };
        VolleySingelton.getInstance(TermsConditionsActivity.this).addToRequestQueue(request);
    }

    private void initViews() {

        //For Status Bar Hiding Instances
        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(this);

        //TEXT VIEWS
        tvTermsAndConditions = findViewById(R.id.activity_terms_and_conditions_tv);
    }

    //Below Overrride Methods For SystemBars(Action Bar) Hiding
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // The bars may have been shown while the window lost focus, so the immersive flags are
        // reapplied when focus returns.
        if (hasFocus) {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {

        // A value of 0 means the bars became visible again, so they are hidden right away.
        if (visibility == 0)
            decorView.setSystemUiVisibility(hideSystemBars());
    }

    //Hiding Key Board
    private void hideSoftKeyBoard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    private int hideSystemBars() {
        // Sticky immersive flags: the layout runs full screen behind hidden status and navigation
        // bars and stays stable when they briefly reappear.
        return View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
}
