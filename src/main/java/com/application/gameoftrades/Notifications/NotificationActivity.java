/*
 * Shows the stored notifications in a list that NotificationViewModel's live data keeps up to
 * date. The activity is its own observer: each change submits the whole list to the adapter and
 * shows the mark-all-read button only while some row is unseen. Swiping a row deletes that
 * notification through the view model, and the mark-read button marks all of them as read. Leaving
 * the screen plays a slide-out transition.
 */
package com.application.gameoftrades.Notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.VibrationHandler;

import java.util.List;


public class NotificationActivity extends AppCompatActivity implements Observer<List<Pojo_Notification>>, View.OnClickListener {

    public static String TAG = NotificationActivity.class.getSimpleName();
    private NotificationViewModel notificationViewModel;
    private View decorView;

    private ImageView ivBack;
    private ImageView ivMarkAllAsRead;
    private RecyclerView rvNotifications;

    private NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        notificationViewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(NotificationViewModel.class);

        // Registering before the views exist still works, because LiveData delivers only once the
        // activity is started, after initViews and initRecyclerView have run.
        notificationViewModel.getAllNotifications().observe(this, this);


        initViews();
        initListeners();
        initRecyclerView();
    }

    private void initRecyclerView() {

        adapter = new NotificationAdapter();
        rvNotifications.setLayoutManager(new LinearLayoutManager(this));
        rvNotifications.hasFixedSize();
        rvNotifications.setScrollContainer(true);
        rvNotifications.setAdapter(adapter);

        // Swiping an item either way deletes the notification
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Drag flags are 0, so rows can't be reordered.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter is not changed here; the row disappears when the observed list comes
                // back without the deleted item.
                notificationViewModel.delete(adapter.getNotificationAt(viewHolder.getAdapterPosition()));
            }
        }).
                attachToRecyclerView(rvNotifications);
    }

    @Override
    public void onChanged(List<Pojo_Notification> notifications) {
        // submitList diffs the new list against the old one with DIFF_CALLBACK, so only the rows
        // that changed are rebound.
        adapter.submitList(notifications);
        showHideMarkAsRead(notifications);
    }

    private void showHideMarkAsRead(List<Pojo_Notification> notifications) {
        int unreadCount = 0;
        // Counts only flags that are exactly false; a null seen flag is not counted as unread.
        for (int i = 0; i < notifications.size(); i++)
            if (Boolean.FALSE.equals(notifications.get(i).getSeen()))
                unreadCount++;

        if (unreadCount > 0) {
            ivMarkAllAsRead.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the action bar.
            ivMarkAllAsRead.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates before the view id is checked.
        VibrationHandler.getInstance(this).vibrate(40);
        switch (v.getId()) {
            case R.id.notification_actionbar_iv_back:
                finish();
                break;
            case R.id.notification_actionbar_iv_mark_read:
                // The button hides itself once the observed list comes back with no unseen rows.
                notificationViewModel.markAsRead();
                break;
        }
    }

    private void initViews() {
        ivBack = findViewById(R.id.notification_actionbar_iv_back);
        ivMarkAllAsRead = findViewById(R.id.notification_actionbar_iv_mark_read);
        rvNotifications = findViewById(R.id.activity_notification_rv);
    }

    private void initListeners() {
        ivBack.setOnClickListener(this);
        ivMarkAllAsRead.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so the back button and every other finish call play the same
        // slide animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
