/*
 * Drives the app's More tab end to end under Robolectric, against a shared in-process backend
 * whose seed, users, teams and ledger the tests both read and extend. Each test logs in through
 * openMore, which waits for Home's greeting before switching to the More tab. It then taps cards
 * with open and reads the page hosted in Menu_More_Main's child container through page. Changes to
 * the backend are made under its lock, and they persist into later tests unless a test removes
 * them, as the knowledge hub test does in finally. Expected text is taken from the backend's seed
 * wherever the screen shows server content.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.MenuMyProfile.AccountVerificationActivity;
import com.application.gameoftrades.MoreMenu.Menu_More_Main;
import com.application.gameoftrades.MoreMenu.MoreFragment;
import com.application.gameoftrades.MoreMenu.StaticPagesFragment;
import com.application.gameoftrades.Transactions.AddMoneyActivity;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;

import gotstub.Backend;

/** The More tab's jobs (JOBS.md section F), from the login through the More menu's cards. */
public class MoreMenuTest extends AppTest {

    /**
     * The seeded demo account's number; addUser clones this account's profile for every user it
     * makes.
     */
    private static final String DEMO_MOBILE = "9876543210";
    /**
     * openMore passes this for users made by addUser as well, so those deep copies of the demo
     * profile log in with the demo account's password.
     */
    private static final String PASSWORD = "Demo@1234";

    /**
     * The activity from the latest login or recreation; text, back, open and the other helpers all
     * read views from it, so it must be reassigned whenever a new MainActivity is shown.
     */
    private MainActivity main;

