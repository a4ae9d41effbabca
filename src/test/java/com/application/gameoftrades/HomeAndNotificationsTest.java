/*
 * Exercises MainActivity's home screen end to end against the Backend. Each test logs in as the
 * demo user through home(), which waits until the profile and the home lists are loaded. It then
 * taps, presses Back or feeds Firebase messages, and inspects fragments, dialogs, toasts and the
 * notification list. Tests that change the Backend's users or teams copy or collect what they
 * change and restore it in a finally block, so later tests see the original data. Message tests
 * build RemoteMessage extras by hand and pass them straight to FcmServiceHandler; the stored rows
 * then show in the bell badge and in NotificationActivity.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Join_Contest_Main;
import com.application.gameoftrades.Leaderboard.Leaderboard_Main;
import com.application.gameoftrades.MenuMyContest.My_Contest_Main;
import com.application.gameoftrades.MenuMyProfile.MyWalletFragmnet;
import com.application.gameoftrades.MenuMyProfile.My_Profile_Main;
import com.application.gameoftrades.MoreMenu.HowToPlayFragment;
import com.application.gameoftrades.MoreMenu.Menu_More_Main;
import com.application.gameoftrades.Notifications.FcmServiceHandler;
import com.application.gameoftrades.Notifications.NotificationActivity;
import com.application.gameoftrades.Notifications.NotificationRepository;
import com.application.gameoftrades.Notifications.Pojo_Notification;
import com.application.gameoftrades.PrizeMoneyDistribution.Prize_Money_Distribution;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;


/** Section B: the home screen, its bottom navigation, the beta alert, incoming messages and the notifications screen. */
public class HomeAndNotificationsTest extends AppTest {

