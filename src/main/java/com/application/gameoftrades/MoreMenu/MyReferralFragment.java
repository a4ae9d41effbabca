/*
 * Reads the user id from the stored profile when the view is created, then posts it with the
 * access key to the referrals endpoint. A status "1" reply replaces the list with the parsed
 * "data" array and sets a new Adapter_Referral_List on the ListView. Other statuses, and JSON that
 * cannot be parsed, leave the view unchanged.
 */
package com.application.gameoftrades.MoreMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the friends who registered with the user's referral code. With none, the adapter shows its
 * single "no referral joined" row.
 */
public class MyReferralFragment extends Fragment {

    private ListView lvReferrals;
    private ArrayList<Pojo_My_referral> referralArrayList = new ArrayList<>();
    /**
     * Read in onCreateView before getData runs, because getParams sends it when Volley builds the
     * request body.
     */
    private String userid;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_referral, container, false);
        lvReferrals = v.findViewById(R.id.fragment_my_referral_lv);
        // Taken from the profile saved on this device, so the list belongs to whoever is logged in
        // there.
        userid = (String) new SharedPreferenceHandler(getContext()).getUser().get("userid");
        getData();
        return v;
    }

    private void getData() {
        // Volley delivers the reply on the main thread, so the ListView is set directly in this
        // callback.
        StringRequest request = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_REFERRALS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Cleared first so that a second reply replaces the list rather than
                        // extending it; an empty array still reaches the adapter below.
                        referralArrayList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            referralArrayList.add(GsonHandler.getGsonParser().fromJson(jsonArray.getJSONObject(i).toString(), Pojo_My_referral.class));
                        }
                        // A new adapter is built on every successful reply instead of the old one
                        // being notified.
                        lvReferrals.setAdapter(new Adapter_Referral_List(getContext(), referralArrayList));
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures go to VolleyErrorHandler with the fragment's context, and the list is
                // left as it was.
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Both values go out as form fields of the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("userid", userid);
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(request);
    }
}
