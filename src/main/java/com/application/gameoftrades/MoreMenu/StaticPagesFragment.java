/*
 * onCreateView binds the two text views, then queues a POST carrying the access key and, when the
 * arguments hold one, the page id. On a status "1" reply, the title and body strings are stored in
 * fields, and setData converts each from HTML into its view. Subclasses change only the url or the
 * arguments in their constructor; the request, parsing and rendering are shared.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Shows the static page named by the "pageid" argument, title and body rendered as styled text.
 * Subclasses fix the page id, or the endpoint when it answers a page without one.
 */
public class StaticPagesFragment extends Fragment {
    private TextView tvPageTitle, tvPageContent;
    /**
     * Filled only by a successful reply; setData reads them, so it must not run before onResponse
     * has stored both.
     */
    private String pageTitle, pageContent;

    /**
     * The endpoint that answers the page; it replies with the same "data" object as staticpage.
     */
    protected String url = HandleApiUrl.URL_GET_STATICPAGE;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_static_pages, container, false);
        // The views are bound before the request is queued, so the reply always finds them set.
        initViews(v);
        getData();
        return v;
    }

    private void setData() {
        // Html.fromHtml without flags is deprecated from API 24, and FROM_HTML_MODE_LEGACY gives
        // the same result there, so both branches render alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPageTitle.setText(Html.fromHtml(pageTitle, Html.FROM_HTML_MODE_LEGACY));
            tvPageContent.setText(Html.fromHtml(pageContent, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvPageTitle.setText(Html.fromHtml(pageTitle));
            tvPageContent.setText(Html.fromHtml(pageContent));
        }
    }

    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status "1" fills the page; anything else leaves it blank.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // getString throws JSONException when a key is missing, and the catch
                        // below swallows it, so a reply without a title or body leaves the page
                        // blank.
                        pageTitle = data.getString("page_title");
                        pageContent = data.getString("page_content");

                        // Called only after both fields are set, so fromHtml never receives a null
                        // string from this path.
                        setData();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures go to VolleyErrorHandler, and the page stays empty.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields of the POST body; with the default url and no arguments,
                // only the access key goes.
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                // Volley rejects null values, so the page id is sent only when one was given.
                if (getArguments() != null && getArguments().getString("pageid") != null)
                    params.put("pageid", getArguments().getString("pageid"));
                return params;
            }
        };
        // The request queue is shared through VolleySingelton, obtained with this fragment's
        // context.
        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void initViews(View v) {
        tvPageTitle = v.findViewById(R.id.fragment_static_pages_tv_page_title);
        tvPageContent = v.findViewById(R.id.fragment_static_pages_tv_page_content);
    }
}