    /**
     * The one login every test uses. It reaches the Backend's user with id "1", which is why tests
     * edit users.get("1").
     */
    private static final String MOBILE = "9876543210";
    private static final String PASSWORD = "Demo@1234";
    /**
     * One hour in milliseconds, used to back-date sent times; a row sent one HOUR ago shows "1
     * hour ago".
     */
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void bottomNavigationSwapsTabsAndSecondQuickBackAsksToExit() {
        MainActivity main = home();
        // Each pair is a bottom-navigation item id and the fragment class it must show. Home comes
        // last, so the Back presses that follow step back through More and Profile.
        Object[][] tabs = {{R.id.menu_live_score, Leaderboard_Main.class}, {R.id.menu_my_contest, My_Contest_Main.class},
                {R.id.menu_my_profile, My_Profile_Main.class}, {R.id.menu_more, Menu_More_Main.class}, {R.id.menu_home, HomeFragment.class}};
        for (Object[] tab : tabs) {
            // The item is looked up inside the BottomNavigationView, and click waits for
            // outstanding requests before tapping it.
            click(main.findViewById(R.id.activity_main_bn_menu), (Integer) tab[0]);
            assertEquals(tab[1], shown(main, R.id.activity_main_fl_container).getClass());
            // The selected item must follow the shown fragment, not only the container.
            assertEquals(tab[0], ((BottomNavigationView) main.findViewById(R.id.activity_main_bn_menu)).getSelectedItemId());
        }
        // Lets the last tab's requests and posts finish before Back is pressed.
        settle();

        // Back steps through the earlier tabs; a second Back within a second asks to exit, NO stays
        later();
        // Counted before the first Back, so the assertion after it proves that no exit dialog
        // opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        back(main);
        // After the pause, the first Back only steps back to the More tab.
        assertEquals(Menu_More_Main.class, shown(main, R.id.activity_main_fl_container).getClass());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        back(main);
        // The second Back comes right after the first, inside one second, so the exit dialog
        // appears instead of another step back.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) exit.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // NO closes the dialog and leaves both the activity and the More tab in place.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(Menu_More_Main.class, shown(main, R.id.activity_main_fl_container).getClass());

        // Waiting again makes the next Back a plain step back to Profile, not a second quick
        // press.
        later();
        back(main);
        assertEquals(My_Profile_Main.class, shown(main, R.id.activity_main_fl_container).getClass());
        back(main);
        exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // YES finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsProfileContestsAndTicker() {
        // The Backend's user record is edited in place; the deep copy is put back in finally so
        // other tests see the original balance.
        JsonObject user = backend.users.get("1");
        JsonObject saved = user.deepCopy();
        // A seven-digit balance with a fraction checks grouping and decimals together: "1234567.5"
        // shows as "₹1,234,567.5", and "2500" as "₹2,500".
        user.addProperty("balance", "1234567.5");
        user.addProperty("winnings", "2500");
        try {
            MainActivity main = home();
            assertEquals("Welcome, demotrader", text(main, R.id.fragment_home_tv_ab_title));
            assertEquals("₹1,234,567.5", text(main, R.id.component_wallet_tv_my_balance));
            assertEquals("₹2,500", text(main, R.id.component_wallet_tv_my_winnings));

            // Best performers: the leading team of each completed contest
            RecyclerView performers = main.findViewById(R.id.fragment_home_rv_best_performers_card);
            // The expected counts, 3 here and for popular and 1 for sponsored, follow from the
            // Backend's data.
            assertEquals(3, performers.getAdapter().getItemCount());
            View performer = performers.getChildAt(0);
            assertTrue(text(performer, R.id.component_best_performer_tv_contest_name).startsWith("Nifty"));
            // The rank line reads "TEAM <name>: #1" whatever the team is called.
            assertTrue(text(performer, R.id.component_best_performer_tv_team_name_rank).matches("TEAM .+: #1"));

            // Popular and sponsored: the upcoming contests the stand-in flags, soonest first
            RecyclerView popular = main.findViewById(R.id.fragment_home_rv_popular_contest_card);
            assertEquals(3, popular.getAdapter().getItemCount());
            View card = popular.getChildAt(0);
            assertEquals("Nifty Gainers", text(card, R.id.layout_popular_contest_card_tv_contest_name));
            // The fee carries the rupee sign and the total carries " spots". The sponsored card
            // below shows "JOIN FREE" while it has room, unlike the full case in
            // fullSponsoredContestOnlySaysSo.
            assertEquals("₹50", text(card, R.id.layout_popular_contest_card_tv_contest_entry_fee));
            assertEquals("100 spots", text(card, R.id.component_popular_contest_card_tv_total_spots));
            RecyclerView sponsored = main.findViewById(R.id.fragment_home_rv_sponsored_contest_card);
            assertEquals(1, sponsored.getAdapter().getItemCount());
            card = sponsored.getChildAt(0);
            assertEquals("Trade Academy Gainers", text(card, R.id.component_sponsored_contest_card_tv_contest_name));
            assertEquals("200 spots", text(card, R.id.component_sponsored_contest_card_tv_total_spots));
            assertEquals("JOIN FREE", text(card, R.id.component_sponsored_contest_card_tv_join));

            // Ticker: the stand-in's companies with their price and move, scrolling only as the clock runs
            RecyclerView ticker = main.findViewById(R.id.fragment_home_rv_ticker);
            // The first company of the "NIFTY 50" list in the Backend's seed must be the first
            // ticker row, with its symbol and ltp shown unchanged.
            JsonObject company = backend.seed.getAsJsonObject("companies").getAsJsonArray("NIFTY 50").get(0).getAsJsonObject();
            View tick = ticker.getChildAt(0);
            assertEquals(company.get("symbol").getAsString(), text(tick, R.id.component_ticker_tv_company_name));
            assertEquals(company.get("ltp").getAsString(), text(tick, R.id.component_ticker_tv_company_stock_points));
            // Only checks that the move parses as a number, since its value is not fixed.
            Double.parseDouble(text(tick, R.id.component_ticker_tv_company_stock_gain_loss));
            View second = ticker.getChildAt(1);
            int left = second.getLeft();
            // Idling without advancing the clock must not move the row, so scrolling depends on
            // the looper's clock running.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, second.getLeft());
            // 160 ms of looper time must carry the second row to the left of where it was.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
            assertTrue(second.getLeft() < left);
        } finally {
            // Restored even when an assertion above fails.
            backend.users.put("1", saved);
        }
    }

