/*
 * Fetches the contest pricing static page from the server and displays it. The view is inflated
 * and bound, then getData posts a request whose success callback stores the title and HTML body in
 * fields and calls setData to render them. The title is shown as styled text in a TextView, while
 * the body goes into a WebView so its full HTML layout is kept. Nothing is shown until a response
 * with status "1" arrives.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ContestPricingFragment extends Fragment {
    private String TAG = "ContestPricingFragment";
    private TextView tvPageTitle;
    private WebView wvPageContent;
    /**
     * Filled only by the response callback; setData reads both, so it must not run before a
     * successful response.
     */
    private String pageTitle,pageContent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_pricing, container, false);
        initViews(view);
        // Called after initViews because the response callback writes into the views bound there.
        getData();
        return view;
    }

    private void setData() {
        // The flags overload exists only from Android N; FROM_HTML_MODE_LEGACY matches the
        // behaviour of the one-argument form used on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPageTitle.setText(Html.fromHtml(pageTitle,Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvPageTitle.setText(Html.fromHtml(pageTitle));
        }

        wvPageContent.getSettings().setDefaultFontSize(10);
        // The base URL lets relative links and resources inside the HTML resolve against that
        // address; with a null history URL the WebView records about:blank as the history entry.
        wvPageContent.loadDataWithBaseURL("http://trading-app.example/contest_pricing.html",pageContent, "text/html", "utf-8", null);
    }

    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_STATICPAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any status other than "1" is ignored, and malformed JSON or a missing key
                    // ends in the catch, so the page stays empty in both cases.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        pageTitle = data.getString("page_title");
                        pageContent = data.getString("page_content");

                        setData();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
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
                // The page id is sent as a literal here, whereas the how-to-play and referral
                // pages take theirs from HandleApiUrl constants.
                params.put("pageid", "7");
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void initViews(View v) {
        tvPageTitle = v.findViewById(R.id.fragment_contest_pricing_tv_page_title);
        wvPageContent = v.findViewById(R.id.fragment_contest_pricing_wv);
    }
}
