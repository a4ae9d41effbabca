/*
 * Drives the app under Robolectric through its add-money and withdrawal screens as a newly created
 * player. It checks both what the screens show (balance text, field errors, toasts, the next
 * started activity) and the amounts the shared backend holds for that player. Each test builds its
 * player with newPlayer, logs in, and walks the screens in the order the app requires. money()
 * reads the backend's current figure, so those assertions reflect server state rather than what a
 * screen still displays. The paying switch on TransactionManager is static and outlives a test,
 * which is why the After hook turns it off after every test.
 */
package com.application.gameoftrades;

import static com.application.gameoftrades.JoinContestTest.PLAYER_PASSWORD;
import static com.application.gameoftrades.JoinContestTest.mobile;
import static com.application.gameoftrades.JoinContestTest.money;
import static com.application.gameoftrades.JoinContestTest.newPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.MenuMyProfile.AccountVerificationActivity;
import com.application.gameoftrades.MenuMyProfile.MyWalletFragmnet;
import com.application.gameoftrades.Transactions.AddMoneyActivity;
import com.application.gameoftrades.Transactions.WithdrawMoneyActivity;
import com.application.gameoftrades.Transactions.WithdrawSuccessfulActivity;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.TransactionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding money (JOBS.md C5) through the payment SDK's stand-in, and withdrawing winnings (E7), each as a player of
 * the test's own on the backend stand-in.
 */
public class TransactionsTest extends AppTest {

    @After
    public void unpaidAgain() {
        TransactionManager.setPaysForTests(false);
    }

    /** C5: an unpaid payment leaves the balance; a paid one is credited, and the balance is read again. */
    @Test
    public void addMoneyCreditsOnlyAPaidPayment() {
        // The first argument is the starting balance, which the add-money screen must show as ₹100
        // before anything is typed.
        JsonObject player = newPlayer(100, 0, 0);
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        // This first click only brings up the wallet fragment in the home container; the second
        // click, on that fragment's own button, is what starts AddMoneyActivity.
        click(shown(main, R.id.activity_main_fl_container).getView(), R.id.component_wallet_btn_add_money);
        Fragment wallet = shown(main, R.id.activity_main_fl_container);
        assertTrue(wallet instanceof MyWalletFragmnet);
        click(wallet.getView(), R.id.component_wallet_btn_add_money);
        AddMoneyActivity addMoney = next(main, AddMoneyActivity.class);
        // Waiting for the loaded balance keeps the typing below from racing the screen's balance
        // request.
        waitFor(() -> text(addMoney, R.id.activity_add_money_tv_my_balance).equals("\u20b9100"));

        // Three decimal places are refused on the field itself, with an error on the EditText
        // rather than a toast.
        type(addMoney, R.id.activity_add_money_et_amount, "12.345");
        click(addMoney, R.id.activity_add_money_btn_add);
        assertEquals("Please enter a valid amount", String.valueOf(((EditText) addMoney.findViewById(R.id.activity_add_money_et_amount)).getError()));

        // While payments are unpaid, 250 ends in the failure toast and the backend balance stays
        // at 100.
        type(addMoney, R.id.activity_add_money_et_amount, "250");
        click(addMoney, R.id.activity_add_money_btn_add);
        // The null check is needed because no toast may have been shown yet while the payment is
        // still in flight.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Payment not completed"));
        assertEquals("Payment not completed: User has not completed transaction.", ShadowToast.getTextOfLatestToast());
        assertEquals(100.0, money(player, "balance"), 0.001);

        // The same 250 is still in the field, so only the switch changes the outcome: 100 + 250 =
        // 350 must then appear on screen, at the backend and in the saved profile's usercredits.
        TransactionManager.setPaysForTests(true);
        click(addMoney, R.id.activity_add_money_btn_add);
        waitFor(() -> text(addMoney, R.id.activity_add_money_tv_my_balance).equals("\u20b9350"));
        assertEquals("\u20b9250 added to your balance", ShadowToast.getTextOfLatestToast());
        assertEquals(350.0, money(player, "balance"), 0.001);
        assertEquals("the paid amount is cleared", "", ((EditText) addMoney.findViewById(R.id.activity_add_money_et_amount)).getText().toString());
        assertEquals("350", new SharedPreferenceHandler(addMoney).getProfile().get("usercredits"));
    }