    @Test
    public void homeCardsAndShortcutsOpenTheirScreens() {
        MainActivity main = home();

        // A best performer opens its contest's live leaderboard, and its prize link the distribution
        View performer = ((RecyclerView) main.findViewById(R.id.fragment_home_rv_best_performers_card)).getChildAt(0);
        // The contest name is read from the card, so the checks do not depend on which contest
        // leads.
        String contestName = text(performer, R.id.component_best_performer_tv_contest_name);
        click(performer, R.id.component_best_performer_cv_main);
        Fragment screen = shown(main, R.id.activity_main_fl_container);
        assertEquals(Leaderboard_Main.class, screen.getClass());
        // The screen receives the flag "live" and the contest as JSON in its arguments, and that
        // JSON must contain the card's contest name.
        assertEquals("live", screen.getArguments().getString("flag"));
        assertTrue(screen.getArguments().getString("contestInfo").contains(contestName));
        // settle lets the new screen finish its requests. later makes the following Back a single
        // step rather than a quick second press that would open the exit dialog.
        settle();
        later();
        back(main);
        // Waits for the rebuilt home's lists before its next card is used.
        waitForHome(main);

        // The earlier view belonged to the home that was left, so the card is fetched again from
        // the current list.
        performer = ((RecyclerView) main.findViewById(R.id.fragment_home_rv_best_performers_card)).getChildAt(0);
        click(performer, R.id.component_best_performer_tv_view_prize_distribution);
        screen = shown(main, R.id.activity_main_fl_container);
        assertEquals(Prize_Money_Distribution.class, screen.getClass());
        assertTrue(screen.getArguments().getString("contestInfo").contains(contestName));
        settle();
        later();
        back(main);
        waitForHome(main);

        // A popular or sponsored card opens Join_Contest_Main with that contest
        ((RecyclerView) main.findViewById(R.id.fragment_home_rv_popular_contest_card)).getChildAt(0).performClick();
        // Contests are told apart by subcontestid in the serialized contestInfo: 201 for the first
        // popular card, 205 for the sponsored one.
        screen = shown(main, R.id.activity_main_fl_container);
        assertEquals(Join_Contest_Main.class, screen.getClass());
        assertTrue(screen.getArguments().getString("contestInfo").contains("\"subcontestid\":\"201\""));
        settle();
        // Returns through the Home tab rather than Back, which also brings home back to be waited
        // for.
        click(main.findViewById(R.id.activity_main_bn_menu), R.id.menu_home);
        waitForHome(main);

        ((RecyclerView) main.findViewById(R.id.fragment_home_rv_sponsored_contest_card)).getChildAt(0).performClick();
        screen = shown(main, R.id.activity_main_fl_container);
        assertEquals(Join_Contest_Main.class, screen.getClass());
        assertTrue(screen.getArguments().getString("contestInfo").contains("\"subcontestid\":\"205\""));
        settle();
        click(main.findViewById(R.id.activity_main_bn_menu), R.id.menu_home);
        waitForHome(main);

        // The shortcuts: join a contest, how to play, the wallet
        click(main, R.id.component_join_contest_banner_btn_join_contest);
        screen = shown(main, R.id.activity_main_fl_container);
        assertEquals(Join_Contest_Main.class, screen.getClass());
        // The banner opens the join screen with no particular contest, so the fragment has no
        // arguments at all.
        assertNull(screen.getArguments());
        settle();
        click(main.findViewById(R.id.activity_main_bn_menu), R.id.menu_home);
        waitForHome(main);

        click(main, R.id.fragment_home_btn_how_to_play);
        assertEquals(HowToPlayFragment.class, shown(main, R.id.activity_main_fl_container).getClass());
        settle();
        later();
        back(main);
        waitForHome(main);

        click(main, R.id.component_wallet_btn_add_money);
        assertEquals(MyWalletFragmnet.class, shown(main, R.id.activity_main_fl_container).getClass());
        // The test ends on the wallet screen; the After hooks reset the process for the next test.
        settle();
    }

