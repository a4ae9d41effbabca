/*
 * Fetches the how-to-play static page and shows both its title and its body as HTML-styled text in
 * two TextViews. onCreateView binds the views and then starts the request. The success callback
 * stores title and content in fields and calls setData, which converts both with Html.fromHtml.
 * Because the body goes into a TextView rather than a WebView, only the tags Html.fromHtml handles
 * keep their formatting.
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

public class HowToPlayFragment extends Fragment {
    private String TAG = "HowToPlayFragment";

    private TextView tvPageTitle,tvPageContent;
    /**
     * Set only by a successful response; setData relies on both being filled before it runs.
     */
    private String pageTitle,pageContent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_how_to_play, container, false);
        initViews(v);

        // Runs after initViews because the response callback writes straight into the bound
        // TextViews.
        getData();
        return v;
    }

    private void setData() {
        // On N and later the flags overload is used; earlier versions only have the one-argument
        // form, which behaves like FROM_HTML_MODE_LEGACY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPageTitle.setText(Html.fromHtml(pageTitle,Html.FROM_HTML_MODE_LEGACY));
            tvPageContent.setText(Html.fromHtml(pageContent, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvPageTitle.setText(Html.fromHtml(pageTitle));
            tvPageContent.setText(Html.fromHtml(pageContent));
        }
    }

    private void getData() {
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_STATICPAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than "1" leaves the layout's default text in place, and a
                    // JSON error is only printed to the log.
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
                // The server chooses which page to return solely from this pageid; the contest
                // pricing page uses the same endpoint with a different id.
                params.put("pageid", HandleApiUrl.HOW_TO_PLAY_PAGE_ID);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void initViews(View v) {
        tvPageTitle = v.findViewById(R.id.fragment_how_to_play_tv_page_title);
        tvPageContent = v.findViewById(R.id.fragment_how_to_play_tv_page_content);
    }
}