    /**
     * The inviter has two users referred by it and free_teams 2, and the page shows both counts as
     * two digits, so 2 appears as "02".
     */
    @Test
    public void inviteFriendsShowsProfileCountsAndSharesTheReferralText() {
        JsonObject inviter = addUser("Asha", "");
        // Set after addUser returns; this still reaches the backend because addUser stores the
        // very object it returns in backend.users.
        inviter.addProperty("free_teams", 2);
        addUser("Ravi", inviter.get("userid").getAsString());
        addUser("Meena", inviter.get("userid").getAsString());
        String code = inviter.get("referral_code").getAsString();

        openMore(inviter.get("mobileno").getAsString());
        open(R.id.fragment_more_cv_invite_friends);
        // The counts come from a request, so the test waits on one of them; the other fields of
        // the same screen are filled by then and are read directly.
        waitFor(() -> text(R.id.component_referral_tv_friends_joined).equals("02"));
        assertEquals("02", text(R.id.component_referral_tv_free_games_earned));
        assertEquals(code, text(R.id.fragment_invite_friends_tv_referral_code));

        // Copying puts the referral code as the clip's first item and shows a toast.
        click(main, R.id.fragment_invite_friends_ll_referral_code_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("COPIED", ShadowToast.getTextOfLatestToast());

        click(main, R.id.fragment_invite_friends_cv_share);
        // Sharing starts a chooser that wraps the ACTION_SEND intent; the message opens with the
        // inviter's first name plus "Tester", the last name that addUser gives every user.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.startsWith("Asha Tester has invited you"));
        assertTrue(message, message.contains("register with the referral code " + code + " now"));
    }

    /** Each static page by its id: from the More menu's cards, and how it works / fair play from Invite friends. */
    @Test
    public void staticPagesShowTheirPageFromTheServer() {
        // Each row holds a card id, the page id under the seed's "pages", and the title and
        // content view ids. Points system and terms share StaticPagesFragment's views.
        openMore(DEMO_MOBILE);
        int[][] cards = {
                {R.id.fragment_more_cv_how_to_play, 1, R.id.fragment_how_to_play_tv_page_title, R.id.fragment_how_to_play_tv_page_content},
                {R.id.fragment_more_cv_about_us, 3, R.id.fragment_about_us_tv_page_title, R.id.fragment_about_us_tv_page_content},
                {R.id.fragment_more_cv_legal, 6, R.id.fragment_legal_tv_page_title, R.id.fragment_legal_tv_page_content},
                {R.id.fragment_more_cv_points_system, 8, R.id.fragment_static_pages_tv_page_title, R.id.fragment_static_pages_tv_page_content},
                {R.id.fragment_more_cv_terms_and_conditions, 5, R.id.fragment_static_pages_tv_page_title, R.id.fragment_static_pages_tv_page_content},
        };
        for (int[] card : cards) {
            open(card[0]);
            assertPage(String.valueOf(card[1]), card[2], card[3]);
            // Only the legal page has a last-updated line.
            if (card[1] == 6) assertEquals("LAST UPDATED ON 1 April 2024", text(R.id.fragment_legal_tv_last_updated));
            back();
            // Back from each page must return to the menu, so every iteration starts from
            // MoreFragment.
            assertTrue(page() instanceof MoreFragment);
        }

        // Contest pricing renders its content in a WebView, so the raw HTML given to
        // loadDataWithBaseURL is compared, not text converted by html.
        open(R.id.fragment_more_cv_contest_pricing);
        JsonObject pricing = seedPage("7");
        waitFor(() -> text(R.id.fragment_contest_pricing_tv_page_title).equals(pricing.get("page_title").getAsString()));
        WebView web = main.findViewById(R.id.fragment_contest_pricing_wv);
        assertEquals(pricing.get("page_content").getAsString(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        back();

        open(R.id.fragment_more_cv_invite_friends);
        // How it works and fair play are opened from inside Invite friends and show pages 9 and 10
        // in StaticPagesFragment.
        click(main, R.id.component_referral_tv_how_it_works);
        assertTrue(page() instanceof StaticPagesFragment);
        assertPage("9", R.id.fragment_static_pages_tv_page_title, R.id.fragment_static_pages_tv_page_content);
        back();
        click(main, R.id.component_referral_tv_view_fair_play_rules);
        assertPage("10", R.id.fragment_static_pages_tv_page_title, R.id.fragment_static_pages_tv_page_content);

        // Back walks the pages to the menu, and from the menu back to Home.
        back();
        // From the fair-play page, the first back shows Invite friends, the second the menu and
        // the third Home.
        back();
        back();
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof HomeFragment);
    }

    @Test
    public void knowledgeHubArticlesExpandAndVideosOpen() {
        openMore(DEMO_MOBILE);
        open(R.id.fragment_more_cv_knowledge_hub);
        RecyclerView articles = main.findViewById(R.id.fragment_knowledge_hub_rv_articles);
        // Articles arrive from a request; the first child is read only once the list is visible
        // and has rows.
        waitFor(() -> articles.getVisibility() == View.VISIBLE && articles.getChildCount() > 0);

        View article = articles.getChildAt(0);
        TextView intro = article.findViewById(R.id.component_knowledgehub_articles_tv_content_intro);
        TextView content = article.findViewById(R.id.component_knowledgehub_articles_tv_content);
        TextView toggle = article.findViewById(R.id.component_knowledgehub_articles_tv_read_more);
        String full = backend.seed.getAsJsonArray("knowledge_hub").get(0).getAsJsonObject().get("content").getAsString();
        // The collapsed intro is the first 20% of the content, rounded, plus "..."; for example,
        // content of 50 characters shows its first 10 and then "...".
        assertEquals(full.substring(0, Math.round(full.length() * 0.2f)) + "...", intro.getText().toString());
        assertEquals(View.GONE, content.getVisibility());
        // The toggle swaps which of the intro and the full content is visible and changes its own
        // label between "Read More" and "Read Less".
        toggle.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, intro.getVisibility());
        assertEquals(full, content.getText().toString());
        assertEquals("Read Less", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals("Read More", toggle.getText().toString());

        // Without the YouTube app the video opens in the browser; with it, in the app.
        RecyclerView videos = main.findViewById(R.id.fragment_knowledge_hub_rv_videos);
        // Both intents carry the same video id, which is taken from the seed item's link.
        videos.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.youtube.com/watch?v=GotBasics01", web.getDataString());

        // Registers a handler for vnd.youtube links, so the same click now picks the app link over
        // the web one.
        installYouTube();
        videos.getChildAt(0).performClick();
        assertEquals("vnd.youtube:GotBasics01", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Text items are articles, YouTube items videos, other types are left out; the video indicator shows a dash per
     * video once they arrive. A row bound again shows its own item: an article's expanded state, and a video whose
     * link has no query string opens nothing.
     */
    @Test
    public void knowledgeHubSplitsArticlesAndVideosByType() {
        // A podcast item and a YouTube item whose link has no query string are added to the seed's
        // hub list.
        JsonObject podcast = new JsonObject();
        podcast.addProperty("hub_type", "Podcast");
        podcast.addProperty("title", "Market talk");
        podcast.addProperty("content", "https://example.com/podcast");
        JsonObject noQuery = new JsonObject();
        noQuery.addProperty("hub_type", "YouTube");
        noQuery.addProperty("title", "Channel trailer");
        noQuery.addProperty("content", "https://www.youtube.com/channel");
        // Changes to the backend are made under its lock.
        synchronized (backend) {
            backend.seed.getAsJsonArray("knowledge_hub").add(podcast);
            backend.seed.getAsJsonArray("knowledge_hub").add(noQuery);
        }
        // The finally block removes both items so that later tests see the seed's hub list
        // unchanged.
        try {
            openMore(DEMO_MOBILE);
            open(R.id.fragment_more_cv_knowledge_hub);
            RecyclerView articles = main.findViewById(R.id.fragment_knowledge_hub_rv_articles);
            RecyclerView videos = main.findViewById(R.id.fragment_knowledge_hub_rv_videos);
            waitFor(() -> articles.getVisibility() == View.VISIBLE && articles.getChildCount() > 0);
            // The seed's 3 Text and 2 YouTube items and the link without a query, without the podcast.
            assertEquals(3, articles.getAdapter().getItemCount());
            assertEquals(3, videos.getAdapter().getItemCount());
            TextView title = articles.getChildAt(0).findViewById(R.id.component_knowledgehub_articles_tv_title);
            assertEquals("What moves a share price", title.getText().toString());
            // The slider holds one dash per video: three here, counting the link without a query.
            assertEquals(3, ((ViewGroup) main.findViewById(R.id.fragment_knowledge_hub_ll_video_slider)).getChildCount());

            RecyclerView.ViewHolder article = articles.findViewHolderForAdapterPosition(0);
            TextView content = article.itemView.findViewById(R.id.component_knowledgehub_articles_tv_content);
            TextView toggle = article.itemView.findViewById(R.id.component_knowledgehub_articles_tv_read_more);
            toggle.performClick();
            // Rebinding the expanded holder to item 1 must show item 1 collapsed, and binding it
            // back to item 0 must show item 0 expanded again, so the expanded state follows the
            // item, not the reused view.
            articles.getAdapter().bindViewHolder(article, 1);
            assertEquals(View.GONE, content.getVisibility());
            assertEquals(View.VISIBLE, article.itemView.findViewById(R.id.component_knowledgehub_articles_tv_content_intro).getVisibility());
            assertEquals("Read More", toggle.getText().toString());
            articles.getAdapter().bindViewHolder(article, 0);
            assertEquals(View.VISIBLE, content.getVisibility());
            assertEquals("Read Less", toggle.getText().toString());

            RecyclerView.ViewHolder video = videos.findViewHolderForAdapterPosition(0);
            // Item 2 is the link without a query string; clicking it starts no activity.
            videos.getAdapter().bindViewHolder(video, 2);
            video.itemView.performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            videos.getAdapter().bindViewHolder(video, 0);
            video.itemView.performClick();
            assertEquals("http://www.youtube.com/watch?v=GotBasics01", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            synchronized (backend) {
                backend.seed.getAsJsonArray("knowledge_hub").remove(podcast);
                backend.seed.getAsJsonArray("knowledge_hub").remove(noQuery);
            }
        }
    }

    @Test
    public void ledgerShowsTheRangeChosenInThePickersAndOpensAddMoneyAndWithdraw() {
        // The three rows fall 20, 9 and 4 days back: a credit of 200, a debit of 40 and a credit
        // of 25.
        String userid = addUser("Lata", "").get("userid").getAsString();
        addLedger(userid, -20, "200", "credit", "Money added (order L1)");
        addLedger(userid, -9, "40", "debit", "Joined Nifty gainers (T1)");
        addLedger(userid, -4, "25", "credit", "Money added (order L2)");
        openMore(backend.users.get(userid).get("mobileno").getAsString());
        open(R.id.fragment_more_cv_view_ledger);
        RecyclerView rows = main.findViewById(R.id.fragment_view_ledger_rv);
        // The last seven days at first.
        waitFor(() -> rows.getVisibility() == View.VISIBLE && comments(rows).equals("Money added (order L2);"));

        // A range of 10 to 5 days back holds only the debit row.
        pick(R.id.fragment_view_ledger_tv_from_date, LocalDate.now().minusDays(10));
        pick(R.id.fragment_view_ledger_tv_to_date, LocalDate.now().minusDays(5));
        waitFor(() -> rows.getVisibility() == View.VISIBLE && comments(rows).equals("Joined Nifty gainers (T1);"));
        View row = rows.getChildAt(0);
        assertEquals("-\u20B940.00", ((TextView) row.findViewById(R.id.component_transaction_tv_amount)).getText().toString());
        // The closing balance counts rows outside the shown range too: 200 credited 20 days back
        // minus the 40 debit gives 160.00, and the debit's amount carries a leading minus.
        assertEquals("\u20B9160.00", ((TextView) row.findViewById(R.id.component_transaction_tv_closing_balance)).getText().toString());
        assertEquals(Backend.day(-9), ((TextView) row.findViewById(R.id.component_transaction_tv_date)).getText().toString());

        // Add money and withdraw each start an activity, which next checks by class.
        click(main, R.id.fragment_view_ledger_btn_add_money);
        next(main, AddMoneyActivity.class);
        click(main, R.id.fragment_view_ledger_btn_withdraw_money);
        next(main, AccountVerificationActivity.class);
    }

    /**
     * The demo account's ledger starts with its starting credits; both ends of the chosen range count; a range with no
     * rows says so; neither picker offers a day after today.
     */
    @Test
    public void ledgerDateRangeRule() {
        openMore(DEMO_MOBILE);
        open(R.id.fragment_more_cv_view_ledger);
        RecyclerView rows = main.findViewById(R.id.fragment_view_ledger_rv);
        waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null);
        // Rows are newest first: the demo account's first row is the last one.
        int first = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(first);
        waitFor(() -> rows.findViewHolderForAdapterPosition(first) != null);
        View welcome = rows.findViewHolderForAdapterPosition(first).itemView;
        assertEquals("Welcome credits", ((TextView) welcome.findViewById(R.id.component_transaction_tv_comment)).getText().toString());
        assertEquals("\u20B9100.00", ((TextView) welcome.findViewById(R.id.component_transaction_tv_amount)).getText().toString());
        assertEquals("\u20B9100.00", ((TextView) welcome.findViewById(R.id.component_transaction_tv_closing_balance)).getText().toString());

        // A debit, so that the demo account's deposits stay as they are for other tests.
        addLedger("1", -30, "15", "debit", "Joined Nifty losers (T2)");
        // From and to are set to the same day, 30 days back, and that day's row shows, so both
        // ends of the range are inclusive; the label shows the day in "dd MMM yyyy" form.
        DatePickerDialog from = pick(R.id.fragment_view_ledger_tv_from_date, LocalDate.now().minusDays(30));
        pick(R.id.fragment_view_ledger_tv_to_date, LocalDate.now().minusDays(30));
        waitFor(() -> rows.getVisibility() == View.VISIBLE && comments(rows).equals("Joined Nifty losers (T2);"));
        assertEquals(LocalDate.now().minusDays(30).format(DateTimeFormatter.ofPattern("dd MMM yyyy")),
                text(R.id.fragment_view_ledger_tv_from_date));

        // With from at 29 days back and to still at 30, no day lies in the range, so the no-record
        // view shows and the list is hidden.
        pick(R.id.fragment_view_ledger_tv_from_date, LocalDate.now().minusDays(29));
        TextView none = main.findViewById(R.id.fragment_view_ledger_tv_no_record_found);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());

        LocalDate today = LocalDate.now();
        LocalDate tomorrow = today.plusDays(1);
        // The picker takes zero-based months, hence the minus one; today is the last day it
        // offers.
        assertTrue(from.isOutOfRange(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth()));
        assertFalse(from.isOutOfRange(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth()));
    }

    /** Without referrals the list shows its one empty row; then each friend with Joined or Pending. */
    @Test
    public void myReferralsWithoutAndWithFriends() {
        JsonObject user = addUser("Kiran", "");
        String userid = user.get("userid").getAsString();
        // A fresh user has no referrals, so the adapter holds a single row that carries the empty
        // message.
        openMore(user.get("mobileno").getAsString());
        open(R.id.fragment_more_cv_my_referrals);
        ListView list = main.findViewById(R.id.fragment_my_referral_lv);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // getView with a null convertView builds the row straight from the adapter, so it can be
        // checked whether or not the list has laid it out.
        TextView empty = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue(empty.getText().toString().startsWith("None of your friends has joined"));
        back();

        // Both friends are referred by the user; only the first gets a team, which makes it
        // Joined.
        JsonObject joined = addUser("Joined", userid);
        addUser("Pending", userid);
        // A friend counts as joined once they have a team in a contest (here none of the seed's, so that
        // other tests' contests and leaderboards stay as they are).
        JsonObject team = new JsonObject();
        team.addProperty("contest_id", "0");
        team.addProperty("userid", joined.get("userid").getAsString());
        team.addProperty("type", "script");
        synchronized (backend) {
            // newId is taken under the same lock that guards the teams list.
            team.addProperty("team_id", backend.newId());
            backend.teams.add(team);
        }
        open(R.id.fragment_more_cv_my_referrals);
        ListView friends = main.findViewById(R.id.fragment_my_referral_lv);
        waitFor(() -> friends.getAdapter() != null);
        assertEquals(2, friends.getAdapter().getCount());
        // The rows come in the order shown, the joined friend first; only the pending friend has a
        // resend button.
        View joinedRow = friends.getAdapter().getView(0, null, friends);
        View pendingRow = friends.getAdapter().getView(1, null, friends);
        assertEquals("Joined Tester", ((TextView) joinedRow.findViewById(R.id.layout_referral_list_row_tv_name)).getText().toString());
        assertEquals("Joined", ((TextView) joinedRow.findViewById(R.id.layout_referral_list_row_tv_status)).getText().toString());
        assertEquals(View.GONE, joinedRow.findViewById(R.id.layout_referral_list_row_btn_resend).getVisibility());
        assertEquals("Pending Tester", ((TextView) pendingRow.findViewById(R.id.layout_referral_list_row_tv_name)).getText().toString());
        assertEquals("Pending", ((TextView) pendingRow.findViewById(R.id.layout_referral_list_row_tv_status)).getText().toString());
        assertEquals(View.VISIBLE, pendingRow.findViewById(R.id.layout_referral_list_row_btn_resend).getVisibility());
    }

    @Test
    public void faqAndHelpDeskShowTheServersContent() {
        openMore(DEMO_MOBILE);
        open(R.id.fragment_more_cv_faq);
        RecyclerView faqs = main.findViewById(R.id.fragment_faq_rv);
        waitFor(() -> faqs.getChildCount() > 0);
        // The list shows every seeded FAQ, numbered from "Q1" for the first item.
        assertEquals(backend.seed.getAsJsonArray("faqs").size(), faqs.getAdapter().getItemCount());
        JsonObject first = backend.seed.getAsJsonArray("faqs").get(0).getAsJsonObject();
        View row = faqs.getChildAt(0);
        assertEquals("Q1", ((TextView) row.findViewById(R.id.component_faq_tv_question_number)).getText().toString());
        assertEquals(first.get("question").getAsString(), ((TextView) row.findViewById(R.id.component_faq_tv_question)).getText().toString());
        assertEquals(first.get("answer").getAsString(), ((TextView) row.findViewById(R.id.component_faq_tv_answer)).getText().toString());
        back();

        open(R.id.fragment_more_cv_helpdesk);
        JsonObject helpdesk = backend.seed.getAsJsonObject("helpdesk");
        waitFor(() -> text(R.id.fragment_static_pages_tv_page_title).equals(helpdesk.get("page_title").getAsString()));
        // The help desk's HTML content is compared after the same conversion to text that
        // assertPage uses.
        assertEquals(html(helpdesk.get("page_content").getAsString()), text(R.id.fragment_static_pages_tv_page_content));
    }

    /** Rotated on the More tab, the menu is there once, and back returns to Home. */
    @Test
    public void moreTabRecreatedKeepsOneMenu() {
        // A second MainActivity is built from the login's intent so that the test holds a
        // controller able to recreate it.
        MainActivity first = logIn(DEMO_MOBILE, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        main = controller.get();
        waitForRequests();
        click(main, R.id.menu_more);
        assertTrue(page() instanceof MoreFragment);
        // recreate replaces the activity, as a rotation does, so main is read again from the
        // controller.
        controller.recreate();
        main = controller.get();
        waitForRequests();

        Menu_More_Main more = (Menu_More_Main) main.getSupportFragmentManager().findFragmentByTag("Menu_More_Main");
        // One child fragment and one back stack entry show that the menu was not added a second
        // time on recreation.
        assertEquals(1, more.getChildFragmentManager().getFragments().size());
        assertEquals(1, more.getChildFragmentManager().getBackStackEntryCount());
        // The back button is found inside the recreated Menu_More_Main's own view.
        click(more.requireView(), R.id.fragment_menu_more_main_ib_back);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof HomeFragment);
    }

    /** When the knowledge hub cannot be fetched, the placeholders stop and give way to the lists. */
    @Test
    public void knowledgeHubThatFailsStopsItsPlaceholders() throws Exception {
        openMore(DEMO_MOBILE);
        // The knowledge hub request now throws on the backend, so the app gets a failed response.
        answer("knowledgehub/", request -> {
            throw new IllegalStateException("server down");
        });
        open(R.id.fragment_more_cv_knowledge_hub);
        waitForRequests();
        ShimmerFrameLayout placeholders = main.findViewById(R.id.fragment_knowledge_hub_articles_sfl);
        // After the failure the shimmer is both hidden and stopped, and the articles list is
        // visible in its place.
        assertEquals(View.GONE, placeholders.getVisibility());
        assertFalse(placeholders.isShimmerStarted());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_knowledge_hub_rv_articles).getVisibility());
    }

    /** Leaving Invite friends or the ledger before the profile arrives goes back to the menu without a crash. */
    @Test
    public void leavingBeforeTheProfileArrives() throws Exception {
        openMore(DEMO_MOBILE);
        for (int card : new int[]{R.id.fragment_more_cv_invite_friends, R.id.fragment_more_cv_view_ledger}) {
            // A new latch per card holds that card's profile request until countDown, so the back
            // press happens while the request is pending.
            CountDownLatch left = hold("profile/");
            open(card);
            main.findViewById(R.id.fragment_menu_more_main_ib_back).performClick();
            // Idling commits the back navigation before the held answer is released.
            shadowOf(Looper.getMainLooper()).idle();
            left.countDown();
            waitForRequests();
            assertTrue(page() instanceof MoreFragment);
        }
    }

    /** Logs in, waits for Home's profile (the More pages read it) and opens the More tab from the bottom navigation. */
    private void openMore(String mobileno) {
        main = logIn(mobileno, PASSWORD);
        // The greeting appears once Home's profile has arrived, which the More pages rely on.
        waitFor(() -> ((TextView) main.findViewById(R.id.fragment_home_tv_ab_title)).getText().toString().startsWith("Welcome, "));
        settle();
        click(main, R.id.menu_more);
        assertTrue(page() instanceof MoreFragment);
    }

    /** Taps a view (a More card) and returns the page shown in the More container. */
    private Fragment open(int id) {
        click(main, id);
        return page();
    }

    /**
     * Idling first commits pending fragment transactions, so the fragment returned is the one now
     * shown in the More container.
     */
    private static Fragment page() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reached through Menu_More_Main's static childfragmentManager, which needs no instance.
        return Menu_More_Main.childfragmentManager.findFragmentById(R.id.fragment_menu_more_main_fl_main_container);
    }