    @Test
    public void prizeMoneyLeftBeforeItsDatesArrive() throws Exception {
        MainActivity main = home();
        // Card read before the hold, while the Backend still answers normally.
        View performer = ((RecyclerView) main.findViewById(R.id.fragment_home_rv_best_performers_card)).getChildAt(0);
        // The dates come slowly, and the user goes back before they arrive.
        CountDownLatch held = hold("get_live_dates/");
        click(performer, R.id.component_best_performer_tv_view_prize_distribution);
        assertEquals(Prize_Money_Distribution.class, shown(main, R.id.activity_main_fl_container).getClass());
        // Lets the double-Back window pass, so this Back leaves the screen instead of opening the
        // exit dialog.
        later();
        long now = SystemClock.uptimeMillis();
        // Back is dispatched directly rather than through back(), because back() first waits for
        // outstanding requests and would wait for the held answer.
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the latch only after the screen is gone makes the dates answer arrive late.
        // The test passes when home comes back and its requests settle afterwards.
        held.countDown();
        waitForHome(main);
    }

    @Test
    public void fullSponsoredContestOnlySaysSo() {
        // Fill the sponsored contest's 200 seats
        int joined = 0;
        // Counts the teams already in contest 205, then adds enough to reach 200, the total the
        // sponsored card shows.
        for (JsonObject team : backend.teams) {
            if (team.get("contest_id").getAsString().equals("205")) joined++;
        }
        List<JsonObject> teams = new ArrayList<>();
        for (int i = joined; i < 200; i++) {
            JsonObject team = new JsonObject();
            // Each added team gets a fresh id from newId and its own userid "full-<i>"; the
            // remaining fields are the same for every added team.
            team.addProperty("team_id", backend.newId());
            team.addProperty("contest_id", "205");
            team.addProperty("userid", "full-" + i);
            team.addProperty("team_name", "T1");
            team.addProperty("type", "script");
            JsonArray scripts = new JsonArray();
            scripts.add("11");
            team.add("scripts", scripts);
            team.addProperty("leader", "11");
            teams.add(team);
        }
        // Added as one batch and removed in finally by the same references, so the Backend's own
        // teams stay.
        backend.teams.addAll(teams);
        try {
            MainActivity main = home();
            View card = ((RecyclerView) main.findViewById(R.id.fragment_home_rv_sponsored_contest_card)).getChildAt(0);
            assertEquals("CONTEST FULL", text(card, R.id.component_sponsored_contest_card_tv_join));
            // Zero remaining spots reads "0 spot left", with a singular noun.
            assertEquals("0 spot left", text(card, R.id.component_sponsored_contest_card_tv_spots_left));
            card.performClick();
            // Tapping a full card only toasts and leaves home shown.
            assertEquals("Sorry, Contest Full", ShadowToast.getTextOfLatestToast());
            assertEquals(HomeFragment.class, shown(main, R.id.activity_main_fl_container).getClass());
        } finally {
            backend.teams.removeAll(teams);
        }
    }

