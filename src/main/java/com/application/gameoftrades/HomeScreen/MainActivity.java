/*
 * Hosts the main screen. A bottom navigation bar swaps fragments into one container, an app-bar
 * icon opens NotificationActivity, and a badge shows how many notifications are still unseen. The
 * badge count comes from NotificationViewModel's LiveData, with the activity itself as the
 * observer. The back key is handled by hand: one press pops the fragment back stack, and a second
 * press within PERIOD ms brings up an exit dialog. The navigation view, fragment manager, content
 * resolver and view model sit in static fields so other classes can reach them, but they hold
 * values only once onCreate has run.
 */
package com.application.gameoftrades.HomeScreen;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.application.gameoftrades.Leaderboard.Leaderboard_Main;
import com.application.gameoftrades.MenuMyContest.My_Contest_Main;
import com.application.gameoftrades.MenuMyProfile.My_Profile_Main;
import com.application.gameoftrades.MoreMenu.Menu_More_Main;
import com.application.gameoftrades.Notifications.NotificationActivity;
import com.application.gameoftrades.Notifications.NotificationViewModel;
import com.application.gameoftrades.Notifications.Pojo_Notification;
import com.application.gameoftrades.R;
import com.application.gameoftrades.Utility.BadgeView;
import com.application.gameoftrades.Utility.VibrationHandler;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, Observer<List<Pojo_Notification>> {

    public static String TAG = "MainActivity";

    /**
     * Static handles filled in during onCreate. A newer activity instance overwrites them.
     */
    public static BottomNavigationView bnMenu;
    public static FragmentManager fragmentManager;
    public static ContentResolver contentResolver;
    private static View ivNotifications;
    private long lastPressedTime;
    /**
     * The window in milliseconds, measured against event times, that makes a second back press
     * count as a double press.
     */
    private static final int PERIOD = 1000;
    private BadgeView notificationBadge;
    public static NotificationViewModel notificationViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets AppCompat load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Views must exist before listeners attach to them. The badge built in initViews must also
        // exist before the observer can call showBadge.
        initViews();
        initUtility();
        initListeners();
        initObservers();

        fragmentManager = getSupportFragmentManager();
        // Only on a fresh start. After recreation the fragment manager restores the fragments
        // already shown, and adding here again would stack a second HomeFragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.activity_main_fl_container, new HomeFragment(), "HomeFragment").commit();
        }
    }

    private void initViews() {
        bnMenu = findViewById(R.id.activity_main_bn_menu);
        ivNotifications = findViewById(R.id.component_app_bar_iv_notification);

        notificationBadge = new BadgeView(this, ivNotifications);
    }

    private void initListeners() {
        bnMenu.setOnNavigationItemSelectedListener(this);
        ivNotifications.setOnClickListener(this);
    }

    private void initUtility() {
        contentResolver = this.getContentResolver();
    }

    private void initObservers() {
        // Scoped to this activity, so the same view model instance survives configuration changes.
        // AndroidViewModelFactory lets it take the Application.
        notificationViewModel = new ViewModelProvider(MainActivity.this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(NotificationViewModel.class);
        // The observer is tied to this activity's lifecycle. It gets updates only while the
        // activity is at least started and is removed on destroy.
        notificationViewModel.getAllNotifications().observe(MainActivity.this, this);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        VibrationHandler.getInstance(this).vibrate(40);
        switch (item.getItemId()) {
            case R.id.menu_home:
                // Every tab choice replaces the container and goes on the back stack. Choosing the
                // current tab again pushes one more entry.
                fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new HomeFragment(), "HomeFragment").addToBackStack(null).commit();
                break;

            case R.id.menu_live_score:
                fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new Leaderboard_Main(), "Leaderboard_Main").addToBackStack(null).commit();
                break;

            case R.id.menu_my_contest:
                fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new My_Contest_Main(), "My_Contest_Main").addToBackStack(null).commit();
                break;

            case R.id.menu_my_profile:
                fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new My_Profile_Main(), "MyProfile_Main").addToBackStack(null).commit();
                break;

            case R.id.menu_more:
                fragmentManager.beginTransaction().replace(R.id.activity_main_fl_container, new Menu_More_Main(), "Menu_More_Main").addToBackStack(null).commit();
                break;
        }
        // Returning true tells the navigation view to mark the tapped item as selected.
        return true;
    }

    public void showBadge(Integer number) {
        notificationBadge.setTextSize(12f);
        notificationBadge.setTextColor(Color.parseColor("#ffffff"));
        notificationBadge.setBadgeBackgroundColor(Color.parseColor("#DE1F43"));
        notificationBadge.setBadgePosition(BadgeView.POSITION_CENTER);

        // number is unboxed here, so it must not be null. A count of 3 shows "3", and 0 hides the
        // badge.
        if (number == 0) {
            notificationBadge.hide();
        } else {
            notificationBadge.show();
            notificationBadge.setText("" + number);
        }
    }

    @Override
    public void onClick(View v) {
        VibrationHandler.getInstance(this).vibrate(40);
        switch (v.getId()) {
            case R.id.component_app_bar_iv_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    @Override
    public void onChanged(List<Pojo_Notification> pojo_notifications) {
        int newNotification = 0;
        for (int i = 0; i < pojo_notifications.size(); i++) {
            // This is an identity check against Boolean.FALSE, so entries whose seen flag is null
            // are not counted. With three notifications, two of them flagged false, the badge
            // shows 2.
            if (pojo_notifications.get(i).getSeen() == Boolean.FALSE) {
                newNotification = newNotification + 1;
            }
        }
        showBadge(newNotification);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the down event of the back key and returns true, which stops the default
        // back handling from finishing the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within PERIOD ms asks whether to exit
            if ((event.getDownTime() - lastPressedTime) < PERIOD) {
                exitDialog();
            } else {
                // lastPressedTime starts at 0, so the first press normally pops. For example, a
                // press at 5000 ms stores 5000, and a press at 5600 ms (600 < 1000) opens the
                // dialog. A press at 6200 ms instead would pop again and store the new time.
                fragmentManager.popBackStack();
                lastPressedTime = event.getEventTime();
            }
            return true;
        }
        return false;
    }

    /**
     * "YES" finishes the activity. "NO" has an empty handler, so the dialog just closes on the
     * button press and the current screen stays.
     */
    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Do you want to exit?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