    /**
     * Uses the More container's own back button, not the activity's.
     */
    private void back() {
        click(main, R.id.fragment_menu_more_main_ib_back);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the page's title, then checks the content after converting the seed's HTML to
     * text, so markup in the seed does not break equality.
     */
    private void assertPage(String pageid, int titleId, int contentId) {
        JsonObject page = seedPage(pageid);
        waitFor(() -> text(titleId).equals(page.get("page_title").getAsString()));
        assertEquals(html(page.get("page_content").getAsString()), text(contentId));
    }

    /**
     * Pages are keyed by their id as a string, such as "6".
     */
    private static JsonObject seedPage(String pageid) {
        return backend.seed.getAsJsonObject("pages").getAsJsonObject(pageid);
    }

    private static String html(String source) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** Opens the date picker by tapping its label, taps the day and OK; returns the picker. */
    private DatePickerDialog pick(int labelId, LocalDate date) {
        click(main, labelId);
        DatePickerDialog picker = (DatePickerDialog) Menu_More_Main.childfragmentManager.findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The comments of the shown ledger rows, each followed by ";". */
    private static String comments(RecyclerView rows) {
        StringBuilder comments = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            comments.append(((TextView) rows.getChildAt(i).findViewById(R.id.component_transaction_tv_comment)).getText()).append(';');
        }
        return comments.toString();
    }

    /** A YouTube app that views vnd.youtube: links. */
    private static void installYouTube() {
        ComponentName youTube = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("vnd.youtube");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(youTube);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(youTube, filter);
    }

    /** A registered user of the stand-in (the demo user's profile under new ids), referred by the given userid or "". */
    private static JsonObject addUser(String firstname, String referredBy) {
        synchronized (backend) {
            JsonObject user = backend.userByMobile(DEMO_MOBILE).deepCopy();
            String userid = backend.newId();
            user.addProperty("userid", userid);
            user.addProperty("username", "tester" + userid);
            user.addProperty("firstname", firstname);
            user.addProperty("lastname", "Tester");
            user.addProperty("name", firstname + " Tester");
            user.addProperty("email", "tester" + userid + "@example.com");
            user.addProperty("mobileno", String.format("70000%05d", Integer.parseInt(userid)));
            user.addProperty("referral_code", "TESTER" + userid);
            user.addProperty("referred_by", referredBy);
            user.addProperty("free_teams", 0);
            backend.users.put(userid, user);
            return user;
        }
    }

    /**
     * The date comes from Backend.day, so 9 gives the day nine days back in the backend's format,
     * the same form the ledger row shows. The amount is kept as a string.
     */
    private static void addLedger(String userid, int dayOffset, String amount, String type, String remark) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", userid);
        row.addProperty("date", Backend.day(dayOffset));
        row.addProperty("amount", amount);
        row.addProperty("type", type);
        row.addProperty("remark", remark);
        synchronized (backend) {
            backend.ledger.add(row);
        }
    }
}
