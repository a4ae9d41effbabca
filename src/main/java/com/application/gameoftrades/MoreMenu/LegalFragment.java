/*
 * Fetches one static page, selected by LEGAL_PAGE_ID, in a POST request and shows its title,
 * last-updated text and body as rendered HTML. getData stores the three strings in fields only
 * when status is "1", then calls setData to fill the views. On any other status, or if parsing
 * fails, the text views are never filled.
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

public class LegalFragment extends Fragment  {

    private TextView tvPageTitle, tvLastUpdated, tvPageContent;
    private String TAG = "LegalFragment";
    /**
     * These hold the raw HTML strings from the last successful response, and setData reads them,
     * so it can run only after they are set.
     */
    private String pageTitle, lastUpdated, pageContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal, container, false);
        initViews(view);
        getData();
        return view;
    }

    private void setData(){
        // The flag-taking fromHtml exists from API 24 (N) on; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPageTitle.setText(Html.fromHtml(pageTitle, Html.FROM_HTML_MODE_LEGACY));
            // Joining the rendered date to a string turns it back into plain text, so entities are
            // decoded but any styling in it is lost.
            tvLastUpdated.setText("LAST UPDATED ON " + Html.fromHtml(lastUpdated, Html.FROM_HTML_MODE_LEGACY));
            tvPageContent.setText(Html.fromHtml(pageContent, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvPageTitle.setText(Html.fromHtml(pageTitle));
            tvLastUpdated.setText("LAST UPDATED ON " + Html.fromHtml(lastUpdated));
            tvPageContent.setText(Html.fromHtml(pageContent));
        }
    }

    private void getData(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_STATICPAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // All three keys must be present, since a missing one throws JSONException and
                    // then nothing is shown.
                    if(jsonObject.getString("status").equals("1")){
                        JSONObject data = jsonObject.getJSONObject("data");
                        pageTitle = data.getString("page_title");
                        lastUpdated = data.getString("last_update");
                        pageContent = data.getString("page_content");

                        setData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go to VolleyErrorHandler and the views are not filled.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("pageid", HandleApiUrl.LEGAL_PAGE_ID);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void initViews(View view){
        tvPageTitle = view.findViewById(R.id.fragment_legal_tv_page_title);
        tvLastUpdated = view.findViewById(R.id.fragment_legal_tv_last_updated);
        tvPageContent = view.findViewById(R.id.fragment_legal_tv_page_content);
    }
}
