/*
 * Drives My contests end to end: the upcoming, live and completed pages with their ticker, a
 * contest's teams, leaderboards with paging and refresh, and edits of script and OHLC teams. Teams
 * are joined by posting to the backend's own HTTP join endpoints, and keepStandIn and
 * restoreStandIn snapshot and restore the teams list, ledger length and demo balance around every
 * test. Helpers find rows by scrolling a list and matching its rendered text. Frames are produced
 * by idling the main looper 16 ms and drawing the window, because scrolls and ticker crawls
 * advance only as they draw. Swipes, drags and date taps are sent as raw MotionEvent sequences.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Join_Contest_Main;
import com.application.gameoftrades.JoinContest.Join_Contest_Select_Stock;
import com.application.gameoftrades.Leaderboard.Leaderboard_Main;
import com.application.gameoftrades.MenuMyContest.Completed_Contest_Leaderboard;
import com.application.gameoftrades.MenuMyContest.My_Contest_Main;
import com.application.gameoftrades.MenuMyContest.My_Contest_Update_Ohlc_Team;
import com.application.gameoftrades.MenuMyContest.My_Contest_Update_Script_Team;
import com.application.gameoftrades.MenuMyContest.My_Teams_Main_Fragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import gotstub.Backend;

/** My contests (JOBS.md D1-D5): the three pages, the user's teams in a contest, leaderboards and team edits. */
public class MyContestsTest extends AppTest {

    /**
     * The demo account's userid; join posts as this user, and its balance is restored after each
     * test.
     */
    private static final String DEMO = "1";
    private MainActivity main;
    private List<JsonObject> teamsBefore;
    private int ledgerBefore;
    private JsonElement balanceBefore;

    /** Each test leaves the stand-in's teams, ledger and the demo user's balance as it found them, for the tests after it. */
    @Before
    public void keepStandIn() {
        // A shallow copy: the list's membership is restored afterwards, but fields changed on
        // teams that were already in it stay changed.
        teamsBefore = new ArrayList<>(backend.teams);
        ledgerBefore = backend.ledger.size();
        balanceBefore = backend.users.get(DEMO).get("balance").deepCopy();
    }

    @After
    public void restoreStandIn() {
        backend.teams.clear();
        backend.teams.addAll(teamsBefore);
        // Ledger rows are only appended, so clearing everything from the saved length onward
        // removes exactly the rows the test added.
        backend.ledger.subList(ledgerBefore, backend.ledger.size()).clear();
        // Restores the copy taken before, since join sets the balance to 1000.
        backend.users.get(DEMO).add("balance", balanceBefore);
    }

    @Test
    public void pagesThroughTabsAndSwipesWithTicker() {
        openMyContests();
        ViewPager pager = main.findViewById(R.id.fragment_my_contest_main_vp);
        RecyclerView ticker = main.findViewById(R.id.fragment_my_contest_main_rv_ticker);
        waitFor(() -> ticker.getAdapter() != null && ticker.getChildCount() > 0);
        // Ten drawn frames must move the ticker's horizontal offset forward.
        int start = ticker.computeHorizontalScrollOffset();
        frames(10);
        assertTrue("the ticker crawls", ticker.computeHorizontalScrollOffset() > start);

        // Each tab click is followed by 30 frames so that the pager's scroll to the page finishes.
        click(main, R.id.fragment_my_contest_main_ll_live);
        frames(30);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(highlighted(My_Contest_Main.llLive) && !highlighted(My_Contest_Main.llUpcoming));
        waitFor(() -> text(main.findViewById(R.id.fragment_my_contest_live_rv)).contains("Nifty OHLC"));

        click(main, R.id.fragment_my_contest_main_ll_completed);
        frames(30);
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> text(main.findViewById(R.id.fragment_my_contest_completed_rv)).contains("Nifty Losers"));

        // A swipe toward the right goes back one page and a swipe toward the left forward one; the
        // tab highlight follows each move.
        swipe(pager, false);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(highlighted(My_Contest_Main.llLive) && !highlighted(My_Contest_Main.llCompleted));
        swipe(pager, false);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(highlighted(My_Contest_Main.llUpcoming) && !highlighted(My_Contest_Main.llLive));
        swipe(pager, true);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void liveOpensLiveLeaderboardAndEmptyUpcomingBannerJoins() {
        // No upcoming team, whatever tests before joined.
        backend.teams.removeIf(team -> team.get("userid").getAsString().equals(DEMO) && upcoming(team.get("contest_id").getAsString()));
        openMyContests();
        click(main, R.id.fragment_my_contest_main_ll_live);
        click(listShowing(R.id.fragment_my_contest_live_rv, "Nifty Gainers"), R.id.component_my_contest_live_btn_view_leaderboard);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Leaderboard_Main);
        waitFor(() -> text(main.findViewById(R.id.fragment_leaderboard_main_rv)).contains("demotrader"));
        assertTrue(((TextView) main.findViewById(R.id.fragment_leaderboard_main_tv_contest_name)).getText().toString().contains("Nifty Gainers"));