    /** E7: winnings go to the bank and to the wallet; each opens the success screen with its order id. */
    @Test
    public void withdrawWinningsToBankAndWallet() {
        // The 500 winnings, with PAN and bank verified, let the verification screen offer
        // Withdraw.
        JsonObject player = verifiedPlayer(500);
        WithdrawMoneyActivity withdraw = openWithdrawal(player);
        assertEquals("\u20b9500", text(withdraw, R.id.activity_withdraw_money_tv_my_balance));

        // A bank transfer of 200 leaves 500 - 200 = 300 winnings, and the success screen's order
        // id must be WD followed by digits.
        type(withdraw, R.id.activity_withdraw_money_et_amount, "200");
        click(withdraw, R.id.activity_withdraw_money_btn_bank_transfer);
        WithdrawSuccessfulActivity bank = waitForSuccess(withdraw);
        assertTrue(text(bank, R.id.activity_withdraw_successful_tv_order_id).matches("ORDER ID: WD\\d+"));
        assertEquals(300.0, money(player, "winnings"), 0.001);

        // The withdrawal screen stays open behind each success screen, so the second amount is
        // typed into it again; the wallet transfer takes a fraction: 300 - 50.5 = 249.5.
        type(withdraw, R.id.activity_withdraw_money_et_amount, "50.5");
        click(withdraw, R.id.activity_withdraw_money_btn_paytm_transfer);
        WithdrawSuccessfulActivity wallet = waitForSuccess(withdraw);
        assertTrue(text(wallet, R.id.activity_withdraw_successful_tv_order_id).matches("ORDER ID: WD\\d+"));
        assertEquals(249.5, money(player, "winnings"), 0.001);
        // The ledger is read while holding the backend's lock, so code that locks the same object
        // cannot change it mid-read. The newest row must be the wallet debit just made.
        synchronized (backend) {
            JsonObject last = backend.ledger.get(backend.ledger.size() - 1);
            assertEquals("debit", last.get("type").getAsString());
            assertTrue(last.get("remark").getAsString().startsWith("Withdrawal to Paytm wallet"));
        }
    }

    /**
     * E7 rules: nothing, or more than the winnings shown, is refused on the screen; more than the winnings left at
     * the server (the screen still shows the earlier amount) is refused with the server's message.
     */
    @Test
    public void withdrawalAboveTheWinningsIsRefused() {
        JsonObject player = verifiedPlayer(500);
        WithdrawMoneyActivity withdraw = openWithdrawal(player);
        // 500.01 exceeds the displayed 500 by 0.01, and 0 is nothing. Each is refused by the
        // screen alone: a toast, no started activity, and winnings untouched.
        for (String amount : new String[]{"500.01", "0"}) {
            type(withdraw, R.id.activity_withdraw_money_et_amount, amount);
            click(withdraw, R.id.activity_withdraw_money_btn_bank_transfer);
            assertEquals(amount, "Please Enter valid amount", ShadowToast.getTextOfLatestToast());
            // Pending work is let run first, so a late start of the success screen would still be
            // caught.
            settle();
            assertNull(shadowOf(withdraw).peekNextStartedActivity());
        }
        assertEquals(500.0, money(player, "winnings"), 0.001);

        // After 400 goes through at the server, the winnings are 100 but the screen still shows
        // 500. So 300 passes the screen's check and is refused by the server instead, whose
        // message names the 100 left.
        type(withdraw, R.id.activity_withdraw_money_et_amount, "400");
        click(withdraw, R.id.activity_withdraw_money_btn_bank_transfer);
        waitForSuccess(withdraw);
        type(withdraw, R.id.activity_withdraw_money_et_amount, "300");
        click(withdraw, R.id.activity_withdraw_money_btn_paytm_transfer);
        waitFor(() -> "You can withdraw at most \u20b9100".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(withdraw).peekNextStartedActivity());
        assertEquals(100.0, money(player, "winnings"), 0.001);
    }

    /** A player with winnings whose PAN and bank account are verified. */
    private static JsonObject verifiedPlayer(double winnings) {
        // Both statuses are written straight onto the player object while holding the backend's
        // lock, without going through any verification screens.
        JsonObject player = newPlayer(100, winnings, 0);
        synchronized (backend) {
            player.addProperty("pan_status", "Verified");
            player.addProperty("bank_status", "Verified");
        }
        return player;
    }

    /** Logs in, then My profile -> Withdraw money -> (verified) Withdraw. */
    private static WithdrawMoneyActivity openWithdrawal(JsonObject player) {
        MainActivity main = logIn(mobile(player), PLAYER_PASSWORD);
        main.findViewById(R.id.menu_my_profile).performClick();
        // Waits until the saved profile holds this player's userid, meaning the profile screen has
        // stored this login, before withdraw money is tapped.
        waitFor(() -> player.get("userid").getAsString().equals(new SharedPreferenceHandler(main).getProfile().get("userid")));
        View profile = main.findViewById(R.id.fragment_my_profile_ll_withdraw_money);
        profile.performClick();
        AccountVerificationActivity verification = next(main, AccountVerificationActivity.class);
        // The button is clicked only once its label reads Withdraw. The next started activity must
        // then be WithdrawMoneyActivity.
        waitFor(() -> text(verification, R.id.redirect_btn).equals("Withdraw"));
        click(verification, R.id.redirect_btn);
        return next(verification, WithdrawMoneyActivity.class);
    }

    /**
     * Polls until the withdrawal screen has started another activity, then requires that activity
     * to be WithdrawSuccessfulActivity.
     */
    private static WithdrawSuccessfulActivity waitForSuccess(WithdrawMoneyActivity withdraw) {
        waitFor(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        return next(withdraw, WithdrawSuccessfulActivity.class);
    }
}
