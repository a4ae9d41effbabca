/*
 * Shows knowledge-hub videos as thumbnail rows. Each bind takes the item's content as a video
 * link, pulls the "v" query parameter out of it, loads the matching still image with Glide and
 * makes the row clickable. A click parses the link again for the row's current adapter position.
 * It then hands the position, link and id to the knowledgeHubListener supplied by the host.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;
import com.bumptech.glide.Glide;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Map;

public class Adapter_KnowledgeHub_Videos extends RecyclerView.Adapter<Adapter_KnowledgeHub_Videos.ViewHolder> {

    private String TAG = "Adapter_KnowledgeHub_Videos";
    private Context context;
    private ArrayList<Pojo_Knowledge_Hub> pojoArrayList;
    private String link, videoId;
    private knowledgeHubListener anInterface;

    public Adapter_KnowledgeHub_Videos(Context context, ArrayList<Pojo_Knowledge_Hub> pojoArrayList, knowledgeHubListener anInterface) {
        this.context = context;
        this.pojoArrayList = pojoArrayList;
        this.anInterface = anInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_knowledgehub_videos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Any exception thrown in this block, such as one from a malformed link, lands in the
        // catch below, so a bad link affects only its own row.
        try {

            link = pojoArrayList.get(position).getContent();
            // For example, ".../watch?v=abc123&t=5" gives the query "v=abc123&t=5", the map
            // {v=abc123, t=5} and videoId "abc123". A link without "?", a pair without "=", or a
            // repeated key throws. The row then shows the placeholder and opens nothing (below).
            final String query = link.split("\\?")[1];
            final Map<String, String> map = Splitter.on('&').trimResults().withKeyValueSeparator('=').split(query);
            videoId = map.get("v");


            // The thumbnail address is built only from the parsed id. The placeholder shows while
            // the image loads.
            final String url = "http://img.youtube.com/vi/" + videoId + "/0.jpg";

            Glide.with(context)
                    .load(url)
                    .centerInside()
                    .placeholder(R.drawable.my_profile)
                    .into(holder.ivVideoThumbnail);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition is read at click time, so the link and id passed on
                    // belong to the item the row holds now, not to the position seen at bind.
                    link = pojoArrayList.get(holder.getAdapterPosition()).getContent();

                    final String query = link.split("\\?")[1];
                    final Map<String, String> map = Splitter.on('&').trimResults().withKeyValueSeparator('=').split(query);
                    videoId = map.get("v");

                    anInterface.onVideoClick(holder.getAdapterPosition(), link, videoId);

                }
            });

        } catch (Exception e) {
            Glide.with(context).load(R.drawable.my_profile).centerInside().into(holder.ivVideoThumbnail);
            // Clearing the listener stops a recycled row from keeping the click handler of an item
            // it showed before.
            holder.itemView.setOnClickListener(null);
        }

    }


    /**
     * Callback for the host screen. onVideoClick receives the adapter position, the full link and
     * the parsed "v" value.
     */
    public interface knowledgeHubListener {
        public void onVideoClick(int position, String link, String videoId);
    }

    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * ivPlay and ivVideoThumbnail are looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPlay, ivVideoThumbnail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivPlay = itemView.findViewById(R.id.component_knowledgehub_videos_iv_play_button);
            ivVideoThumbnail = itemView.findViewById(R.id.component_knowledgehub_videos_iv_thumbnail);

        }
    }


}
