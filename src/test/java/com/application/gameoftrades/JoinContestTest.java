/*
 * Walks MainActivity's contest screens end to end under Robolectric and checks two things: what
 * each screen shows, and what Backend recorded in its users and teams. Each test logs in, taps
 * through the join flow (contest list, stock picks or OHLC values, leader, join step, success) and
 * asserts on views and on backend records. The helpers at the bottom seed players and occupied
 * seats in backend while holding its lock. They also find the current step inside
 * Join_Contest_Main's child container and wait on the main looper until requests and adapters have
 * arrived. Because money-spending tests use fresh players from newPlayer, the demo account's
 * balance and free teams are the same for every test that reads them.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.JoinContest.Join_Contest_Join_Contest_Ohlc;
import com.application.gameoftrades.JoinContest.Join_Contest_Join_Contest_Scripts;
import com.application.gameoftrades.JoinContest.Join_Contest_Main;
import com.application.gameoftrades.JoinContest.Join_Contest_Select_Contest;
import com.application.gameoftrades.JoinContest.Join_Contest_Select_Leader_Stock;
import com.application.gameoftrades.JoinContest.Join_Contest_Select_Stock;
import com.application.gameoftrades.JoinContest.Join_Contest_Success;
import com.application.gameoftrades.JoinContest.Join_Contest_select_value;
import com.application.gameoftrades.Leaderboard.Leaderboard_Main;
import com.application.gameoftrades.PrizeMoneyDistribution.Prize_Money_Distribution;
import com.application.gameoftrades.Transactions.AddMoneyActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.TransactionManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Locale;

import gotstub.Backend;

/**
 * Joining contests (JOBS.md C1-C4), prize money distribution (C6) and the live leaderboard (C7), run from the login
 * screen through the app's own screens against the backend stand-in. Tests that spend money log in as a player of
 * their own, so the demo user's balance stays as other tests read it.
 */
public class JoinContestTest extends AppTest {

    /**
     * Credentials of the seeded demo account. Tests that only browse or check limits log in with
     * these, so nothing they do changes its balance.
     */
    static final String DEMO_MOBILE = "9876543210";
    static final String DEMO_PASSWORD = "Demo@1234";
    /**
     * newPlayer stores this password on every player it creates, so logIn(mobile(player),
     * PLAYER_PASSWORD) always matches a fresh player.
     */
    static final String PLAYER_PASSWORD = "Player@1234";

    // ---------------------------------------------------------------- jobs

    /** C1: the contest list shows the contests open to join; a home card opens its contest straight away. */
    @Test
    public void pickContestFromTheListOrFromAHomeCard() {
        // Only browsing happens here, so the demo account is used and nothing is paid.
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        RecyclerView list = openJoinContest(main);
        // Seven is the number of upcoming contests in Backend's seed. Adding or moving a seeded
        // contest changes this count and every test that looks contests up by name.
        assertEquals("the upcoming contests of the seed", 7, list.getAdapter().getItemCount());
        View card = contestCard("Nifty OHLC");
        // The fee renders with the rupee sign and no decimals. Backend.day(1) builds the expected
        // registration date, so the assertion follows the seed's days relative to today rather
        // than a fixed date.
        assertEquals("\u20b920", text(card, R.id.component_join_contest_select_sub_contest_tv_contest_fee));
        assertEquals("Registration ends @ " + Backend.day(1) + " 09:00", text(card, R.id.component_join_contest_select_sub_contest_tv_contest_end_date));

        // Tapping an OHLC contest opens the value step rather than stock selection, and the
        // contest name replaces the welcome text in the action bar title.
        card.performClick();
        assertTrue(joinStep() instanceof Join_Contest_select_value);
        assertEquals("Nifty OHLC", text(main, R.id.fragment_join_contest_main_tv_ab));
        // The first child of the second step bar holds its label, which reads ADD VALUE for this
        // OHLC contest.
        assertEquals("ADD VALUE", ((TextView) ((ViewGroup) main.findViewById(R.id.fragment_join_contest_main_ll_step_bar_2)).getChildAt(0)).getText().toString());

        // Back returns to the list, and from the list to home.
        click(main, R.id.fragment_join_contest_main_ib_back);
        // One back press pops only the inner step. The title returns to the welcome text, which
        // shows the contest title is set and cleared per step.
        assertTrue(joinStep() instanceof Join_Contest_Select_Contest);
        assertEquals("Welcome, demotrader", text(main, R.id.fragment_join_contest_main_tv_ab));
        // A second back, from the contest list, leaves Join_Contest_Main for the home fragment in
        // the activity's container.
        click(main, R.id.fragment_join_contest_main_ib_back);
        Fragment home = shown(main, R.id.activity_main_fl_container);
        assertTrue(home instanceof HomeFragment);
        // Home loads its cards by request. Draining the requests first keeps a late answer from
        // replacing the adapter that is read just below.
        waitForRequests();

        // A popular contest card on home skips the list.
        RecyclerView popular = home.getView().findViewById(R.id.fragment_home_rv_popular_contest_card);
        // The popular card list fills asynchronously, so the wait covers both a missing adapter
        // and an empty one.
        waitFor(() -> popular.getAdapter() != null && popular.getAdapter().getItemCount() > 0);
        // row scrolls position 0 into view and returns the bound item view.
        View popularCard = row(popular, 0);
        String name = text(popularCard, R.id.layout_popular_contest_card_tv_contest_name);
        // The popular card bypasses the contest list: the stock step opens directly, and its title
        // must equal the name read off the card.
        popularCard.performClick();
        View stocks = waitForStocks();
        assertEquals(name, text(main, R.id.fragment_join_contest_main_tv_ab));
        assertEquals("NSE NIFTY 50", text(stocks, R.id.fragment_join_contest_select_stock_tv_contest_source));
        // The slash-prefixed label is the contest's pick limit, five here; the bank contest below
        // shows "/03".
        assertEquals("/05", text(stocks, R.id.fragment_join_contest_select_stock_tv_max_stocks_selected));
    }

