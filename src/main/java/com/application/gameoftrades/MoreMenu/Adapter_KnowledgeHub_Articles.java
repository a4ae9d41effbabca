/*
 * Shows knowledge-hub articles as expandable rows. Each bind renders the title, a short intro cut
 * from the content and the full content as HTML, then shows either the intro or the full text. The
 * expanded flag lives on each list item rather than on the row, so a recycled row shows the state
 * of the item it now holds. Tapping "Read More" vibrates briefly, flips the item's flag and swaps
 * which text is visible, along with the label and arrow icon.
 */
package com.application.gameoftrades.MoreMenu;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.VibrationHandler;

import java.util.ArrayList;

public class Adapter_KnowledgeHub_Articles extends RecyclerView.Adapter<Adapter_KnowledgeHub_Articles.ViewHolder> {

    private Context context;
    private ArrayList<Pojo_Knowledge_Hub> pojoArrayList;

    private String hubType, title, content, contentIntro, bannerImage, publishDate;
    private int introLength;

    private Boolean isExpand;


    public Adapter_KnowledgeHub_Articles(Context context, ArrayList<Pojo_Knowledge_Hub> pojoArrayList) {
        this.context = context;
        this.pojoArrayList = pojoArrayList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_knowledgehub_articles, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        hubType = pojoArrayList.get(position).getHubType();
        title = pojoArrayList.get(position).getTitle();

        content = pojoArrayList.get(position).getContent();
        // The intro is the first fifth of the raw content, rounded. For example, content of 47
        // characters gives round(9.4) = 9 characters plus "...", and empty content gives just
        // "...". The length counts the HTML source, tag characters included.
        introLength = (int) Math.round(content.length() * 0.20);
        contentIntro = content.substring(0, introLength) + "...";

        // From API 24 (N) the flags overload of Html.fromHtml is used; older devices get the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            holder.tvTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
            holder.tvContentIntro.setText(Html.fromHtml(contentIntro, Html.FROM_HTML_MODE_LEGACY));
            holder.tvContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));


        } else {

            holder.tvTitle.setText(Html.fromHtml(title));
            holder.tvContentIntro.setText(Html.fromHtml(contentIntro));
            holder.tvContent.setText(Html.fromHtml(content));

        }

        // A recycled row takes the expanded state of the item it now shows.
        isExpand = pojoArrayList.get(position).getExpand();
        holder.tvContentIntro.setVisibility(isExpand ? View.GONE : View.VISIBLE);
        holder.tvContent.setVisibility(isExpand ? View.VISIBLE : View.GONE);
        holder.tvReadMore.setText(isExpand ? "Read Less" : "Read More");
        holder.tvReadMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, isExpand ? R.drawable.ic_expand_less : R.drawable.ic_expand, 0);

        // The handler reads the flag from the model at click time instead of using the bound
        // value, so repeated taps alternate. The position it uses is the one captured when this
        // row was last bound.
        holder.tvReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrationHandler.getInstance(v.getContext()).vibrate(40L);

                isExpand = pojoArrayList.get(position).getExpand();

                // A collapsed item expands. The flag is set on the model first, so a later bind of
                // this item keeps it expanded.
                if (!isExpand) {
                    pojoArrayList.get(position).setExpand(true);
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContentIntro.setVisibility(View.GONE);
                    holder.tvReadMore.setText("Read Less");
                    holder.tvReadMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less, 0);
                } else {
                    pojoArrayList.get(position).setExpand(false);
                    holder.tvContent.setVisibility(View.GONE);
                    holder.tvContentIntro.setVisibility(View.VISIBLE);
                    holder.tvReadMore.setText("Read More");
                    holder.tvReadMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand, 0);
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return pojoArrayList.size();
    }

    /**
     * Holds the four row views, found once per inflation. After a bind or a tap, tvContentIntro
     * and tvContent are never both visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvContentIntro, tvContent, tvReadMore;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.component_knowledgehub_articles_tv_title);
            tvContentIntro = itemView.findViewById(R.id.component_knowledgehub_articles_tv_content_intro);
            tvContent = itemView.findViewById(R.id.component_knowledgehub_articles_tv_content);
            tvReadMore = itemView.findViewById(R.id.component_knowledgehub_articles_tv_read_more);
        }

    }

}