        // The leaderboard's requests finish before it is left.
        waitForRequests();
        main.onBackPressed();
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Main);
        click(main, R.id.fragment_my_contest_main_ll_upcoming);
        waitFor(() -> main.findViewById(R.id.fragment_my_contest_upcoming_join_contest_banner).getVisibility() == View.VISIBLE);
        click(main, R.id.component_join_contest_banner_btn_join_contest);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Join_Contest_Main);
        // The banner leads to Join_Contest_Main, whose sub-contest list must include the named
        // contest.
        listShowing(R.id.fragment_join_contest_select_sub_contest_rv, "Bank Nifty Gainers");
    }

    @Test
    public void completedForPickedDateOpensLeaderboardAndItsNextPage() {
        openMyContests();
        click(main, R.id.fragment_my_contest_main_ll_completed);
        TextView date = main.findViewById(R.id.fragment_my_contest_completed_tv_date);
        RecyclerView completed = main.findViewById(R.id.fragment_my_contest_completed_rv);
        // The completed page starts on yesterday, in LocalDate's ISO form.
        String yesterday = LocalDate.now().minusDays(1).toString();
        waitFor(() -> text(completed).contains("Nifty Gainers"));
        assertEquals(yesterday, date.getText().toString());

        // Today has no completed contests and cannot be chosen, so the label keeps yesterday.
        pickDate(date, LocalDate.now());
        assertEquals("a day without completed contests cannot be picked", yesterday, date.getText().toString());
        pickDate(date, LocalDate.now().minusDays(1));
        row(completed, "Nifty OHLC");
        assertEquals(yesterday, date.getText().toString());

        click(row(completed, "Nifty Gainers"), R.id.component_my_contest_completed_btn_view_leaderboard);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Completed_Contest_Leaderboard);
        RecyclerView board = main.findViewById(R.id.fragment_completed_contest_leaderboard_rv);
        // The first page holds 10 of the 13 teams; dragging to the end loads the remaining 3.
        waitFor(() -> board.getAdapter() != null && board.getAdapter().getItemCount() == 10);
        assertEquals("TOTAL TEAMS: 13", ((TextView) main.findViewById(R.id.fragment_completed_contest_leaderboard_tv_total_team_count)).getText().toString());
        drag(board, 12);
        waitFor(() -> board.getAdapter().getItemCount() == 13);
    }

    @Test
    public void myTeamsInEachStateAndAddMoreTeams() throws Exception {
        // Joins sub-contest 202 with three scripts, so the upcoming page lists that contest with
        // the new team.
        join("joincontest/", "subcontestid", "202", "scriptsid", "12,13,19", "leaderstock", "12");
        openMyContests();
        tap(listShowing(R.id.fragment_my_contest_upcoming_rv, "Bank Nifty Gainers"));
        RecyclerView teams = teamsShown("My Contest | Upcoming");
        assertTrue(text(teams).contains("HDFC Bank Ltd") && text(teams).contains("State Bank of India"));
        // An upcoming contest has no leaderboard button yet, but it offers more teams, which opens
        // stock selection with the contest's 8 stocks.
        assertEquals(View.GONE, main.findViewById(R.id.fragment_my_teams_main_btn_view_leaderboard).getVisibility());
        click(main, R.id.fragment_my_teams_main_btn_add_more_teams);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Join_Contest_Main);
        waitFor(() -> Join_Contest_Main.childfragmentManager.findFragmentById(R.id.fragment_join_contest_main_container) instanceof Join_Contest_Select_Stock);
        RecyclerView bankStocks = main.findViewById(R.id.fragment_join_contest_select_stock_rv);
        waitFor(() -> bankStocks.getAdapter() != null && bankStocks.getAdapter().getItemCount() == 8);
        waitForRequests();
        main.onBackPressed();

        back();
        click(main, R.id.fragment_my_contest_main_ll_live);
        tap(listShowing(R.id.fragment_my_contest_live_rv, "Nifty Gainers"));
        // text ends each TextView with a newline, so the regex looks for "POINTS ", a possibly
        // negative number and a "#" rank on following lines; (?s) lets "." cross those newlines.
        assertTrue("points and rank", text(teamsShown("My Contest | Live")).matches("(?s).*POINTS \n-?[0-9.]+\n#\\d+.*"));
        assertEquals(View.GONE, main.findViewById(R.id.fragment_my_teams_main_btn_add_more_teams).getVisibility());
        back();
        click(main, R.id.fragment_my_contest_main_ll_live);
        tap(listShowing(R.id.fragment_my_contest_live_rv, "Nifty OHLC"));
        waitFor(() -> main.findViewById(R.id.fragment_my_teams_main_tv_ohlc_live_msg).getVisibility() == View.VISIBLE);
        back();

        click(main, R.id.fragment_my_contest_main_ll_completed);
        tap(listShowing(R.id.fragment_my_contest_completed_rv, "Nifty Gainers"));
        assertTrue(text(teamsShown("My Contest | Completed")).contains("PRIZE MONEY"));
        back();
        click(main, R.id.fragment_my_contest_main_ll_completed);
        View ohlc = listShowing(R.id.fragment_my_contest_completed_rv, "Nifty OHLC");
        // The toast count is reset so that it covers only the tap on the completed OHLC contest.
        ShadowToast.reset();
        tap(ohlc);
        assertTrue(text(teamsShown("My Contest | Completed")).contains("NET DEVIATION POINTS"));
        assertEquals("no toast while the teams show", 0, ShadowToast.shownToastCount());
        click(main, R.id.fragment_my_teams_main_btn_view_leaderboard);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Completed_Contest_Leaderboard);
        waitFor(() -> text(main.findViewById(R.id.fragment_completed_contest_leaderboard_rv)).contains("demotrader"));
    }

    @Test
    public void editsJoinedScriptTeam() throws Exception {
        // The team is made with scripts 12, 13 and 19 and leader 12.
        String teamId = join("joincontest/", "subcontestid", "202", "scriptsid", "12,13,19", "leaderstock", "12");
        RecyclerView stocks = editScriptTeam("Bank Nifty Gainers", teamId);
        assertEquals("03", ((TextView) main.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_selected)).getText().toString());
        // Tapping a picked stock drops it and tapping an unpicked one adds it, so three stay
        // picked.
        click(row(stocks, "State Bank of India"), R.id.component_join_contest_stock_list_tr);
        click(row(stocks, "Axis Bank Ltd"), R.id.component_join_contest_stock_list_tr);
        click(main, R.id.fragment_my_contest_update_script_team_select_stock_tv_save);
        RecyclerView leaders = main.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_rv_leader_stock);
        waitFor(() -> leaders != null && leaders.getAdapter() != null);
        click(row(leaders, "Axis Bank Ltd"), R.id.component_join_contest_leader_stock_list_tr);
        click(main, R.id.fragment_my_contest_update_team_select_leaderstock_tv_save);

        RecyclerView teams = teamsShown("My Contest | Upcoming");
        assertEquals("Team T1 updated", ShadowToast.getTextOfLatestToast());
        assertTrue(text(teams).contains("Axis Bank Ltd") && !text(teams).contains("State Bank of India"));
        JsonObject team = team(teamId);
        // After dropping State Bank of India and adding Axis Bank Ltd, the backend stores 12, 13
        // and 21, so 19 was the dropped stock and 21 the added one, which is also the new leader.
        assertEquals("[\"12\",\"13\",\"21\"]", team.get("scripts").toString());
        assertEquals("21", team.get("leader").getAsString());
    }

    @Test
    public void editsJoinedOhlcTeam() throws Exception {
        String teamId = join("joinOHLCcontest/", "subcontestid", "204", "open", "22200", "high", "22300", "low", "22100", "close", "22250");
        editOhlcTeam(teamId);
        // Prefilled values show with two decimals.
        assertEquals("22200.00", ((EditText) main.findViewById(R.id.fragment_my_contest_update_ohlc_team_et_current_open)).getText().toString());
        type(main.findViewById(android.R.id.content), R.id.fragment_my_contest_update_ohlc_team_et_current_high, "22350.5");
        type(main.findViewById(android.R.id.content), R.id.fragment_my_contest_update_ohlc_team_et_current_close, "22340");
        click(main, R.id.fragment_my_contest_update_ohlc_team_tv_update);

        RecyclerView teams = teamsShown("My Contest | Upcoming");
        assertEquals("Team T1 updated", ShadowToast.getTextOfLatestToast());
        // The teams list shows the new high with two decimals while the backend keeps it as typed,
        // "22350.5".
        assertTrue(text(teams).contains("22350.50"));
        assertEquals("22350.5", team(teamId).get("high").getAsString());
        assertEquals("22340", team(teamId).get("close").getAsString());
    }

    @Test
    public void scriptEditKeepsCountAndPointsLimitsAndNeedsLeader() throws Exception {
        // Five stocks with leader 11; five is the most a team may hold.
        String teamId = join("joincontest/", "subcontestid", "201", "scriptsid", "11,12,13,15,16", "leaderstock", "11");
        RecyclerView stocks = editScriptTeam("Nifty Gainers", teamId);
        TextView selected = main.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_selected);
        assertEquals("05", selected.getText().toString());
        click(row(stocks, "Infosys Ltd"), R.id.component_join_contest_stock_list_tr);
        // A sixth pick is refused, and the count stays at "05".
        assertEquals("a sixth stock is refused", "05", selected.getText().toString());
        click(main, R.id.fragment_my_contest_update_script_team_select_stock_tv_preview);
        // The preview lists only the five picks, taps there change nothing, and back restores all
        // 12 stocks.
        assertEquals(5, stocks.getAdapter().getItemCount());
        click(row(stocks, "ITC Ltd"), R.id.component_join_contest_stock_list_tr);
        assertEquals("the preview keeps the picks", "05", selected.getText().toString());
        click(main, R.id.fragment_my_contest_update_script_team_select_stock_tv_back);
        assertEquals(12, stocks.getAdapter().getItemCount());

        // Dropping one stock makes four, but adding Infosys then is refused for the points limit,
        // not the count.
        click(row(stocks, "ITC Ltd"), R.id.component_join_contest_stock_list_tr);
        ShadowToast.reset();
        click(row(stocks, "Infosys Ltd"), R.id.component_join_contest_stock_list_tr);
        assertEquals("Maximum Points limit reached.", ShadowToast.getTextOfLatestToast());
        assertEquals("04", selected.getText().toString());
        click(main, R.id.fragment_my_contest_update_script_team_select_stock_tv_save);
        // The leader screen's save view never appears, so four stocks are not saved.
        assertTrue("four stocks cannot be saved", main.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_tv_save) == null);

        click(row(stocks, "Hindustan Unilever Ltd"), R.id.component_join_contest_stock_list_tr);
        click(main, R.id.fragment_my_contest_update_script_team_select_stock_tv_save);
        TextView disclaimer = main.findViewById(R.id.fragment_my_contest_update_team_select_leaderstock_tv_disclaimer);
        // Five stocks reach the leader screen, but saving without choosing a leader only sets the
        // disclaimer text.
        click(main, R.id.fragment_my_contest_update_team_select_leaderstock_tv_save);
        assertEquals("CHOOSE YOUR STAR PERFORMER", disclaimer.getText().toString());
        settle();
        // The backend's team keeps its original five scripts.
        assertEquals("the team is unchanged", "[\"11\",\"12\",\"13\",\"15\",\"16\"]", team(teamId).get("scripts").toString());
    }

    @Test
    public void ohlcEditRefusesInvalidValues() throws Exception {
        String teamId = join("joinOHLCcontest/", "subcontestid", "204", "open", "22200", "high", "22300", "low", "22100", "close", "22250");
        editOhlcTeam(teamId);
        View screen = main.findViewById(android.R.id.content);
        // An empty field sets an error on that EditText rather than showing a toast.
        type(screen, R.id.fragment_my_contest_update_ohlc_team_et_current_low, "");
        click(main, R.id.fragment_my_contest_update_ohlc_team_tv_update);
        assertEquals("Please Enter Value", ((EditText) main.findViewById(R.id.fragment_my_contest_update_ohlc_team_et_current_low)).getError().toString());

        // Each row gives open, high, low and close, then the expected toast. Open must be
        // non-zero, high at least open, low at most open, and close between low and high; for
        // example a close of 22350 above a high of 22300 is refused.
        String[][] refused = {
                {"0", "22300", "22100", "22250", "OPEN Value cannot be zero"},
                {"22200", "22150", "22100", "22150", "HIGH Value Should be greater than or equal to Open Value"},
                {"22200", "22300", "22250", "22250", "LOW Value Should be less than or equal to Open Value"},
                {"22200", "22300", "22100", "22350", "CLOSE Value Should be in between High and Low Value"},
                {"22200", "22300", "22100", "22050", "CLOSE Value Should be in between High and Low Value"},
        };
        for (String[] values : refused) {
            type(screen, R.id.fragment_my_contest_update_ohlc_team_et_current_open, values[0]);
            type(screen, R.id.fragment_my_contest_update_ohlc_team_et_current_high, values[1]);
            type(screen, R.id.fragment_my_contest_update_ohlc_team_et_current_low, values[2]);
            type(screen, R.id.fragment_my_contest_update_ohlc_team_et_current_close, values[3]);
            click(main, R.id.fragment_my_contest_update_ohlc_team_tv_update);
            assertEquals(values[4], ShadowToast.getTextOfLatestToast());
        }
        settle();
        // After every refusal the update screen is still shown and the backend's high is
        // unchanged.
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Update_Ohlc_Team);
        assertEquals("the team is unchanged", "22300", team(teamId).get("high").getAsString());
    }

    @Test
    @Config(qualifiers = "w320dp-h1000dp") // a screen tall enough for a finger to drag the live leaderboard
    public void leaderboardsAskAgainForAPageThatFailed() throws Exception {
        openMyContests();
        click(main, R.id.fragment_my_contest_main_ll_completed);
        click(row(main.findViewById(R.id.fragment_my_contest_completed_rv), "Nifty Gainers"), R.id.component_my_contest_completed_btn_view_leaderboard);
        RecyclerView board = main.findViewById(R.id.fragment_completed_contest_leaderboard_rv);
        waitFor(() -> board.getAdapter() != null && board.getAdapter().getItemCount() == 10);
        // Both leaderboards, completed and live, must recover from two failures of their second
        // page.
        pagesAfterTwoFailures(board, main.findViewById(R.id.fragment_completed_contest_leaderboard_pb));

        waitForRequests();
        main.onBackPressed();
        click(main, R.id.fragment_my_contest_main_ll_live);
        click(listShowing(R.id.fragment_my_contest_live_rv, "Nifty Gainers"), R.id.component_my_contest_live_btn_view_leaderboard);
        RecyclerView live = main.findViewById(R.id.fragment_leaderboard_main_rv);
        waitFor(() -> live.getAdapter() != null && live.getAdapter().getItemCount() == 10);
        pagesAfterTwoFailures(live, main.findViewById(R.id.fragment_leaderboard_teams_pb));

        // A refresh while the second page is on its way drops that page, and a later drag asks for it again.
        waitForRequests();
        refresh(main.findViewById(R.id.fragment_leaderboard_main_srl));
        waitFor(() -> live.getAdapter().getItemCount() == 10);
        waitForRequests();
        // The second page's request is held, a refresh arrives before it is released, and the late
        // page must not be appended: the list stays at 10.
        CountDownLatch held = hold("get_leaderboard/");
        drag(live, 12);
        refresh(main.findViewById(R.id.fragment_leaderboard_main_srl));
        held.countDown();
        waitForRequests();
        assertEquals(10, live.getAdapter().getItemCount());
        // Up to 12 drags, each followed by waiting for requests, until the dropped page is asked
        // for again and all 13 rows show.
        for (int n = 0; n < 12 && live.getAdapter().getItemCount() < 13; n++) {
            drag(live, 1);
            waitForRequests();
        }
        assertEquals(13, live.getAdapter().getItemCount());
    }

    @Test
    public void liveLeaderboardRefreshedBeforeItArrives() throws Exception {
        openMyContests();
        click(main, R.id.fragment_my_contest_main_ll_live);
        View gainers = listShowing(R.id.fragment_my_contest_live_rv, "Nifty Gainers");
        // The first leaderboard request is held, and a refresh comes while it is still pending.
        CountDownLatch held = hold("get_leaderboard/");
        tap(gainers.findViewById(R.id.component_my_contest_live_btn_view_leaderboard));
        RecyclerView contests = main.findViewById(R.id.fragment_leaderboard_main_rv_contest_names);
        waitFor(() -> contests.getAdapter() != null);
        refresh(main.findViewById(R.id.fragment_leaderboard_main_srl));
        held.countDown();
        RecyclerView board = main.findViewById(R.id.fragment_leaderboard_main_rv);
        // Once released, the board must still show rows that include the demo user.
        waitFor(() -> board.getAdapter() != null && text(board).contains("demotrader"));
    }

    @Test
    public void tickersStopWhenTheirScreenIsLeft() {
        openMyContests();
        RecyclerView myContestsTicker = main.findViewById(R.id.fragment_my_contest_main_rv_ticker);
        waitFor(() -> myContestsTicker.getAdapter() != null && myContestsTicker.getChildCount() > 0);
        click(main, R.id.menu_live_score);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Leaderboard_Main);
        RecyclerView leaderboardTicker = main.findViewById(R.id.fragment_leaderboard_main_rv_ticker);
        waitFor(() -> leaderboardTicker.getAdapter() != null && leaderboardTicker.getChildCount() > 0);
        waitForRequests();
        // The My contests ticker's offset is recorded after leaving it; ten frames later the shown
        // ticker has moved and the left one has not.
        int left = myContestsTicker.computeHorizontalScrollOffset();
        int start = leaderboardTicker.computeHorizontalScrollOffset();
        frames(10);
        assertTrue("the shown ticker crawls", leaderboardTicker.computeHorizontalScrollOffset() > start);
        assertEquals("the ticker of the screen left stands", left, myContestsTicker.computeHorizontalScrollOffset());

        click(main, R.id.menu_more);
        waitForRequests();
        // After the More tab is opened, the leaderboard's ticker stands as well.
        left = leaderboardTicker.computeHorizontalScrollOffset();
        frames(10);
        assertEquals("the ticker of the screen left stands", left, leaderboardTicker.computeHorizontalScrollOffset());
    }

    @Test
    public void ohlcEditSendsPrefilledValuesWhereDecimalsTakeAComma() throws Exception {
        String teamId = join("joinOHLCcontest/", "subcontestid", "204", "open", "22200", "high", "22300", "low", "22100", "close", "22250");
        openMyContests();
        tap(listShowing(R.id.fragment_my_contest_upcoming_rv, "Nifty OHLC"));
        // The trailing newline that text adds after each TextView makes "TEAM T1\n" match only
        // that team's row and not, say, "TEAM T10".
        View team = row(teamsShown("My Contest | Upcoming"), "TEAM " + team(teamId).get("team_name").getAsString() + "\n");
        Locale before = Locale.getDefault();
        try {
            // Under Locale.GERMANY the decimal separator is a comma. Sending the prefilled values
            // unchanged must still succeed and store high as the number 22300. The finally block
            // restores the default locale for later tests.
            Locale.setDefault(Locale.GERMANY);
            click(team, R.id.component_my_contest_upcoming_ohlc_team_iv_edit_team);
            assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Update_Ohlc_Team);
            click(main, R.id.fragment_my_contest_update_ohlc_team_tv_update);
            teamsShown("My Contest | Upcoming");
            assertEquals("Team T1 updated", ShadowToast.getTextOfLatestToast());
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(22300, team(teamId).get("high").getAsDouble(), 0);
    }

    @Test
    public void scriptEditSortsOnlyOnceListedAndKeepsOneStockListWhenShownAgain() throws Exception {
        String teamId = join("joincontest/", "subcontestid", "202", "scriptsid", "12,13,19", "leaderstock", "12");
        openMyContests();
        tap(listShowing(R.id.fragment_my_contest_upcoming_rv, "Bank Nifty Gainers"));
        View team = row(teamsShown("My Contest | Upcoming"), "TEAM " + team(teamId).get("team_name").getAsString() + "\n");
        // The companies list request is held while the sort headers are tapped, so sorting has no
        // list to act on yet.
        CountDownLatch held = hold("get_companieslist/");
        click(team, R.id.component_my_contest_upcoming_script_team_iv_edit_team);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Update_Script_Team);
        // The headers are tapped while the companies list is on its way.
        main.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_name_header).performClick();
        main.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_points_header).performClick();
        held.countDown();
        RecyclerView stocks = main.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_rv);
        waitFor(() -> stocks.getAdapter() != null && stocks.getAdapter().getItemCount() > 0);

        // Leaving for the More tab and pressing back shows the edit screen again; its container
        // must hold one stock list and keep the three picks.
        click(main, R.id.menu_more);
        waitForRequests();
        main.onBackPressed();
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Update_Script_Team);
        waitForRequests();
        ViewGroup container = main.findViewById(R.id.fragment_my_contest_update_script_team_fl_container);
        assertEquals("one stock list", 1, container.getChildCount());
        assertEquals("03", ((TextView) main.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_tv_stock_selected)).getText().toString());
    }

    @Test
    public void answersArrivingAfterMyContestsWasLeft() throws Exception {
        openMyContests();
        // The completed dates request is held while the user goes back to Home; once it is
        // released, its late answer must leave Home shown.
        CountDownLatch held = hold("get_completed_dates/");
        main.findViewById(R.id.fragment_my_contest_main_ll_completed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
        waitForRequests();
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof com.application.gameoftrades.HomeScreen.HomeFragment);
    }

    @Test
    public void liveContestsRefusedShowTheEmptyPage() throws Exception {
        // The live contests answer carries status "0", a refusal rather than a failure.
        answer("live_contests/", request -> Backend.status("0", "No live contests"));
        openMyContests();
        click(main, R.id.fragment_my_contest_main_ll_live);
        waitForRequests();
        assertEquals(View.GONE, main.findViewById(R.id.fragment_my_contest_live_sf).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_my_contest_live_no_contest).getVisibility());
    }

    // ---- helpers ----

    private void openMyContests() {
        // Logs in the demo account and opens My contests from the bottom navigation.
        main = logIn("9876543210", "Demo@1234");
        click(main, R.id.menu_my_contest);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Main);
    }

    /** My teams in a contest, once its teams have been read; the action bar names the contest's state. */
    private RecyclerView teamsShown(String actionBar) {
        // Waits for the fragment, then for a non-empty list, since both arrive after a request;
        // the action bar text names the contest's state.
        waitFor(() -> shown(main, R.id.activity_main_fl_container) instanceof My_Teams_Main_Fragment);
        RecyclerView teams = main.findViewById(R.id.fragment_my_teams_main_rv);
        waitFor(() -> teams.getAdapter() != null && teams.getAdapter().getItemCount() > 0);
        assertEquals(actionBar, ((TextView) main.findViewById(R.id.fragment_my_teams_main_tv_ab)).getText().toString());
        return teams;
    }

    /** Leaves my teams by its back button, back to the three pages. */
    private void back() {
        click(main, R.id.fragment_my_teams_main_ib_back);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Main);
    }

    /** Opens the edit of the user's team in the upcoming contest and returns the stock list once loaded. */
    private RecyclerView editScriptTeam(String contestName, String teamId) {
        openTeamEdit(contestName, teamId, R.id.component_my_contest_upcoming_script_team_iv_edit_team);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Update_Script_Team);
        RecyclerView stocks = main.findViewById(R.id.fragment_my_contest_update_script_team_select_stock_rv);
        waitFor(() -> stocks.getAdapter() != null && stocks.getAdapter().getItemCount() > 0);
        return stocks;
    }

    private void editOhlcTeam(String teamId) {
        openTeamEdit("Nifty OHLC", teamId, R.id.component_my_contest_upcoming_ohlc_team_iv_edit_team);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof My_Contest_Update_Ohlc_Team);
    }

    /**
     * Finds the team's row by its name from the backend and taps the given edit icon in that row.
     */
    private void openTeamEdit(String contestName, String teamId, int editId) {
        openMyContests();
        tap(listShowing(R.id.fragment_my_contest_upcoming_rv, contestName));
        RecyclerView teams = teamsShown("My Contest | Upcoming");
        click(row(teams, "TEAM " + team(teamId).get("team_name").getAsString() + "\n"), editId);
    }

    /** The row showing the text in the list with the id, once the list shows it. */
    private View listShowing(int listId, String shows) {
        // The list view may not be inflated yet, so its existence is awaited before row searches
        // it.
        waitFor(() -> main.findViewById(listId) != null);
        return row(main.findViewById(listId), shows);
    }

    private static JsonObject team(String teamId) {
        for (JsonObject team : backend.teams) {
            if (team.get("team_id").getAsString().equals(teamId)) return team;
        }
        // Fails the test when no team has the id.
        throw new AssertionError("no team " + teamId);
    }

    private static boolean upcoming(String contestId) {
        for (JsonElement contest : backend.seed.getAsJsonArray("contests")) {
            // Contests with date_offset above zero are upcoming; an id not in the seed counts as
            // not upcoming.
            if (contest.getAsJsonObject().get("contest_id").getAsString().equals(contestId)) return contest.getAsJsonObject().get("date_offset").getAsInt() > 0;
        }
        return false;
    }

    /** Opens the date picker from the date label, taps the day where the month shows it, and presses OK. */
    private void pickDate(TextView label, LocalDate day) {
        label.performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) My_Contest_Main.childfragmentManager.findFragmentByTag("DatePickerDialog");
        View dialog = picker.getDialog().getWindow().getDecorView();
        // Finds the MonthView that draws the day's month; when none is shown nothing is tapped, so
        // OK keeps the picker's current date.
        MonthView month = monthView(dialog, day);
        if (month != null) tap(month, day.getDayOfMonth());
        click(dialog, com.wdullaer.materialdatetimepicker.R.id.mdtp_ok);
        settle();
    }

    private static MonthView monthView(View view, LocalDate day) {
        // MonthView months are zero-based, hence the minus one.
        if (view instanceof MonthView && ((MonthView) view).getYear() == day.getYear() && ((MonthView) view).getMonth() == day.getMonthValue() - 1) {
            return (MonthView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MonthView found = monthView(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Touches the month where it draws the day. */
    private static void tap(MonthView month, int dayOfMonth) {
        // Scans the month every 4 pixels until a point maps to the day, then sends a down and an
        // up at that point 50 ms apart; fails when no point shows the day.
        for (int y = 0; y < month.getHeight(); y += 4) {
            for (int x = 0; x < month.getWidth(); x += 4) {
                if (month.getDayFromLocation(x, y) == dayOfMonth) {
                    long now = SystemClock.uptimeMillis();
                    month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("day " + dayOfMonth + " not shown");
    }

    /**
     * Drags to the end of the list three times while the stand-in fails the second page once with a server error and
     * once with a refusal: each failure hides the progress bar, and the next drag asks for the page again.
     */
    private void pagesAfterTwoFailures(RecyclerView board, View progress) throws Exception {
        AtomicInteger failures = new AtomicInteger();
        // The handler that answer returns serves every request the wrapper does not fail, and it
        // is put back at the end.
        Backend.Handler leaderboard = answer("get_leaderboard/", null);
        backend.on("get_leaderboard/", request -> {
            // Only page 2 fails: the first request throws, the second gets status "0", and later
            // requests pass through.
            if (request.get("pageid").equals("2")) {
                int failure = failures.incrementAndGet();
                if (failure == 1) throw new IllegalStateException("database down");
                if (failure == 2) return Backend.status("0", "Try again");
            }
            return leaderboard.handle(request);
        });
        for (int failure = 1; failure <= 2; failure++) {
            // Drags at most 12 times until the next failure is counted; after each failure the
            // list must still hold 10 rows.
            for (int n = 0; n < 12 && failures.get() < failure; n++) {
                drag(board, 1);
                waitForRequests();
            }
            assertEquals("the second page is asked for", failure, failures.get());
            assertEquals(10, board.getAdapter().getItemCount());
            assertEquals("the progress bar is hidden", View.GONE, progress.getVisibility());
            // A little way back down, away from the end, so the next drag reaches it again.
            fingerDrag(board, 0.4f, 0.6f);
        }
        // After both failures, further drags must load the page, bringing the list to 13 rows with
        // the progress bar hidden.
        for (int n = 0; n < 12 && board.getAdapter().getItemCount() < 13; n++) {
            drag(board, 1);
            waitForRequests();
        }
        assertEquals(13, board.getAdapter().getItemCount());
        assertEquals(View.GONE, progress.getVisibility());
        // Puts back the original handler so the wrapper does not outlive this helper.
        backend.on("get_leaderboard/", leaderboard);
    }

    /**
     * Refreshes as a pull to refresh does once its spinner has settled: the spinner's animation ends only in frames
     * that the screen draws itself, which the test host does not draw, so its listener is called here.
     */
    private static void refresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        spinnerSettled(layout);
    }

    /** Drags the list up with a finger until its end shows. */
    private void drag(RecyclerView list, int times) {
        // Stops early once the list cannot scroll further down; times caps the number of drags.
        for (int n = 0; n < times && list.canScrollVertically(1); n++) {
            fingerDrag(list, 0.9f, 0.1f);
        }
    }

    /** Moves a finger down the middle of the list, from one part of its height to another. */
    private void fingerDrag(RecyclerView list, float fromPart, float toPart) {
        // A drag from 0.9 to 0.1 of the height pulls the content up: on a 1000-pixel list the
        // finger moves from 900 to 100 in ten steps of 80, 30 ms apart, and lifts at 330 ms. Ten
        // frames then let the scroll settle.
        float x = list.getWidth() / 2f;
        float from = list.getHeight() * fromPart;
        float to = list.getHeight() * toPart;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x, to, 0));
        frames(10);
    }

    /** Joins a team for the demo user through the stand-in's join endpoint, as the join screens do; returns its team id. */
    private static String join(String endpoint, String... fields) throws Exception {
        // Fields come as name and value pairs, and each value is URL-encoded, so the commas in
        // "12,13,19" are escaped.
        StringBuilder form = new StringBuilder("accesskey=x&userid=" + DEMO + "&joincontestmode=credits");
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        // Enough credits for the join, whatever tests before spent.
        backend.users.get(DEMO).addProperty("balance", 1000);
        // Posts the form straight to the backend's endpoint, outside the app.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // A status other than "1" fails the test and prints the whole answer.
        assertEquals(answer.toString(), "1", answer.get("status").getAsString());
        // Returns the last team in the list, which relies on the join appending its new team.
        return backend.teams.get(backend.teams.size() - 1).get("team_id").getAsString();
    }

    /** Whether the tab is marked as the page shown: it has a background other than transparent. */
    private static boolean highlighted(View tab) {
        // A missing background, or a ColorDrawable of color 0, counts as not highlighted.
        return tab.getBackground() != null && !(tab.getBackground() instanceof ColorDrawable && ((ColorDrawable) tab.getBackground()).getColor() == 0);
    }

    /** All text shown in the view and its children. */
    private static String text(View view) {
        StringBuilder all = new StringBuilder();
        // Depth-first, each TextView's text followed by a newline; the row matchers rely on these
        // newlines.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The row of the list showing the text, scrolled into view, once the list shows it. */
    private View row(RecyclerView list, String shows) {
        // The one-element array lets the lambda hand its found row back out of waitFor.
        View[] found = new View[1];
        waitFor(() -> (found[0] = findRow(list, shows)) != null);
        return found[0];
    }

    private View findRow(RecyclerView list, String shows) {
        // Scrolls to each position and draws a frame so that its holder is bound before its text
        // is read; with no adapter yet it returns null, and waitFor tries again.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            frames(1);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text(holder.itemView).contains(shows)) return holder.itemView;
        }
        return null;
    }

    /** Lets frames of 16 ms pass, drawing the window each time as the screen does (scrolls animate as they draw). */
    private void frames(int count) {
        View root = main.getWindow().getDecorView();
        // The bitmap matches the window's size, and each frame advances the looper's clock 16 ms
        // before drawing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Drags a finger across the view, towards the left (to the next page) or the right. */
    private void swipe(View view, boolean toLeft) {
        // Moves across the middle of the view from 90% to 10% of its width, or the reverse, in ten
        // moves 10 ms apart, lifting at 110 ms; 30 frames then let the page settle.
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * (toLeft ? 0.9f : 0.1f);
        float to = view.getWidth() * (toLeft ? 0.1f : 0.9f);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        frames(30);
    }
}