    /**
     * C2: pick the stocks (preview, sort), a leader, join with credits and see the success screen; add another team,
     * paid with a free team chosen in the mode dialog; then leave for home.
     */
    @Test
    public void joinGainersContestThenAnotherTeamWithAFreeTeam() {
        // Balance 100, no winnings and one free team. The first join still pays 10 in credits
        // (balance 100 to 90), which shows a first join does not offer the free team.
        JsonObject player = newPlayer(100, 0, 1);
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        openJoinContest(main);
        contestCard("Bank Nifty Gainers").performClick();
        View stocks = waitForStocks();
        assertEquals("/03", text(stocks, R.id.fragment_join_contest_select_stock_tv_max_stocks_selected));
        RecyclerView rv = stocks.findViewById(R.id.fragment_join_contest_select_stock_rv);
        // Eight stocks belong to this contest's source, so all later row positions run from 0 to
        // 7.
        assertEquals(8, rv.getAdapter().getItemCount());

        // Points add per pick: HDFC and ICICI make 42.5 (asserted in the limits test), so Federal
        // Bank adds 33 to reach 75.5.
        pickStocks(stocks, "HDFC Bank Ltd", "ICICI Bank Ltd", "Federal Bank Ltd");
        // The counter is zero-padded to two digits and the total keeps one decimal.
        assertEquals("03", text(stocks, R.id.fragment_join_contest_select_stock_tv_stocks_selected));
        assertEquals("75.5", text(stocks, R.id.fragment_join_contest_select_stock_tv_total_point));

        click(stocks, R.id.fragment_join_contest_select_stock_tv_preview);
        // Preview narrows the same RecyclerView's adapter to the three picks; the back control
        // restores all eight rows.
        assertEquals("the preview lists the picks only", 3, rv.getAdapter().getItemCount());
        click(stocks, R.id.fragment_join_contest_select_stock_tv_back);
        assertEquals(8, rv.getAdapter().getItemCount());

        click(stocks, R.id.fragment_join_contest_select_stock_tv_stock_points_header);
        // The first tap on the points header sorts highest first. Federal Bank, at 33 points,
        // leads and row 7 is the lowest of the eight.
        assertEquals("the first tap sorts by points, highest first", "Federal Bank Ltd", stockName(row(rv, 0)));
        assertEquals("Kotak Mahindra Bank Ltd", stockName(row(rv, 7)));
        click(stocks, R.id.fragment_join_contest_select_stock_tv_stock_name_header);
        // A tap on the name header switches to name order descending, so State Bank of India heads
        // the list.
        assertEquals("then by name, Z to A", "State Bank of India", stockName(row(rv, 0)));

        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        // chooseLeader also saves, which opens the scripts join step that waitForJoinButton
        // expects.
        chooseLeader("ICICI Bank Ltd");
        View join = waitForJoinButton();
        join.performClick();
        // The join runs through the check and the join request; waitForSuccess ends only when
        // Join_Contest_Success fills the main container.
        View success = waitForSuccess(main);
        assertEquals("Bank Nifty Gainers", text(success, R.id.fragment_join_contest_success_tv_contest_name));
        assertEquals("TEAM T1", text(success, R.id.fragment_join_contest_success_tv_team_name));
        // The backend stores scripts as ids: HDFC 12, ICICI 13, Federal 25. They are compared as a
        // set because their order is not asserted, and the leader is ICICI's 13.
        JsonObject team = lastTeam(player);
        assertEquals(new HashSet<>(Arrays.asList("12", "13", "25")), scripts(team));
        assertEquals("13", team.get("leader").getAsString());
        assertEquals("credits", team.get("mode").getAsString());
        // The contest fee follows from the balance: 100 before and 90 after means a fee of 10 paid
        // in credits.
        assertEquals(90.0, money(player, "balance"), 0.001);

        // Another team: no longer a first join, and a free team is there, so the mode dialog asks.
        click(success, R.id.fragment_join_contest_success_btn_add_team);
        // Add team returns to Join_Contest_Main, and its contest list has to load again before a
        // card can be found.
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Join_Contest_Main);
        waitForContests();
        contestCard("Bank Nifty Gainers").performClick();
        stocks = waitForStocks();
        pickStocks(stocks, "State Bank of India", "Axis Bank Ltd", "Kotak Mahindra Bank Ltd");
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        chooseLeader("Axis Bank Ltd");
        waitForJoinButton().performClick();
        // The latest dialog is the join mode dialog. It opens because the player has joined with
        // credits before and still holds a free team.
        Dialog modes = ShadowDialog.getLatestDialog();
        assertTrue(modes.isShowing());
        // Choosing the free team radio before Proceed pays with the free team: free_teams falls
        // from 1 to 0 and the balance stays at 90.
        modes.findViewById(R.id.component_join_contest_mode_dialog_rb_free_team).performClick();
        modes.findViewById(R.id.component_join_contest_mode_dialog_btn_proceed).performClick();
        success = waitForSuccess(main);
        assertEquals("TEAM T2", text(success, R.id.fragment_join_contest_success_tv_team_name));
        team = lastTeam(player);
        assertEquals("freeteam", team.get("mode").getAsString());
        // Axis Bank's script id 21 is recorded as the second team's leader.
        assertEquals("21", team.get("leader").getAsString());
        assertEquals(0.0, money(player, "free_teams"), 0.001);
        assertEquals("the free team costs no credits", 90.0, money(player, "balance"), 0.001);