    @Test
    public void betaAlertShowsOncePerInstall() {
        MainActivity main = home();
        // Right after login, the latest dialog is the beta alert, which greets the username.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Hello demotrader", ((TextView) alert.findViewById(R.id.component_beta_alert_tv_heading)).getText().toString());
        alert.findViewById(R.id.component_beta_alert_btn_ok).performClick();
        assertFalse(alert.isShowing());
        // The dialog count after dismissal is the baseline; nothing later may add to it.
        int shownDialogs = ShadowDialog.getShownDialogs().size();

        // Back on the home screen, and after a new login, the profile arrives again but the alert stays away
        JsonObject user = backend.users.get("1");
        JsonObject saved = user.deepCopy();
        // Changing the balance gives a visible sign that the profile was fetched again. The waits
        // for "₹150" and "₹175" prove each reload happened before the dialog count is checked.
        user.addProperty("balance", "150");
        try {
            click(main.findViewById(R.id.activity_main_bn_menu), R.id.menu_home);
            waitFor(() -> text(main, R.id.component_wallet_tv_my_balance).equals("₹150"));
            user.addProperty("balance", "175");
            // A fresh login builds a new MainActivity, and the alert still stays away, so its
            // once-only state outlives the activity.
            MainActivity again = logIn(MOBILE, PASSWORD);
            waitFor(() -> text(again, R.id.component_wallet_tv_my_balance).equals("₹175"));
            assertEquals(shownDialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            backend.users.put("1", saved);
        }
    }

    @Test
    public void dataMessagesAreStoredAndPushOnesPostedAfterTheTokenIsKept() {
        // A new token arrives before the login, which hands it to the server
        FcmServiceHandler fcm = Robolectric.setupService(FcmServiceHandler.class);
        // The token arrives before any login. The login then hands it on, and the Backend records
        // it on user "1" as device_token.
        fcm.onNewToken("fcm-token-b4");
        MainActivity main = home();
        assertEquals("fcm-token-b4", backend.users.get("1").get("device_token").getAsString());

        long now = System.currentTimeMillis();
        // The message id is also the id of the system notification, which is why the push message
        // is fetched as 21 below.
        fcm.onMessageReceived(message("21", "push", "Prize credited", "₹500 won in Nifty Gainers", now - HOUR, null));
        fcm.onMessageReceived(message("22", "app", "Contest results", "See how your teams did", now - 2 * HOUR, null));
        // Both messages are stored unseen, so the badge turns visible with "2". It updates
        // asynchronously, hence the wait.
        waitFor(() -> badge(main).getVisibility() == View.VISIBLE && badge(main).getText().toString().equals("2"));

        // Only the push message became a system notification, on channel "general", opening the home screen
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The "app" message is only stored, so exactly one system notification exists.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getNotification(21);
        assertEquals("general", posted.getChannelId());
        assertEquals("General", manager.getNotificationChannel("general").getName().toString());
        assertEquals("Prize credited", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("₹500 won in Nifty Gainers", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationsScreenListsNewestFirstSwipeDeletesAndMarkAllReadClearsTheBadge() {
        MainActivity main = home();
        FcmServiceHandler fcm = Robolectric.setupService(FcmServiceHandler.class);
        long now = System.currentTimeMillis();
        // Sent out of time order, so the list order proves sorting by sent time, newest first.
        fcm.onMessageReceived(message("31", "app", "Oldest", "three hours ago", now - 3 * HOUR, null));
        fcm.onMessageReceived(message("32", "app", "Newest", "one hour ago", now - HOUR, null));
        fcm.onMessageReceived(message("33", "app", "Middle", "two hours ago", now - 2 * HOUR, null));
        waitFor(() -> badge(main).getText().toString().equals("3"));

        click(main, R.id.component_app_bar_iv_notification);
        // The bell starts NotificationActivity as its own activity, which next builds and shows.
        NotificationActivity screen = next(main, NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_notification_rv);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals(List.of("Newest", "Middle", "Oldest"), titles(list));
        assertEquals("one hour ago", text(list.getChildAt(0), R.id.component_notification_list_item_tv_body));
        // The timestamp is relative: a message sent one hour back reads "1 hour ago".
        assertEquals("1 hour ago", text(list.getChildAt(0), R.id.component_notification_list_item_tv_timestamp));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.component_notification_list_item_bv_new).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_actionbar_iv_mark_read).getVisibility());

        // Swiping the middle row away deletes it
        swipe(list, list.getChildAt(1));
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("Newest", "Oldest"), titles(list));
        waitFor(() -> badge(main).getText().toString().equals("2"));

        // Mark all as read: the rows lose their "New" badge and the bell its count
        click(screen, R.id.notification_actionbar_iv_mark_read);
        // The mark-read icon hides itself once nothing is unread.
        waitFor(() -> screen.findViewById(R.id.notification_actionbar_iv_mark_read).getVisibility() == View.INVISIBLE);
        waitFor(() -> list.getChildAt(0).findViewById(R.id.component_notification_list_item_bv_new).getVisibility() == View.INVISIBLE);
        click(screen, R.id.notification_actionbar_iv_back);
        // The back icon finishes NotificationActivity, and home's badge then disappears because
        // the unseen count is zero.
        assertTrue(screen.isFinishing());
        waitFor(() -> badge(main).getVisibility() == View.GONE);
    }

