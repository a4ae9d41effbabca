/*
 * Shows a static page fetched from the server: onCreateView inflates the layout, binds the title
 * and content TextViews, then posts a request through the shared Volley queue. The request sends
 * the access key and the about-us page id as form parameters. On a response with status "1", the
 * title and content strings are stored in fields and rendered as HTML by setData. Views must be
 * bound before the request is queued, because the response callback writes into them.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

public class AboutUsFragment extends Fragment {

    private String TAG = "AboutUsFragment";

    // Widgets
    private TextView tvPageTitle, tvPageContent;

    // Variables
    private String pageTitle, pageContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        // Initialize widgets
        initViews(view);

        // Fetch data
        getData();

        return view;
    }


    /**
     * Renders the stored HTML strings into the two TextViews. From API 24 (N) the flags overload
     * of Html.fromHtml is used; older devices get the one-argument form.
     */
    private void setData() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            tvPageTitle.setText(Html.fromHtml(pageTitle, Html.FROM_HTML_MODE_LEGACY));
            tvPageContent.setText(Html.fromHtml(pageContent, Html.FROM_HTML_MODE_LEGACY));

        } else {

            tvPageTitle.setText(Html.fromHtml(pageTitle));
            tvPageContent.setText(Html.fromHtml(pageContent));

        }

    }


    private void getData() {

        // Expects a body such as {"status":"1","data":{"page_title":...,"page_content":...}}. Any
        // other status leaves the views unchanged. A missing key or malformed body throws
        // JSONException, which is only printed.
        StringRequest getDataRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_STATICPAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");

                    if (status.equals("1")) {
                        JSONObject jsonObjData = jsonObj.getJSONObject("data");
                        pageTitle = jsonObjData.getString("page_title");
                        pageContent = jsonObjData.getString("page_content");

                        setData();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP failures go to VolleyErrorHandler, built from the fragment's
                // current context.
                VolleyErrorHandler handler = new VolleyErrorHandler(getContext());
                handler.HandleError(error);

            }
        }) {
            // Volley sends these pairs as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("pageid", HandleApiUrl.ABOUT_US_PAGE_ID);

                return params;
            }
        };


        VolleySingelton.getInstance(getContext()).addToRequestQueue(getDataRequest);

    }

    private void initViews(View view) {
        tvPageTitle = view.findViewById(R.id.fragment_about_us_tv_page_title);
        tvPageContent = view.findViewById(R.id.fragment_about_us_tv_page_content);
    }

}
