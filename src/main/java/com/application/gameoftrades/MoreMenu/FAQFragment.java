/*
 * Each time the view is created, it posts the access key to the FAQ endpoint through the shared
 * Volley queue. On a status "1" reply, it rebuilds the list from the "data" array and attaches a
 * new Adapter_Faq. A reply with any other status, or JSON that fails to parse, leaves the list as
 * it was.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the frequently asked questions from the server, numbered in the order they arrive.
 */
public class FAQFragment extends Fragment {

    private RecyclerView rvFaq;
    /**
     * Created with the fragment and cleared before each refill, so a repeated request never
     * duplicates the questions.
     */
    private ArrayList<POJO_Faq> faqArrayList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_faq, container, false);
        rvFaq = v.findViewById(R.id.fragment_faq_rv);
        // Without a layout manager, the RecyclerView lays out no rows at all.
        rvFaq.setLayoutManager(new LinearLayoutManager(getContext()));
        getData();
        return v;
    }

    private void getData() {
        // Volley delivers the reply on the main thread, so onResponse can touch the views
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_FAQS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        faqArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            faqArrayList.add(GsonHandler.getGsonParser().fromJson(jsonArray.getJSONObject(i).toString(), POJO_Faq.class));
                        }
                        // A new adapter is built on every successful reply instead of the old one
                        // being notified.
                        rvFaq.setAdapter(new Adapter_Faq(getContext(), faqArrayList));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures go to VolleyErrorHandler, and the list keeps whatever
                // it showed before.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            // Volley sends these values as form fields of the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }
}
