/*
 * Binds Pojo_Notification rows into the notification list item and lets ListAdapter and DiffUtil
 * work out which rows changed whenever a new list is submitted. Rows match by id and count as
 * unchanged only when their title and message match and both are seen. Each bind shows the title,
 * the body, a formatted time, the large icon loaded with Glide (or a fallback drawable), and a
 * badge on unseen rows.
 */
package com.application.gameoftrades.Notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.BadgeView;
import com.application.gameoftrades.Utility.StringFormatter;
import com.bumptech.glide.Glide;

import java.util.Date;

public class NotificationAdapter extends ListAdapter<Pojo_Notification, NotificationAdapter.ViewHolder> {

    public static final String TAG = "NotificationAdapter";
    /**
     * These scratch fields are overwritten on every bind and hold only the last row bound, not
     * per-row state.
     */
    private String title, body;
    private Long timestamp;
    private Pojo_Notification notification;
    private Context context;
    private String imageurl;

    public NotificationAdapter() {
        super(DIFF_CALLBACK);
    }


    private static final DiffUtil.ItemCallback<Pojo_Notification> DIFF_CALLBACK = new DiffUtil.ItemCallback<Pojo_Notification>() {
        @Override
        public boolean areItemsTheSame(Pojo_Notification oldItem, Pojo_Notification newItem) {
            // A row whose id stays the same is updated in place instead of being removed and
            // inserted again.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(Pojo_Notification oldItem, Pojo_Notification newItem) {
            Boolean oldFlag = oldItem.getSeen();
            Boolean newFlag = newItem.getSeen();
            // True only when both items are seen, so any unread row is always rebound. For
            // example, old unread and new seen gives false, and the rebind hides the badge. A null
            // flag also gives false, so that row is rebound.
            boolean bothSeen = Boolean.TRUE.equals(oldFlag) && Boolean.TRUE.equals(newFlag);
            return oldItem.getTitle().equals(newItem.getTitle())
                    && oldItem.getMessage().equals(newItem.getMessage()) && bothSeen;
        }
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.component_notification_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem reads from the list most recently given to submitList.
        notification = getItem(position);

        title = notification.getTitle();
        body = notification.getMessage();
        timestamp = notification.getTimestamp();
        imageurl = notification.getLargeIcon();

        // A row stored without a timestamp shows no time.
        Date date = timestamp == null ? null : new Date(timestamp);
        String time = date == null ? "" : new StringFormatter().preetyTime(date);

        holder.tvTitle.setText(title);
        holder.tvBody.setText(body);
        holder.tvTimeStamp.setText(time);

        // An empty URL is treated like a missing one and gets the fallback drawable directly.
        if (imageurl != null && !imageurl.isEmpty()) {
            // The fallback drawable also shows while the image loads, and fitCenter scales the
            // image to fit the view without cropping.
            Glide.with(holder.itemView.getContext())
                    .load(imageurl)
                    .fitCenter()
                    .placeholder(R.drawable.ic_win)
                    .into(holder.ivIcon);
        } else
            holder.ivIcon.setImageResource(R.drawable.ic_win);

        // Only an explicit false shows the badge, and a null flag hides it; the activity's unread
        // count uses the same test.
        if (Boolean.FALSE.equals(getItem(position).getSeen()))
            holder.bvNew.setVisibility(View.VISIBLE);
        else holder.bvNew.setVisibility(View.INVISIBLE);
    }

    /**
     * Used by the swipe handler to find the notification under a swiped row; the position must
     * fall within the current list.
     */
    public Pojo_Notification getNotificationAt(int position) {
        return getItem(position);
    }

    /**
     * Looks up the row's views once, so later binds only set their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvBody, tvTimeStamp;
        private ImageView ivIcon;
        private BadgeView bvNew;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.component_notification_list_item_tv_title);
            tvBody = itemView.findViewById(R.id.component_notification_list_item_tv_body);
            tvTimeStamp = itemView.findViewById(R.id.component_notification_list_item_tv_timestamp);
            ivIcon = itemView.findViewById(R.id.component_notification_list_item_iv_icon);
            bvNew = itemView.findViewById(R.id.component_notification_list_item_bv_new);
        }
    }
}