    @Test
    public void bellCountsOnlyUnseenNotifications() {
        MainActivity main = home();
        // Nothing is stored yet, so the badge is GONE rather than showing zero.
        assertEquals(View.GONE, badge(main).getVisibility());
        FcmServiceHandler fcm = Robolectric.setupService(FcmServiceHandler.class);
        long now = System.currentTimeMillis();
        // isSeen "true" counts as seen, while "false" and a missing flag both count as unseen,
        // giving a badge of 2.
        fcm.onMessageReceived(message("41", "app", "Seen already", "read elsewhere", now - HOUR, "true"));
        fcm.onMessageReceived(message("42", "app", "Unseen", "new", now - 2 * HOUR, "false"));
        fcm.onMessageReceived(message("43", "app", "No flag", "new too", now - 3 * HOUR, null));
        waitFor(() -> badge(main).getText().toString().equals("2"));
        click(main, R.id.component_app_bar_iv_notification);
        NotificationActivity screen = next(main, NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_notification_rv);
        waitFor(() -> list.getChildCount() == 3);
        // Row 0 is the newest and already seen, so it has no New badge; row 1 is unseen.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.component_notification_list_item_bv_new).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.component_notification_list_item_bv_new).getVisibility());
    }

    /** After a rotation home is the restored one alone, not a second one laid over it; leaving home stops its ticker. */
    @Test
    public void homeIsRestoredOnceAfterRotationAndItsTickerStopsWhenLeft() {
        // The controller is kept so the activity can be recreated as it is on rotation.
        ActivityController<MainActivity> controller = logInHeld(MOBILE, PASSWORD);
        waitForHome(controller.get());
        // recreate swaps in a new activity instance, so controller.get is read again afterwards.
        controller.recreate();
        MainActivity main = controller.get();
        waitForHome(main);
        int homes = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) homes++;
        }
        // Exactly one HomeFragment must exist among all fragments after the restore.
        assertEquals(1, homes);

        RecyclerView ticker = main.findViewById(R.id.fragment_home_rv_ticker);
        // Lets the ticker start moving before home is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        click(main.findViewById(R.id.activity_main_bn_menu), R.id.menu_more);
        assertEquals(Menu_More_Main.class, shown(main, R.id.activity_main_fl_container).getClass());
        // The ticker reference still points at the home just left. Its offset must not change
        // while More is shown.
        int offset = ticker.computeHorizontalScrollOffset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        assertEquals("the ticker of the home left behind stands still", offset, ticker.computeHorizontalScrollOffset());
    }

    /** Rows stored without a time or a seen flag are listed, and marking all read still clears the rest. */
    @Test
    public void rowsStoredWithoutTimeOrSeenFlagAreListedAndMarkedRead() {
        MainActivity main = home();
        // Inserts straight into the repository, bypassing FCM, so rows can be stored with fields
        // that messages always carry left empty.
        NotificationRepository repository = new NotificationRepository(main.getApplication());
        repository.insert(new Pojo_Notification(51, "Undated", "stored without a time", null, null, "app", null, null, false));
        repository.insert(new Pojo_Notification(52, "No flag", "stored without a seen flag", null, null, "app", null, System.currentTimeMillis() - HOUR, null));
        waitFor(() -> badge(main).getText().toString().equals("1"));

        click(main, R.id.component_app_bar_iv_notification);
        NotificationActivity screen = next(main, NotificationActivity.class);
        RecyclerView list = screen.findViewById(R.id.activity_notification_rv);
        waitFor(() -> list.getChildCount() == 2);
        // The dated row comes first and the undated one last, with an empty timestamp.
        assertEquals(List.of("No flag", "Undated"), titles(list));
        assertEquals("1 hour ago", text(list.getChildAt(0), R.id.component_notification_list_item_tv_timestamp));
        assertEquals("", text(list.getChildAt(1), R.id.component_notification_list_item_tv_timestamp));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.component_notification_list_item_bv_new).getVisibility());

        click(screen, R.id.notification_actionbar_iv_mark_read);
        // Mark all read also clears the New badge of the undated row.
        waitFor(() -> list.getChildAt(1).findViewById(R.id.component_notification_list_item_bv_new).getVisibility() == View.INVISIBLE);
        click(screen, R.id.notification_actionbar_iv_back);
        waitFor(() -> badge(main).getVisibility() == View.GONE);
    }

    /** Logs in as the demo user and waits until the home screen shows the profile and its four lists. */
    private static MainActivity home() {
        MainActivity main = logIn(MOBILE, PASSWORD);
        // The welcome title appears only once the profile answer is handled.
        waitFor(() -> text(main, R.id.fragment_home_tv_ab_title).equals("Welcome, demotrader"));
        waitForHome(main);
        return main;
    }

    private static void waitForHome(MainActivity main) {
        // Home must be the shown fragment, with its ticker adapter set and its three card lists
        // visible, before the outstanding requests are drained.
        waitFor(() -> shown(main, R.id.activity_main_fl_container) instanceof HomeFragment
                && ((RecyclerView) main.findViewById(R.id.fragment_home_rv_ticker)).getAdapter() != null
                && main.findViewById(R.id.fragment_home_rv_best_performers_card).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.fragment_home_rv_popular_contest_card).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.fragment_home_rv_sponsored_contest_card).getVisibility() == View.VISIBLE);
        // Drains requests the lists started after they became visible.
        waitForRequests();
        // One frame lays the cards out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets more than the one-second double-Back window pass. */
    private static void later() {
        // 1100 ms of looper time, 100 ms beyond the one-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Presses and releases the Back key. */
    private static void back(MainActivity main) {
        // Waits for outstanding requests first, as tap does, so a screen is not left while its
        // answers are still pending.
        waitForRequests();
        long now = SystemClock.uptimeMillis();
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        main.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The unseen-count badge that MainActivity lays over the bell. */
    private static TextView badge(MainActivity main) {
        // Depends on the layout: the badge must be the second child of the bell icon's parent.
        return (TextView) ((ViewGroup) main.findViewById(R.id.component_app_bar_iv_notification).getParent()).getChildAt(1);
    }

    /** A data message as the messaging host hands it over: the intent's extras, with the sent time. */
    private static com.google.firebase.messaging.RemoteMessage message(String id, String type, String title, String text, long sentTime, String isSeen) {
        Bundle extras = new Bundle();
        // Fills the sender, message id and sent time that RemoteMessage reads; the remaining keys
        // form the app's data payload.
        extras.putString("from", "000000000000");
        extras.putString("google.message_id", "0:" + id);
        extras.putLong("google.sent_time", sentTime);
        extras.putString("id", id);
        extras.putString("type", type);
        extras.putString("title", title);
        extras.putString("message", text);
        // A null isSeen leaves the key out entirely, as a message without the flag has.
        if (isSeen != null) extras.putString("isSeen", isSeen);
        return new com.google.firebase.messaging.RemoteMessage(extras);
    }

    /** Drags the row to the right across most of the list, as a finger does. */
    private static void swipe(RecyclerView list, View row) {
        // The press starts 10 px inside the row's left edge, at its vertical middle.
        float x = row.getLeft() + 10;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each 8% of the list width further right, reach 80% of the width.
        // The up event lands there at 176 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x + i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        // One second of looper time lets the swipe-away finish and the deletion run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Titles of the rows currently laid out, from top to bottom.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.component_notification_list_item_tv_title));
        }
        return titles;
    }
}