        // No thanks goes straight back to the home fragment.
        click(success, R.id.fragment_join_contest_success_btn_no_thanks);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof HomeFragment);

        // Both teams show in My contests.
        click(main, R.id.menu_my_contest);
        // My contests loads its list by request, so the wait needs both the RecyclerView and its
        // adapter before counting rows.
        waitFor(() -> main.findViewById(R.id.fragment_my_contest_upcoming_rv) != null
                && ((RecyclerView) main.findViewById(R.id.fragment_my_contest_upcoming_rv)).getAdapter() != null);
        RecyclerView upcoming = main.findViewById(R.id.fragment_my_contest_upcoming_rv);
        // Both teams are in one contest, so there is a single row. Its team count reads " 02",
        // with a leading space and zero padding.
        assertEquals(1, upcoming.getAdapter().getItemCount());
        View joined = row(upcoming, 0);
        assertEquals("Bank Nifty Gainers", text(joined, R.id.component_my_contest_upcoming_tv_contest_name));
        assertEquals(" 02", text(joined, R.id.component_my_contest_upcoming_tv_my_teams_count));
    }

    /** C3: the previous session's values are shown, the user's four values are carried to the join step and joined. */
    @Test
    public void joinOhlcContestWithTheDaysValues() {
        // Balance 100 covers the OHLC fee of 20, leaving 80 as asserted at the end.
        JsonObject player = newPlayer(100, 0, 0);
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        openJoinContest(main);
        contestCard("Nifty OHLC").performClick();
        View values = waitForValues();
        // The previous session is the seed's day 0 and the contest's session is day 1; the
        // previous values below belong to day 0.
        assertEquals(Backend.day(0), text(values, R.id.fragment_join_contest_ohlc_select_value_tv_previous_date));
        assertEquals(Backend.day(1), text(values, R.id.fragment_join_contest_ohlc_select_value_tv_current_date));
        assertEquals("22215.10", text(values, R.id.fragment_join_contest_ohlc_select_value_tv_previous_open));
        assertEquals("22298.60", text(values, R.id.fragment_join_contest_ohlc_select_value_tv_previous_high));
        assertEquals("22160.20", text(values, R.id.fragment_join_contest_ohlc_select_value_tv_previous_low));
        assertEquals("22270.45", text(values, R.id.fragment_join_contest_ohlc_select_value_tv_previous_close));

        // enterOhlc types open, high, low and close in that order. These values keep low <= open
        // <= high and low <= close <= high, so the value step lets them pass.
        enterOhlc(values, "22300", "22400.5", "22250", "22350.25");
        click(values, R.id.fragment_join_contest_ohlc_select_value_tv_continue);
        assertTrue(joinStep() instanceof Join_Contest_Join_Contest_Ohlc);
        View join = joinStep().getView();
        // The join step shows the typed values with two decimals, for example 22300 as 22300.00
        // and 22400.5 as 22400.50, next to the previous session's values.
        assertEquals("22300.00", text(join, R.id.fragment_join_contest_join_contest_ohlc_tv_current_open));
        assertEquals("22400.50", text(join, R.id.fragment_join_contest_join_contest_ohlc_tv_current_high));
        assertEquals("22215.10", text(join, R.id.fragment_join_contest_join_contest_ohlc_tv_previous_open));
        // The entry fee is followed by a separator inside the same TextView.
        assertEquals("\u20b920 |", text(join, R.id.fragment_join_contest_join_contest_ohlc_tv_contest_entry_fee));

        waitForJoinButton().performClick();
        View success = waitForSuccess(main);
        assertEquals("Nifty OHLC", text(success, R.id.fragment_join_contest_success_tv_contest_name));
        assertEquals("TEAM T1", text(success, R.id.fragment_join_contest_success_tv_team_name));
        JsonObject team = lastTeam(player);
        // OHLC teams carry type "ohlc" and the four values instead of scripts; 204 is this
        // contest's id in the seed.
        assertEquals("ohlc", team.get("type").getAsString());
        assertEquals("204", team.get("contest_id").getAsString());
        assertEquals(22400.5, team.get("high").getAsDouble(), 0.001);
        assertEquals(22350.25, team.get("close").getAsDouble(), 0.001);
        // 100 minus the OHLC fee of 20 leaves 80.
        assertEquals(80.0, money(player, "balance"), 0.001);
    }

    /** C5: a refused join check that arrives after the user went back from the join step is dropped without a crash. */
    @Test
    public void aRefusedCheckAfterLeavingIsDropped() throws Exception {
        // Balance 200 is well above the fee, so the check refuses only because the contest is
        // full.
        JsonObject player = newPlayer(200, 0, 0);
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        openJoinContest(main);
        contestCard("Nifty OHLC").performClick();
        View values = waitForValues();
        enterOhlc(values, "22300", "22400.5", "22250", "22350.25");
        // Fifty other teams take seats in contest 204. With them the join check refuses, which the
        // retry test shows by reading "Try Again" after the same fill.
        List<JsonObject> others = fill("204", 50);
        // The returned latch keeps the answer to requests on this path waiting until countDown
        // below.
        CountDownLatch held = hold("checkjoincontest/");
        // Continue opens the join step and sends the join check, whose answer now waits.
        click(values, R.id.fragment_join_contest_ohlc_select_value_tv_continue);
        // Back is pressed while the check is still outstanding, so the join step is left before
        // any answer arrives.
        main.findViewById(R.id.fragment_join_contest_main_ib_back).performClick();
        // Idling commits the back navigation before the answer is released, so the refusal reaches
        // a step that is no longer shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the latch and then draining requests lets the refusal's callback run; an
        // exception there fails the test.
        held.countDown();
        waitForRequests();
        // Returning the seats leaves contest 204 open for the other tests that join it.
        leave(others);
        // Neither the refusal nor the abandoned step created a team for this player.
        assertNull(lastTeam(player));
    }

    /** C4: a balance below the entry fee opens the add-credits dialog, whose button opens Add money with the shortfall. */
    @Test
    public void shortBalanceOpensAddMoneyWithTheShortfall() {
        // Balance 30 against this contest's fee. The add button's "ADD ₹120" is the shortfall, so
        // the fee is 30 + 120 = 150.
        JsonObject player = newPlayer(30, 0, 0);
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        openJoinContest(main);
        contestCard("Nifty Gainers Mega").performClick();
        View stocks = waitForStocks();
        // Five picks, because the leader step asserted in chooseLeader is only reached once the
        // contest's full pick count is taken.
        pickStocks(stocks, "ITC Ltd", "Hindustan Unilever Ltd", "Kotak Mahindra Bank Ltd", "Axis Bank Ltd", "Bharti Airtel Ltd");
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        chooseLeader("ITC Ltd");
        waitForJoinButton().performClick();

        // Instead of a join, the add-credits dialog opens, showing the balance of ₹30 and an add
        // button for the ₹120 missing.
        Dialog addCredits = ShadowDialog.getLatestDialog();
        assertTrue(addCredits.isShowing());
        assertEquals("\u20b930", ((TextView) addCredits.findViewById(R.id.component_add_credits_dialog_tv_your_balance)).getText().toString());
        assertEquals("ADD \u20b9120", ((TextView) addCredits.findViewById(R.id.component_add_credits_dialog_btn_add)).getText().toString());
        assertNull("nothing was joined", lastTeam(player));

        addCredits.findViewById(R.id.component_add_credits_dialog_btn_add).performClick();
        // The add button closes its dialog before AddMoneyActivity starts.
        assertFalse(addCredits.isShowing());
        // next returns the activity that main started, here Add money.
        AddMoneyActivity addMoney = next(main, AddMoneyActivity.class);
        // The amount field is prefilled with the shortfall as a bare number, without the rupee
        // sign.
        assertEquals("120", ((EditText) addMoney.findViewById(R.id.activity_add_money_et_amount)).getText().toString());
        // Add money loads its balance on its own, so the test waits until it shows the same ₹30.
        waitFor(() -> text(addMoney, R.id.activity_add_money_tv_my_balance).equals("\u20b930"));
    }

    /** C6: prize slabs of the contest from a home card, of another contest of the day, and of another date. */
    @Test
    public void prizeMoneyDistributionByDate() {
        // The demo user's teams decide which dates and contests the prize screen offers.
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        View home = shown(main, R.id.activity_main_fl_container).getView();
        RecyclerView performers = home.findViewById(R.id.fragment_home_rv_best_performers_card);
        waitFor(() -> performers.getAdapter() != null && performers.getAdapter().getItemCount() > 0);
        View card = row(performers, 0);
        assertEquals("Nifty Gainers", text(card, R.id.component_best_performer_tv_contest_name));
        // The card's prize link replaces home with Prize_Money_Distribution in the main container.
        click(card, R.id.component_best_performer_tv_view_prize_distribution);
        Fragment prize = shown(main, R.id.activity_main_fl_container);
        assertTrue(prize instanceof Prize_Money_Distribution);
        View screen = prize.getView();
        RecyclerView slabs = screen.findViewById(R.id.fragment_prize_money_distribution_rv_prize_slab);
        RecyclerView chips = screen.findViewById(R.id.fragment_prize_money_distribution_rv_contest_names);
        // The slab list gets its adapter only when the slabs have arrived.
        waitFor(() -> slabs.getAdapter() != null);

        // The latest date with the user's contests is shown; the card's contest keeps its slabs.
        assertEquals(Backend.day(0), text(screen, R.id.fragment_prize_money_distribution_tv_dates));
        // The chips list the contests the user has on the shown date, in the screen's order.
        assertEquals(Arrays.asList("Nifty Gainers", "Nifty OHLC"), chipNames(chips));
        assertEquals("PRIZE MONEY: \u20b94350", text(screen, R.id.fragment_prize_money_distribution_tv_total_prize_money));
        // Each row is rank range, slab total and prize per rank. For example, ranks 2 - 3 pay 600
        // each for 1200, and 4 - 10 pay 150 to seven ranks for 1050. 11 - 25 pays 40 to fifteen
        // ranks for 600, and with 1500 for rank 1 the slabs add up to the 4350 above.
        assertEquals(Arrays.asList("1 \u20b91500 \u20b91500", "2 - 3 \u20b91200 \u20b9600", "4 - 10 \u20b91050 \u20b9150", "11 - 25 \u20b9600 \u20b940"), slabRows(slabs));

        // Another contest of the day.
        RecyclerView.Adapter<?> before = slabs.getAdapter();
        row(chips, 1).performClick();
        waitFor(() -> slabs.getAdapter() != before);
        assertEquals("PRIZE MONEY: \u20b91050", text(screen, R.id.fragment_prize_money_distribution_tv_total_prize_money));
        assertEquals("TOTAL TEAMS: 5", text(screen, R.id.fragment_prize_money_distribution_tv_total_team_count));
        // Three slabs: 400 for rank 1, 2 × 150 = 300 and 7 × 50 = 350, adding up to the 1050 total
        // shown.
        assertEquals(Arrays.asList("1 \u20b9400 \u20b9400", "2 - 3 \u20b9300 \u20b9150", "4 - 10 \u20b9350 \u20b950"), slabRows(slabs));

        // Another date, picked in the date picker: its contests, the first one selected.
        click(screen, R.id.fragment_prize_money_distribution_tv_dates);
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        assertNotNull(picker);
        // Backend.day gives ISO dates that LocalDate.parse reads; the day before yesterday has no
        // contests in the seed.
        LocalDate yesterday = LocalDate.parse(Backend.day(-1));
        LocalDate dayBefore = yesterday.minusDays(1);
        // The picker's month is zero-based, hence getMonthValue() - 1 on every call.
        assertTrue("a day without contests cannot be picked", picker.isOutOfRange(dayBefore.getYear(), dayBefore.getMonthValue() - 1, dayBefore.getDayOfMonth()));
        assertFalse(picker.isOutOfRange(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth()));
        // Selecting a day only marks it. The OK button below confirms it and starts loading that
        // date's contests.
        picker.onDayOfMonthSelected(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        // The adapter is saved before confirming, so the wait below ends only with the new date's
        // slabs.
        RecyclerView.Adapter<?> today = slabs.getAdapter();
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitFor(() -> slabs.getAdapter() != today);
        assertEquals(Backend.day(-1), text(screen, R.id.fragment_prize_money_distribution_tv_dates));
        // Yesterday has three contests, and the first chip's slabs are shown without any chip
        // being tapped.
        assertEquals(Arrays.asList("Nifty Gainers", "Nifty Losers", "Nifty OHLC"), chipNames(chips));
        assertEquals(4, slabs.getAdapter().getItemCount());
    }

    /**
     * C7: the live contests as chips, the first one's leaderboard, its next page on scrolling, pull to refresh. On a
     * phone-sized screen: in Robolectric's default 470dp-high one the list keeps only a sliver under its headers.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void liveLeaderboardWithChipsPagesAndRefresh() {
        // The h740dp qualifier gives the list enough height that half-height drags scroll real
        // rows.
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        main.findViewById(R.id.menu_live_score).performClick();
        Fragment leaderboard = shown(main, R.id.activity_main_fl_container);
        assertTrue(leaderboard instanceof Leaderboard_Main);
        View screen = leaderboard.getView();
        RecyclerView teams = screen.findViewById(R.id.fragment_leaderboard_main_rv);
        RecyclerView chips = screen.findViewById(R.id.fragment_leaderboard_main_rv_contest_names);
        waitFor(() -> teams.getAdapter() != null);

        assertEquals(Arrays.asList("Nifty Gainers", "Nifty OHLC"), chipNames(chips));
        assertEquals("Nifty Gainers", text(screen, R.id.fragment_leaderboard_main_tv_contest_name));
        // The total of 13 teams means a first page of 10 and a second page of 3.
        assertEquals("TOTAL TEAMS: 13", text(screen, R.id.fragment_leaderboard_main_tv_total_team_count));
        assertEquals("the first page", 10, teams.getAdapter().getItemCount());
        assertEquals("#1", text(row(teams, 0), R.id.component_leaderboard_main_team_row_tv_rank));

        // Scrolling to the end of the page loads the next one.
        teams.scrollToPosition(0);
        settle();
        // Each pass drags half the list height upward. The loop stops once all 13 rows are loaded
        // or after five tries, so missing paging fails the assertion instead of hanging.
        for (int i = 0; i < 5 && teams.getAdapter().getItemCount() < 13; i++) {
            drag(teams, -teams.getHeight() / 2);
            settle();
        }
        assertEquals("both pages", 13, teams.getAdapter().getItemCount());
        // The last row of the second page is rank 13, showing the pages were appended in order.
        assertEquals("#13", text(row(teams, 12), R.id.component_leaderboard_main_team_row_tv_rank));

        // Pull to refresh loads the first page again.
        teams.scrollToPosition(0);
        settle();
        RecyclerView.Adapter<?> before = teams.getAdapter();
        SwipeRefreshLayout pull = screen.findViewById(R.id.fragment_leaderboard_main_srl);
        // A 300 pixel downward drag from near the top edge is long enough to trigger the refresh
        // once released.
        drag(pull, 300);
        assertTrue("the pull starts the spinner", pull.isRefreshing());
        // The refreshed first page arrives as a new adapter, replacing the two-page one.
        spinnerSettled(pull);
        waitFor(() -> teams.getAdapter() != before);
        // Refresh reloads only page one: 10 rows, not the 13 loaded before, and the spinner has
        // stopped.
        assertEquals(10, teams.getAdapter().getItemCount());
        assertFalse(pull.isRefreshing());

        // Another chip shows its own leaderboard.
        RecyclerView.Adapter<?> gainers = teams.getAdapter();
        // The second chip loads its contest's leaderboard, which again arrives as a new adapter.
        row(chips, 1).performClick();
        waitFor(() -> teams.getAdapter() != gainers);
        assertEquals("Nifty OHLC", text(screen, R.id.fragment_leaderboard_main_tv_contest_name));
        assertEquals(5, teams.getAdapter().getItemCount());
    }

    // ---------------------------------------------------------------- rules

    /**
     * The stock limits: a pick past top_count or past 100 points shakes the row and is not taken (exactly 100 is
     * taken); Continue needs top_count picks; the preview needs a pick; a picked row is taken back by a tap.
     */
    @Test
    public void stockPicksKeepToTheCountAndThePointLimit() {
        // Only limits are checked and nothing is joined, so the demo account is used.
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        openJoinContest(main);
        contestCard("Bank Nifty Gainers").performClick();
        View stocks = waitForStocks();

        // Preview with no picks only shows a toast. The back control stays hidden, which shows
        // preview mode never started.
        click(stocks, R.id.fragment_join_contest_select_stock_tv_preview);
        assertEquals("Please Select at least one stock to preview ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, stocks.findViewById(R.id.fragment_join_contest_select_stock_tv_back).getVisibility());

        pickStocks(stocks, "HDFC Bank Ltd", "ICICI Bank Ltd");
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        // Continue with two of the three required picks leaves the stock step in place.
        assertTrue("two of three picks do not go on", joinStep() instanceof Join_Contest_Select_Stock);

        pickStocks(stocks, "State Bank of India");
        // With three picks the count is full, so a fourth tap is refused: the row gets a shake
        // animation, stays unticked and the counter stays at 03.
        View fourth = stockRow(stocks, "Axis Bank Ltd");
        fourth.performClick();
        assertNotNull("the fourth pick shakes", fourth.getAnimation());
        assertFalse(((CheckBox) fourth.findViewById(R.id.component_join_contest_stock_list_cb)).isChecked());
        assertEquals("03", text(stocks, R.id.fragment_join_contest_select_stock_tv_stocks_selected));

        // A tap on a picked row removes it, and the total falls back to HDFC and ICICI's 42.5.
        stockRow(stocks, "State Bank of India").performClick();
        assertEquals("a tap takes a pick back", "02", text(stocks, R.id.fragment_join_contest_select_stock_tv_stocks_selected));
        assertEquals("42.5", text(stocks, R.id.fragment_join_contest_select_stock_tv_total_point));

        // The 100-point limit, in a five-stock contest.
        click(main, R.id.fragment_join_contest_main_ib_back);
        waitForContests();
        contestCard("Nifty Gainers").performClick();
        stocks = waitForStocks();
        // Four picks make 86.5 and leave 13.5 of the 100 points. Infosys is worth more than that,
        // so the fifth pick is refused on points although the count allows it.
        pickStocks(stocks, "Reliance Industries Ltd", "HDFC Bank Ltd", "ICICI Bank Ltd", "Tata Consultancy Services Ltd");
        assertEquals("86.5", text(stocks, R.id.fragment_join_contest_select_stock_tv_total_point));
        View over = stockRow(stocks, "Infosys Ltd");
        over.performClick();
        // A refusal on points also shows this toast, which a refusal on count does not assert.
        assertEquals("Maximum Points limit reached.", ShadowToast.getTextOfLatestToast());
        assertNotNull(over.getAnimation());
        assertEquals("04", text(stocks, R.id.fragment_join_contest_select_stock_tv_stocks_selected));

        // Dropping TCS and adding Infosys and Bharti Airtel lands exactly on 100.0, which the
        // limit admits because only totals above 100 are refused.
        stockRow(stocks, "Tata Consultancy Services Ltd").performClick();
        pickStocks(stocks, "Infosys Ltd", "Bharti Airtel Ltd");
        assertEquals("exactly 100 points is allowed", "100.0", text(stocks, R.id.fragment_join_contest_select_stock_tv_total_point));
        // With five picks at exactly 100 points, Continue opens the leader step.
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        assertTrue(joinStep() instanceof Join_Contest_Select_Leader_Stock);
    }

    /** The leader: saving without one is refused; of two taps only the last is leader, and that stock joins as leader. */
    @Test
    public void exactlyOneLeaderIsChosen() {
        // A fresh player, because this test joins and spends the fee.
        JsonObject player = newPlayer(100, 0, 0);
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        openJoinContest(main);
        contestCard("Bank Nifty Gainers").performClick();
        View stocks = waitForStocks();
        pickStocks(stocks, "HDFC Bank Ltd", "ICICI Bank Ltd", "Federal Bank Ltd");
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);

        View leader = joinStep().getView();
        // Save with no leader shows a toast and keeps the leader step.
        click(leader, R.id.fragment_join_contest_select_leader_stock_tv_save);
        assertEquals("Please Select Your Leader Stock", ShadowToast.getTextOfLatestToast());
        assertTrue(joinStep() instanceof Join_Contest_Select_Leader_Stock);

        RecyclerView rv = leader.findViewById(R.id.fragment_join_contest_select_leader_stock_rv_leader_stock);
        // Two taps in a row: the second moves the tick, so only one row may stay checked.
        leaderRow(rv, "HDFC Bank Ltd").performClick();
        leaderRow(rv, "Federal Bank Ltd").performClick();
        List<String> ticked = new ArrayList<>();
        // row scrolls each position into view, so rows off screen are checked too and the ticked
        // list covers every stock.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (((CheckBox) row.findViewById(R.id.component_join_contest_leader_stock_list_cb)).isChecked()) {
                ticked.add(text(row, R.id.component_join_contest_leader_stock_list_tv_stock_name));
            }
        }
        assertEquals(Arrays.asList("Federal Bank Ltd"), ticked);

        click(leader, R.id.fragment_join_contest_select_leader_stock_tv_save);
        assertTrue(joinStep() instanceof Join_Contest_Join_Contest_Scripts);
        waitForJoinButton().performClick();
        waitForSuccess(main);
        // Federal Bank's script id 25 is the recorded leader, the stock of the last tap.
        assertEquals("25", lastTeam(player).get("leader").getAsString());
    }

    /**
     * The OHLC values: empty fields are marked; zero, high below open, low above open and close outside low..high are
     * refused with their message; more than two decimals cannot be typed; four equal values are in order.
     */
    @Test
    public void ohlcValuesMustBeInOrder() {
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        openJoinContest(main);
        contestCard("Nifty OHLC").performClick();
        View values = waitForValues();
        // The four fields in open, high, low, close order, matching enterOhlc's argument order.
        int[] fields = {R.id.fragment_join_contest_ohlc_select_value_et_current_open, R.id.fragment_join_contest_ohlc_select_value_et_current_high,
                R.id.fragment_join_contest_ohlc_select_value_et_current_low, R.id.fragment_join_contest_ohlc_select_value_et_current_close};

        // Continue with every field empty sets an error on each field rather than showing a toast.
        click(values, R.id.fragment_join_contest_ohlc_select_value_tv_continue);
        for (int field : fields) {
            assertEquals("Please Enter Value", String.valueOf(((EditText) values.findViewById(field)).getError()));
        }

        // Each row holds open, high, low, close and the expected toast, and breaks one rule. Open
        // is zero; high 22200 is below open 22300; low 22350 is above open; close 22450 is above
        // high 22400; close 22200 is below low 22250.
        String[][] refused = {
                {"0", "22400", "22250", "22350", "OPEN Value cannot be zero"},
                {"22300", "22200", "22250", "22250", "HIGH Value Should be greater than or equal to Open Value"},
                {"22300", "22400", "22350", "22350", "LOW Value Should be less than or equal to Open Value"},
                {"22300", "22400", "22250", "22450", "CLOSE Value Should be in between High and Low Value"},
                {"22300", "22400", "22250", "22200", "CLOSE Value Should be in between High and Low Value"},
        };
        for (String[] values4 : refused) {
            // enterOhlc overwrites all four fields each pass, so values from the previous row
            // cannot carry over.
            enterOhlc(values, values4[0], values4[1], values4[2], values4[3]);
            click(values, R.id.fragment_join_contest_ohlc_select_value_tv_continue);
            // The row itself is the failure message, so a failing case names its values.
            assertEquals(Arrays.toString(values4), values4[4], ShadowToast.getTextOfLatestToast());
            assertTrue(joinStep() instanceof Join_Contest_select_value);
        }

        // Typing three decimals leaves the field empty: the whole text is refused rather than cut
        // to 22300.12.
        type(values, fields[0], "22300.125");
        assertEquals("a third decimal is not taken", "", ((EditText) values.findViewById(fields[0])).getText().toString());

        // Four equal values pass, since every comparison allows equality.
        enterOhlc(values, "22300", "22300", "22300", "22300");
        click(values, R.id.fragment_join_contest_ohlc_select_value_tv_continue);
        assertTrue(joinStep() instanceof Join_Contest_Join_Contest_Ohlc);
    }

    /**
     * How a team is paid once the user has joined with credits before and holds a free team: the mode dialog asks,
     * Proceed without a choice keeps it open, credits pays the fee and keeps the free team; a sponsored contest is
     * joined free without asking.
     */
    @Test
    public void joinModeIsChosenUnlessTheContestIsSponsored() {
        // One free team, so the mode dialog has both choices to offer.
        JsonObject player = newPlayer(100, 0, 1);
        // The team is added to backend.teams while holding the same lock every other helper here
        // takes.
        synchronized (backend) {
            // An earlier team paid with credits, in a contest no other test counts.
            JsonObject earlier = new JsonObject();
            earlier.addProperty("team_id", backend.newId());
            earlier.addProperty("contest_id", "203");
            earlier.add("userid", player.get("userid"));
            earlier.addProperty("team_name", "T1");
            earlier.addProperty("type", "script");
            JsonArray scripts = new JsonArray();
            // Five script ids with 16 as leader, the shape of a stock team, though only its mode
            // and contest matter here.
            for (String id : new String[]{"16", "20", "22", "21", "18"}) scripts.add(id);
            earlier.add("scripts", scripts);
            earlier.addProperty("leader", "16");
            earlier.addProperty("mode", "credits");
            backend.teams.add(earlier);
        }
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        openJoinContest(main);
        contestCard("Bank Nifty Gainers").performClick();
        View stocks = waitForStocks();
        pickStocks(stocks, "HDFC Bank Ltd", "ICICI Bank Ltd", "Federal Bank Ltd");
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        chooseLeader("HDFC Bank Ltd");
        waitForJoinButton().performClick();

        Dialog modes = ShadowDialog.getLatestDialog();
        // Proceed with no radio chosen joins nothing and leaves the dialog showing.
        modes.findViewById(R.id.component_join_contest_mode_dialog_btn_proceed).performClick();
        assertTrue("no choice, no join", modes.isShowing());
        // Paying with credits: balance 100 becomes 90 and the free team stays at 1.
        modes.findViewById(R.id.component_join_contest_mode_dialog_rb_credits).performClick();
        modes.findViewById(R.id.component_join_contest_mode_dialog_btn_proceed).performClick();
        View success = waitForSuccess(main);
        // The name is T1 again despite the earlier T1 in contest 203, so team numbers count per
        // contest.
        assertEquals("TEAM T1", text(success, R.id.fragment_join_contest_success_tv_team_name));
        assertEquals("credits", lastTeam(player).get("mode").getAsString());
        assertEquals(90.0, money(player, "balance"), 0.001);
        assertEquals(1.0, money(player, "free_teams"), 0.001);

        click(success, R.id.fragment_join_contest_success_btn_add_team);
        waitForContests();
        // A sponsored contest, with five picks like the other five-stock contests.
        contestCard("Trade Academy Gainers").performClick();
        stocks = waitForStocks();
        pickStocks(stocks, "ITC Ltd", "Hindustan Unilever Ltd", "Kotak Mahindra Bank Ltd", "Axis Bank Ltd", "Bharti Airtel Ltd");
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        chooseLeader("ITC Ltd");
        TextView joinFree = (TextView) waitForJoinButton();
        // A sponsored contest's join button reads JOIN FREE instead of the usual label.
        assertEquals("JOIN FREE", joinFree.getText().toString());
        // The latest dialog is saved so that an unchanged identity after the click proves no mode
        // dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        joinFree.performClick();
        waitForSuccess(main);
        assertTrue("no dialog for a sponsored contest", ShadowDialog.getLatestDialog() == before);
        // A sponsored join is recorded with its own mode and touches neither the balance of 90 nor
        // the one free team.
        assertEquals("sponsored", lastTeam(player).get("mode").getAsString());
        assertEquals(90.0, money(player, "balance"), 0.001);
        assertEquals(1.0, money(player, "free_teams"), 0.001);
    }

    /** C1: scrolling the contest list reuses its rows; a gainers contest in a row that showed losers or OHLC looks like gainers. */
    @Test
    public void reusedContestRowsShowTheirOwnKind() {
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        RecyclerView list = openJoinContest(main);
        List<String> seen = new ArrayList<>();
        // Dragging a third of the height until the list cannot scroll down binds every row at
        // least once. Later rows reuse holders that showed other contest kinds.
        while (list.canScrollVertically(1)) {
            drag(list, -list.getHeight() / 3);
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                String name = text(card, R.id.component_join_contest_select_sub_contest_tv_contest_name);
                // Only gainers cards are checked; other kinds are skipped but still scroll through
                // the reused holders.
                if (!name.contains("Gainers")) continue;
                ImageView icon = card.findViewById(R.id.component_join_contest_select_sub_contest_iv_icon);
                // A gainers card needs no color filter on its circle, no icon rotation and the
                // up-arrow drawable. Asserting each property catches any that an earlier binding
                // of the holder left set.
                assertNull(name, ((ImageView) card.findViewById(R.id.component_join_contest_select_sub_contest_iv_circle)).getColorFilter());
                assertEquals(name, 0f, icon.getRotation(), 0f);
                assertEquals(name, R.drawable.ic_gainers_up_arrow, shadowOf(icon.getDrawable()).getCreatedFromResId());
                if (!seen.contains(name)) seen.add(name);
            }
        }
        // The last row must have been checked, which shows the loop reached the end of the list.
        assertTrue("the last row is a gainers contest", seen.contains("Nifty Gainers Mega"));
    }

    /** C2: with a comma as the decimal sign the stock and leader lists show each stock's points. */
    @Test
    public void stockPointsShowWhereTheDecimalSignIsAComma() {
        // The default locale is process-wide, so it is saved and restored in finally to keep later
        // tests on their own locale.
        Locale saved = Locale.getDefault();
        // The German locale writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
            openJoinContest(main);
            contestCard("Bank Nifty Gainers").performClick();
            View stocks = waitForStocks();
            // The points text exactly as the stock list renders it; the leader list must render
            // the same string for that stock.
            String points = text(stockRow(stocks, "HDFC Bank Ltd"), R.id.component_join_contest_stock_list_tv_stock_points);
            pickStocks(stocks, "HDFC Bank Ltd", "ICICI Bank Ltd", "Federal Bank Ltd");
            click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
            assertTrue(joinStep() instanceof Join_Contest_Select_Leader_Stock);
            View leader = leaderRow(joinStep().getView().findViewById(R.id.fragment_join_contest_select_leader_stock_rv_leader_stock), "HDFC Bank Ltd");
            assertEquals(points, text(leader, R.id.component_join_contest_leader_stock_list_tv_stock_points));
            // Requests still running are drained while the German locale is set, so their
            // callbacks do not run after it is restored.
            waitForRequests();
        } finally {
            Locale.setDefault(saved);
        }
    }

    /** C2, C3: after a failed join check reads "Try Again", a retried check that passes reads as a join; only the next tap joins. */
    @Test
    public void aPassingRetryOfTheJoinCheckReadsAsAJoinAgain() {
        // Balance 200. It ends at 80 after this contest and the OHLC one at 20, so Head to Head
        // costs 100.
        JsonObject player = newPlayer(200, 0, 0);
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        openJoinContest(main);
        contestCard("Head to Head Gainers").performClick();
        View stocks = waitForStocks();
        pickStocks(stocks, "ITC Ltd", "Hindustan Unilever Ltd", "Kotak Mahindra Bank Ltd", "Axis Bank Ltd", "Bharti Airtel Ltd");
        click(stocks, R.id.fragment_join_contest_select_stock_tv_continue);
        // Two seats fill contest 206. They are taken before the leader is saved, which opens the
        // join step and sends the check, so the check sees it full.
        List<JsonObject> others = fill("206", 2);
        chooseLeader("ITC Ltd");
        TextView join = (TextView) waitForJoinButton();
        // A refused check turns the join button into "Try Again" and toasts the reason.
        assertEquals("Try Again", join.getText().toString());
        assertEquals("This contest is full", ShadowToast.getTextOfLatestToast());
        leave(others);
        // With the seats returned, tapping Try Again repeats only the check. The button reads JOIN
        // CONTEST again and no team exists yet.
        tap(join);
        waitForJoinButton();
        assertEquals("JOIN CONTEST", join.getText().toString());
        assertNull("the retry only checks", lastTeam(player));
        // Only this next tap joins; 200 minus the fee of 100 leaves 100.
        tap(join);
        View success = waitForSuccess(main);
        assertEquals("206", lastTeam(player).get("contest_id").getAsString());
        assertEquals(100.0, money(player, "balance"), 0.001);

        click(success, R.id.fragment_join_contest_success_btn_add_team);
        waitForContests();
        contestCard("Nifty OHLC").performClick();
        View values = waitForValues();
        enterOhlc(values, "22300", "22400.5", "22250", "22350.25");
        // Fifty seats fill OHLC contest 204, as in the refused-check test.
        others = fill("204", 50);
        click(values, R.id.fragment_join_contest_ohlc_select_value_tv_continue);
        join = (TextView) waitForJoinButton();
        assertEquals("Try Again", join.getText().toString());
        leave(others);
        tap(join);
        waitForJoinButton();
        assertEquals("JOIN CONTEST", join.getText().toString());
        // The retry leaves the last team in 206, so the passing OHLC check joined nothing.
        assertEquals("the retry only checks", "206", lastTeam(player).get("contest_id").getAsString());
        tap(join);
        waitForSuccess(main);
        assertEquals("204", lastTeam(player).get("contest_id").getAsString());
        // 100 minus the OHLC fee of 20 leaves 80.
        assertEquals(80.0, money(player, "balance"), 0.001);
    }

    /** C3, C4: money added from the add-credits dialog of the OHLC join step counts when the user comes back and joins. */
    @Test
    public void ohlcJoinAfterAddingMoneyUsesTheNewBalance() {
        // Balance 10 against the OHLC fee of 20, a shortfall of 10.
        JsonObject player = newPlayer(10, 0, 0);
        // The held controller lets the test stop and restart MainActivity, as happens when Add
        // money covers it and is then left.
        ActivityController<MainActivity> controller = logInHeld(mobile(player), PLAYER_PASSWORD);
        MainActivity main = controller.get();
        openJoinContest(main);
        contestCard("Nifty OHLC").performClick();
        View values = waitForValues();
        enterOhlc(values, "22300", "22400.5", "22250", "22350.25");
        click(values, R.id.fragment_join_contest_ohlc_select_value_tv_continue);
        tap(waitForJoinButton());
        Dialog addCredits = ShadowDialog.getLatestDialog();
        assertEquals("ADD \u20b910", ((TextView) addCredits.findViewById(R.id.component_add_credits_dialog_btn_add)).getText().toString());
        addCredits.findViewById(R.id.component_add_credits_dialog_btn_add).performClick();
        // MainActivity is paused and stopped while Add money is in front, as the platform would
        // do.
        controller.pause().stop();

        AddMoneyActivity addMoney = next(main, AddMoneyActivity.class);
        // The switch makes the payment succeed here. finally resets it, so a failure cannot leave
        // later payments succeeding.
        TransactionManager.setPaysForTests(true);
        try {
            click(addMoney, R.id.activity_add_money_btn_add);
            // Adding the prefilled 10 brings the balance from 10 to 20.
            waitFor(() -> text(addMoney, R.id.activity_add_money_tv_my_balance).equals("\u20b920"));
        } finally {
            TransactionManager.setPaysForTests(false);
        }
        click(addMoney, R.id.component_transactions_actionbar_iv_back);
        // The back control finishes Add money, and MainActivity is then restarted and resumed.
        assertTrue(addMoney.isFinishing());
        controller.restart().resume();

        // The join must use the new balance: 20 covers the fee of 20 exactly and leaves 0, with no
        // add-credits dialog.
        tap(waitForJoinButton());
        waitForSuccess(main);
        assertEquals("credits", lastTeam(player).get("mode").getAsString());
        assertEquals(0.0, money(player, "balance"), 0.001);
    }

    // ---------------------------------------------------------------- players on the stand-in

    /** A user of the test's own on the stand-in, with the balance, winnings and free teams given. */
    static JsonObject newPlayer(double balance, double winnings, int freeTeams) {
        // The lock covers both newId and the put, so two players cannot share an id.
        synchronized (backend) {
            String id = backend.newId();
            JsonObject player = new JsonObject();
            player.addProperty("userid", id);
            player.addProperty("username", "player" + id);
            player.addProperty("firstname", "Player");
            player.addProperty("lastname", id);
            player.addProperty("name", "Player " + id);
            player.addProperty("email", "player" + id + "@example.com");
            // Mobile is "7" followed by the id zero-padded to nine digits, for example id 42 gives
            // 7000000042. parseInt requires a numeric id, and an id above 999999999 would give
            // more than ten digits.
            player.addProperty("mobileno", String.format("7%09d", Integer.parseInt(id)));
            player.addProperty("password", PLAYER_PASSWORD);
            player.addProperty("dob", "01-01-1990");
            player.addProperty("state", "MAHARASHTRA");
            player.addProperty("referral_code", "PLAYER" + id);
            player.addProperty("referred_by", "");
            player.addProperty("profile_pic", "");
            player.addProperty("device_token", "");
            player.addProperty("pan_status", "0");
            player.addProperty("bank_status", "0");
            // balance, winnings and free_teams are the fields money() later reads back from this
            // same object.
            player.addProperty("balance", balance);
            player.addProperty("winnings", winnings);
            player.addProperty("free_teams", freeTeams);
            // The very object is stored and returned, so the backend's changes to this user show
            // through the reference the test holds.
            backend.users.put(id, player);
            return player;
        }
    }

    /** Teams of other users that take the given number of the contest's seats. */
    private static List<JsonObject> fill(String contestId, int seats) {
        synchronized (backend) {
            List<JsonObject> others = new ArrayList<>();
            for (int i = 0; i < seats; i++) {
                JsonObject team = new JsonObject();
                team.addProperty("team_id", backend.newId());
                team.addProperty("contest_id", contestId);
                // The teams belong to userid 0 rather than to any player a test follows, so they
                // only take seats.
                team.addProperty("userid", "0");
                team.addProperty("team_name", "T1");
                team.addProperty("type", "script");
                team.addProperty("mode", "credits");
                others.add(team);
            }
            // The teams are appended as one group, and leave later removes exactly these objects.
            backend.teams.addAll(others);
            return others;
        }
    }

    /** Gives the seats back. */
    private static void leave(List<JsonObject> others) {
        synchronized (backend) {
            // removeAll compares with equals. JsonObject equality is by content, and each filler
            // team has its own team_id, so only these teams go.
            backend.teams.removeAll(others);
        }
    }

    static String mobile(JsonObject player) {
        return player.get("mobileno").getAsString();
    }

    static double money(JsonObject player, String field) {
        synchronized (backend) {
            // The read holds the lock because joins change this object while requests are served.
            return Backend.number(player, field);
        }
    }

    /** The player's team joined last, or null. */
    private static JsonObject lastTeam(JsonObject player) {
        synchronized (backend) {
            JsonObject last = null;
            // Teams are scanned in list order and the last match is kept, so the most recently
            // added team of the player wins. The result is null when the player has none.
            for (JsonObject team : backend.teams) {
                if (team.get("userid").getAsString().equals(player.get("userid").getAsString())) last = team;
            }
            return last;
        }
    }

    private static HashSet<String> scripts(JsonObject team) {
        HashSet<String> ids = new HashSet<>();
        // Ids go into a set, so order and duplicates in the stored array do not matter to
        // comparisons.
        for (JsonElement id : team.getAsJsonArray("scripts")) ids.add(id.getAsString());
        return ids;
    }

    // ---------------------------------------------------------------- steps through the screens

    /** Home's Join contest banner; returns the contest list once it has arrived. */
    private static RecyclerView openJoinContest(MainActivity main) {
        View home = shown(main, R.id.activity_main_fl_container).getView();
        // The banner on home opens Join_Contest_Main in the activity's container.
        click(home, R.id.component_join_contest_banner_btn_join_contest);
        assertTrue(shown(main, R.id.activity_main_fl_container) instanceof Join_Contest_Main);
        return waitForContests();
    }

    private static RecyclerView waitForContests() {
        // The wait needs the list step to be current, with its view and an adapter on its
        // RecyclerView; the adapter is set once the contests arrive.
        waitFor(() -> joinStep() instanceof Join_Contest_Select_Contest && joinStep().getView() != null
                && ((RecyclerView) joinStep().getView().findViewById(R.id.fragment_join_contest_select_sub_contest_rv)).getAdapter() != null);
        return joinStep().getView().findViewById(R.id.fragment_join_contest_select_sub_contest_rv);
    }

    /** The step shown now in Join_Contest_Main's container. */
    private static Fragment joinStep() {
        // Idling the main looper first commits pending fragment transactions, so the step returned
        // is the one the last click opened.
        shadowOf(Looper.getMainLooper()).idle();
        // The steps live in the container of Join_Contest_Main, reached through its static
        // childfragmentManager.
        return Join_Contest_Main.childfragmentManager.findFragmentById(R.id.fragment_join_contest_main_container);
    }

    private static View contestCard(String name) {
        RecyclerView list = joinStep().getView().findViewById(R.id.fragment_join_contest_select_sub_contest_rv);
        // Every position is scrolled into view in turn, so a card anywhere in the list is found.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = row(list, i);
            if (text(card, R.id.component_join_contest_select_sub_contest_tv_contest_name).equals(name)) return card;
        }
        // A missing card fails with the contest's name rather than a null view.
        throw new AssertionError("no contest " + name);
    }

    /** The stock selection once its companies have arrived. */
    private static View waitForStocks() {
        // The stock step counts as ready only once its RecyclerView has an adapter, which is when
        // the companies have arrived.
        waitFor(() -> joinStep() instanceof Join_Contest_Select_Stock && joinStep().getView() != null
                && ((RecyclerView) joinStep().getView().findViewById(R.id.fragment_join_contest_select_stock_rv)).getAdapter() != null);
        return joinStep().getView();
    }

    private static View waitForValues() {
        // The value step is ready when its Continue control is visible.
        waitFor(() -> joinStep() instanceof Join_Contest_select_value && joinStep().getView() != null
                && joinStep().getView().findViewById(R.id.fragment_join_contest_ohlc_select_value_tv_continue).getVisibility() == View.VISIBLE);
        return joinStep().getView();
    }

    private static View stockRow(View stocks, String name) {
        RecyclerView rv = stocks.findViewById(R.id.fragment_join_contest_select_stock_rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (stockName(row).equals(name)) return row;
        }
        // A missing stock fails with its name.
        throw new AssertionError("no stock " + name);
    }

    private static String stockName(View row) {
        return text(row, R.id.component_join_contest_stock_list_tv_stock_name);
    }

    /** Taps each stock's row; each must be taken. */
    private static void pickStocks(View stocks, String... names) {
        for (String name : names) {
            View row = stockRow(stocks, name);
            row.performClick();
            // Idling lets the click's effects on counters and ticks run before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // The row is found again after the click, since the held view may have been rebound to
            // another position; its checkbox must now be ticked.
            assertTrue(name + " taken", ((CheckBox) stockRow(stocks, name).findViewById(R.id.component_join_contest_stock_list_cb)).isChecked());
        }
    }

    private static View leaderRow(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (text(row, R.id.component_join_contest_leader_stock_list_tv_stock_name).equals(name)) return row;
        }
        // A missing leader row fails with the stock's name.
        throw new AssertionError("no leader row " + name);
    }

    /** On the leader step: taps the stock and saves, which opens the join step. */
    private static void chooseLeader(String name) {
        // The leader step must be current before its rows are tapped.
        assertTrue(joinStep() instanceof Join_Contest_Select_Leader_Stock);
        View leader = joinStep().getView();
        leaderRow(leader.findViewById(R.id.fragment_join_contest_select_leader_stock_rv_leader_stock), name).performClick();
        click(leader, R.id.fragment_join_contest_select_leader_stock_tv_save);
        // For stock contests, saving a leader opens the scripts join step.
        assertTrue(joinStep() instanceof Join_Contest_Join_Contest_Scripts);
    }

    /** The join step's join button, once the join check has answered. */
    private static View waitForJoinButton() {
        // The OHLC and stock join steps use different ids for their join button.
        int id = joinStep() instanceof Join_Contest_Join_Contest_Ohlc
                ? R.id.fragment_join_contest_join_contest_ohlc_tv_join_contest
                : R.id.fragment_join_contest_join_contest_gainers_losers_tv_join;
        View join = joinStep().getView().findViewById(id);
        // The button shows once the join check answers. Draining requests next makes sure no later
        // answer is still pending, and the second assertion confirms the button is still visible
        // after it.
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        waitForRequests();
        assertEquals(View.VISIBLE, join.getVisibility());
        return join;
    }

    private static View waitForSuccess(MainActivity main) {
        waitFor(() -> shown(main, R.id.activity_main_fl_container) instanceof Join_Contest_Success);
        // The success screen replaces Join_Contest_Main in the activity's own container, not in
        // the join step container.
        return shown(main, R.id.activity_main_fl_container).getView();
    }

    private static void enterOhlc(View values, String open, String high, String low, String close) {
        // Fields are typed in open, high, low, close order, each replacing that field's text.
        type(values, R.id.fragment_join_contest_ohlc_select_value_et_current_open, open);
        type(values, R.id.fragment_join_contest_ohlc_select_value_et_current_high, high);
        type(values, R.id.fragment_join_contest_ohlc_select_value_et_current_low, low);
        type(values, R.id.fragment_join_contest_ohlc_select_value_et_current_close, close);
    }

    private static List<String> chipNames(RecyclerView chips) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            // Chip names are read row by row through row, so chips off screen are included.
            names.add(text(row(chips, i), R.id.component_leaderboard_main_contest_name_row_tv));
        }
        return names;
    }

    private static List<String> slabRows(RecyclerView slabs) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < slabs.getAdapter().getItemCount(); i++) {
            View row = row(slabs, i);
            // A row reads rank range, slab money and money per rank separated by spaces, for
            // example "2 - 3 ₹1200 ₹600".
            rows.add(text(row, R.id.component_prize_money_distribution_row_tv_rank) + " "
                    + text(row, R.id.component_prize_money_distribution_row_tv_slab_money) + " "
                    + text(row, R.id.component_prize_money_distribution_row_tv_per_rank_money));
        }
        return rows;
    }

    // ---------------------------------------------------------------- views

    /** The row at the position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        // Scrolling first lays out positions that are off screen, and idling runs that layout
        // pass. A position that still has no holder fails with its number.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " laid out", holder);
        return holder.itemView;
    }

    /** A finger drag across the view by dy pixels (negative: upwards). */
    private static void drag(View view, int dy) {
        // Every event time is based on one start time, so the events form a single gesture.
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The drag starts near the edge opposite its direction: 2 pixels above the bottom for
        // upward drags, 2 pixels below the top for downward ones. This keeps the path inside the
        // view for drags up to its height.
        float y = dy < 0 ? view.getHeight() - 2 : 2;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten MOVE events 20 ms apart each add a tenth of dy. For example, dy = -600 from y =
            // 998 passes 938, 878 and so on, down to 398.
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        // The UP event at 220 ms ends the gesture at the final point, and idling then lets the
        // scroll, paging or refresh it causes run.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
