/*
 * Shows a knowledge hub screen with a horizontal, page-snapping strip of videos above a vertical
 * list of text articles, both fetched in one POST request. getData shows shimmer placeholders and
 * queues the request. On a status of "1" it splits the returned items by hub type into the two
 * shared lists, builds fresh adapters over them and redraws the dash indicator row. The video
 * adapter calls back into onVideoClick, which opens the video in a YouTube app or, failing that,
 * in a browser. initViews must run before getData, since getData and both callbacks use the views
 * it looks up.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.GsonHandler;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.VolleyErrorHandler;
import com.application.gameoftrades.Utility.VolleySingelton;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the video adapter's click listener and is passed in as this when that adapter is
 * built.
 */
public class KnowledgeHubFragment extends Fragment implements Adapter_KnowledgeHub_Videos.knowledgeHubListener  {

    private RecyclerView rvVideos, rvArticles;
    /**
     * The adapters get both lists by reference, so each successful response clears and refills
     * these same objects rather than replacing them.
     */
    private ArrayList<Pojo_Knowledge_Hub> articleArrayList = new ArrayList<>();
    private ArrayList<Pojo_Knowledge_Hub> videoArrayList = new ArrayList<>();
    private Adapter_KnowledgeHub_Articles adapterArticle;
    private Adapter_KnowledgeHub_Videos adapterVideos;
    /**
     * Reused for each item parsed in the response loop, so after a load it holds only the last
     * item.
     */
    private Pojo_Knowledge_Hub pojo_knowledge_hub;
    private String TAG = "KnowledgeHubFragment";
    private ShimmerFrameLayout sflArticles, sflVideos;
    /**
     * Holds one dash per video, rebuilt by initSlider, where index i stands for video i.
     */
    private TextView[] tvVideoSlider;
    private LinearLayout llVideoSlider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge_hub, container, false);
        initViews(view);
        // getData is asynchronous, so the lists fill only when the response arrives. On a fresh
        // fragment the video list is still empty at the next call, so initSlider(0) only clears
        // the indicator row; the response builds it again.
        getData();
        initSlider(0);
        return view;
    }

    /**
     * Runs after every successful response and builds new adapters and layout managers each time,
     * so the lists always show the freshly parsed data.
     */
    private void initRecyclerViews(){
        LinearLayoutManager llmVideo = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        LinearLayoutManager llmArticle = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        adapterArticle = new Adapter_KnowledgeHub_Articles(getContext(), articleArrayList);
        adapterVideos = new Adapter_KnowledgeHub_Videos(getContext(), videoArrayList, this);

        rvArticles.setLayoutManager(llmArticle);
        rvVideos.setLayoutManager(llmVideo);

        rvArticles.setAdapter(adapterArticle);
        rvVideos.setAdapter(adapterVideos);

        // PagerSnapHelper settles the strip on one video at a time, so when it comes to rest a
        // single item is normally fully visible for the listener below.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvVideos);

        rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager layoutManager = ((LinearLayoutManager)rvVideos.getLayoutManager());
                    // This is checked only once scrolling stops. NO_POSITION comes back when no
                    // item is fully on screen, and then the indicator is left as it was.
                    int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(pos == RecyclerView.NO_POSITION){
                        return;
                    }
                    initSlider(pos);
                }
            }
        });
    }

    /**
     * Hides the lists behind shimmer placeholders until the request answers, with data or with an
     * error.
     */
    private void getData(){
        rvVideos.setVisibility(View.GONE);
        rvArticles.setVisibility(View.GONE);
        sflArticles.setVisibility(View.VISIBLE);
        sflVideos.setVisibility(View.VISIBLE);
        sflVideos.startShimmer();
        sflArticles.startShimmer();

        // Sends the access key and page id "5" as form parameters, and the queue from
        // VolleySingelton calls back one of the two listeners.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HandleApiUrl.URL_GET_KNOWLEDGEHUB, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The placeholders give way to the lists before any parsing, so they come down
                // even when status is not "1" or the JSON fails to parse.
                sflVideos.stopShimmer();
                sflArticles.stopShimmer();
                rvVideos.setVisibility(View.VISIBLE);
                rvArticles.setVisibility(View.VISIBLE);
                llVideoSlider.setVisibility(View.VISIBLE);
                sflArticles.setVisibility(View.GONE);
                sflVideos.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equals("1")){
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Clearing first keeps a repeated load from doubling the entries.
                        videoArrayList.clear();
                        articleArrayList.clear();

                        for(int i=0; i<jsonArray.length(); i++){
                            String jsonObjStr = jsonArray.getJSONObject(i).toString();
                            pojo_knowledge_hub = GsonHandler.getGsonParser().fromJson(jsonObjStr, Pojo_Knowledge_Hub.class);
                            pojo_knowledge_hub.setExpand(false);
                            // Items are routed by exact, case-sensitive hub type: "Text" goes to
                            // articles, "YouTube" goes to videos, and any other value is dropped.
                            // For example, items typed Text, YouTube and Video give one article
                            // and one video.
                            if(pojo_knowledge_hub.getHubType().equals("Text"))
                                articleArrayList.add(pojo_knowledge_hub);
                            else if(pojo_knowledge_hub.getHubType().equals("YouTube"))
                                videoArrayList.add(pojo_knowledge_hub);
                        }
                        initRecyclerViews();
                        // Resets the indicator to the first video, matching where the new adapter
                        // starts.
                        initSlider(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the lists are shown empty and the error is passed to
                // VolleyErrorHandler.
                sflVideos.stopShimmer();
                sflArticles.stopShimmer();
                rvVideos.setVisibility(View.VISIBLE);
                rvArticles.setVisibility(View.VISIBLE);
                sflArticles.setVisibility(View.GONE);
                sflVideos.setVisibility(View.GONE);
                new VolleyErrorHandler(getContext()).HandleError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesskey", HandleApiUrl.accessKey);
                params.put("pageid", "5");
                return params;
            }
        };
        VolleySingelton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Rebuilds the indicator from scratch: one white em dash per video, with the dash at pos
     * turned orange. With three videos and pos 1 the row reads white, orange, white. With no
     * videos the row is only emptied.
     */
    private void initSlider(int pos){
        tvVideoSlider = new TextView[videoArrayList.size()];
        llVideoSlider.removeAllViews();

        for(int i=0; i<tvVideoSlider.length; i++){
            tvVideoSlider[i] = new TextView(getContext());
            tvVideoSlider[i].setText(Html.fromHtml("&mdash;"));
            tvVideoSlider[i].setTextSize(24);
            tvVideoSlider[i].setTextColor(getResources().getColor(R.color.colorWhite));
            llVideoSlider.addView(tvVideoSlider[i]);
        }
        if(tvVideoSlider.length > 0)
            tvVideoSlider[pos].setTextColor(getResources().getColor(R.color.colorOrange));
    }

    private void initViews(View view){
        rvVideos = view.findViewById(R.id.fragment_knowledge_hub_rv_videos);
        rvArticles = view.findViewById(R.id.fragment_knowledge_hub_rv_articles);
        sflArticles = view.findViewById(R.id.fragment_knowledge_hub_articles_sfl);
        sflVideos = view.findViewById(R.id.fragment_knowledge_hub_videos_sfl);
        llVideoSlider = view.findViewById(R.id.fragment_knowledge_hub_ll_video_slider);
    }

    /**
     * Returns whether the package named packageName is installed. NameNotFoundException is
     * the "not installed" signal.
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // Only whether this lookup throws matters; the returned package info is not kept.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onVideoClick(int position, String link, String videoId) {
        // The vnd.youtube scheme targets an installed YouTube app. resolveActivity returns null
        // when no activity can handle it, and then a watch URL with the same video id goes to
        // whatever handles web links.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        if(appIntent.resolveActivity(getContext().getPackageManager()) == null){
            // No YouTube app available, fall back to the browser
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
            startActivity(webIntent);
        }else {
            startActivity(appIntent);
        }
    }
}
