/*
 * Drives the profile, wallet, password, edit-profile and account-verification screens end to end:
 * each test logs in, opens the My profile tab, taps views and checks screens, toasts and the
 * backend's stored user. Jobs that change credentials use a user made by newUser, which posts
 * straight to the backend's register and code-check endpoints over HTTP; each number comes from a
 * shared counter. Image picks are answered by the PickedImages provider, whose static file field
 * the tests set or clear. Uploads run only when runUpload starts UploadService by hand with the
 * intent the app requested. Screens are found through My_Profile_Main's static child fragment
 * manager, so openProfile must run before shownChild.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.application.gameoftrades.HomeScreen.HomeFragment;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.LoginAndRegistration.ForgotPasswordActivity;
import com.application.gameoftrades.LoginAndRegistration.LoginActivity;
import com.application.gameoftrades.LoginAndRegistration.OTPActivity;
import com.application.gameoftrades.MenuMyProfile.AccountVerificationActivity;
import com.application.gameoftrades.MenuMyProfile.AccountVerificationHomeFragment;
import com.application.gameoftrades.MenuMyProfile.ChangePasswordFragment;
import com.application.gameoftrades.MenuMyProfile.EditProfileFragment;
import com.application.gameoftrades.MenuMyProfile.MyProfileFragment;
import com.application.gameoftrades.MenuMyProfile.MyWalletFragmnet;
import com.application.gameoftrades.MenuMyProfile.My_Profile_Main;
import com.application.gameoftrades.MenuMyProfile.VerifyAccountFragment;
import com.application.gameoftrades.Notifications.Pojo_Notification;
import com.application.gameoftrades.Transactions.AddMoneyActivity;
import com.application.gameoftrades.Transactions.WithdrawMoneyActivity;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import gotstub.Backend;

/**
 * My profile, edit profile, wallet, change password and account verification (JOBS.md E1-E6), run from the
 * login screen against the backend stand-in. Jobs that change a user's password, email or mobile number use a
 * user that the test registers itself, never the demo user.
 */
public class ProfileTest extends AppTest {

    /**
     * The demo user's credentials, used only by tests that read its data and leave it unchanged.
     */
    private static final String DEMO_MOBILE = "9876543210";
    private static final String DEMO_PASSWORD = "Demo@1234";
    /**
     * Shared across tests so that every number from nextMobile is new within a run; the first call
     * gives 7105000001.
     */
    private static final AtomicInteger NEXT_USER = new AtomicInteger();

    @Before
    public void grantStorageAndRegisterGallery() {
        // Storage is granted before every test because the picture and document pickers ask for it
        // first. Tests that check the refusal path deny it themselves and then grant it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the gallery provider under its authority, so the content URIs handed back by
        // pickImage resolve to PickedImages.query.
        Robolectric.setupContentProvider(PickedImages.class, PickedImages.AUTHORITY);
    }

    @Test
    public void myProfileShowsTheUserAndLogOutReturnsToLogin() {
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        // A one-element array lets the lambda store each delivered list while the local variable
        // stays effectively final.
        List<?>[] notifications = new List<?>[1];
        Observer<List<Pojo_Notification>> observer = list -> notifications[0] = list;
        MainActivity.notificationViewModel.getAllNotifications().observeForever(observer);
        MainActivity.notificationViewModel.insert(new Pojo_Notification(0, "Result", "Contest over", "", "", "push", "", System.currentTimeMillis(), false));
        // The insert goes through the view model into the app's database. Waiting for one row
        // ensures it exists before logout is shown to empty the table.
        waitFor(() -> notifications[0] != null && notifications[0].size() == 1);

        View profile = openProfile(main);
        waitFor(() -> text(profile, R.id.fragment_my_profile_tv_contact_no).equals("+91" + DEMO_MOBILE));
        assertEquals("demotrader", text(profile, R.id.fragment_my_profile_tv_username));
        assertEquals("demo.trader@example.com", text(profile, R.id.fragment_my_profile_tv_email));

        click(profile, R.id.fragment_my_profile_ll_logout);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(new SharedPreferenceHandler(main).getUser().isEmpty());
        assertTrue(new SharedPreferenceHandler(main).getProfile().isEmpty());
        // Logout clears the notification table as well as the stored user and profile, which shows
        // up as the observed list becoming empty.
        waitFor(() -> notifications[0].isEmpty());
        MainActivity.notificationViewModel.getAllNotifications().removeObserver(observer);
    }

    @Test
    public void walletMoneyBlockOpensAddMoneyWithItsAmount() {
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        View profile = openProfile(main);
        click(profile, R.id.fragment_my_profile_ll_my_wallet);
        View wallet = shownChild(MyWalletFragmnet.class);
        RecyclerView blocks = wallet.findViewById(R.id.fragment_my_wallet_rv_moneyblocks);
        waitFor(() -> blocks.getAdapter() != null);
        // The wallet lists four top-up blocks, and the demo user shows a balance of 100 and no
        // winnings.
        assertEquals(4, blocks.getAdapter().getItemCount());
        assertEquals("₹100", text(wallet, R.id.component_wallet_tv_my_balance));
        assertEquals("₹0", text(wallet, R.id.component_wallet_tv_my_winnings));

        // RecyclerView creates no child views until it is measured and laid out, so without this
        // getChildAt(1) would return null.
        layOut(blocks);
        View second = blocks.getChildAt(1);
        assertEquals("₹250", text(second, R.id.component_my_wallet_moneyblocks_tv_cash));
        second.performClick();
        AddMoneyActivity addMoney = next(main, AddMoneyActivity.class);
        // The block's "₹250" reaches AddMoneyActivity as the bare number "250" in the amount
        // field.
        assertEquals("250", text(addMoney, R.id.activity_add_money_et_amount));

        click(wallet, R.id.component_wallet_btn_add_money);
        addMoney = next(main, AddMoneyActivity.class);
        // When opened from the Add money button instead, the amount field starts empty.
        assertEquals("", text(addMoney, R.id.activity_add_money_et_amount));
    }

    @Test
    public void editProfileChangesEmailAndMobileThenLogsInWithTheNewNumber() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        View profile = openProfile(main);
        click(profile, R.id.fragment_my_profile_btn_edit_profile);
        View edit = shownChild(EditProfileFragment.class);
        assertEquals(mobile, text(edit, R.id.fragment_edit_profile_et_mobile));

        // The username cannot be edited: tapping it only shows a disclaimer dialog, whose OK
        // button closes it.
        click(edit, R.id.fragment_edit_profile_et_username);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.layout_disclaimer_dialog_tv_message)).getText().toString().contains("not editable"));
        dialog.findViewById(R.id.layout_disclaimer_dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());

        type(edit, R.id.fragment_edit_profile_et_email, "new." + mobile + "@example.com");
        click(edit, R.id.fragment_edit_profile_tv_update_email);
        waitFor(() -> "Email address updated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("new." + mobile + "@example.com", backend.userByMobile(mobile).get("email").getAsString());

        String newMobile = nextMobile();
        type(edit, R.id.fragment_edit_profile_et_mobile, newMobile);
        click(edit, R.id.fragment_edit_profile_tv_update_mobile);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        OTPActivity otp = next(main, OTPActivity.class);
        // The change is confirmed with the code the backend made for the new number, not the old
        // one.
        type(otp, R.id.activity_o_t_p_et_otp, lastCode(newMobile));
        click(otp, R.id.activity_o_t_p_btn_confirm);
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        // Confirming the new number signs the user out before the login screen opens, prefilled
        // with that number.
        assertTrue(new SharedPreferenceHandler(otp).getUser().isEmpty());

        LoginActivity login = next(otp, LoginActivity.class);
        assertEquals(newMobile, text(login, R.id.activity_login_et_mobile));
        // Signing in with the new number and the unchanged password shows that the account moved
        // to the new number, and the stored contactno then matches it.
        MainActivity again = signIn(login, "Trade@123");
        assertEquals(newMobile, new SharedPreferenceHandler(again).getUser().get("contactno"));
    }

    @Test
    public void editProfileUploadsTheNewPhoto() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        click(openProfile(main), R.id.fragment_my_profile_btn_edit_profile);
        View edit = shownChild(EditProfileFragment.class);

        // The edit icon opens the image picker, pickImage answers it, and runUpload runs the
        // service the app then requested; the backend must end up with a non-empty profile_pic.
        click(edit, R.id.fragment_edit_profile_iv_edit_profile);
        pickImage(main);
        runUpload();
        waitFor(() -> "Profile picture updated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(backend.userByMobile(mobile).get("profile_pic").getAsString().isEmpty());
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        click(openProfile(main), R.id.fragment_my_profile_ll_change_password);
        View change = shownChild(ChangePasswordFragment.class);

        click(change, R.id.fragment_change_password_btn_reset_password);
        // Taking the ForgotPasswordActivity intent here matters: otherwise the wait after Change
        // password would end at once, and next would find this intent instead of the login screen.
        ForgotPasswordActivity forgot = next(main, ForgotPasswordActivity.class);
        assertEquals(mobile, text(forgot, R.id.activity_forgot_password_et_mobile_no));
        // The reset path reuses the signed-in user's number and locks the field against editing.
        assertFalse(forgot.findViewById(R.id.activity_forgot_password_et_mobile_no).isEnabled());

        type(change, R.id.fragment_change_password_et_old_password, "Trade@123");
        type(change, R.id.fragment_change_password_et_new_password, "Better#456");
        type(change, R.id.fragment_change_password_et_confirm_password, "Better#456");
        click(change, R.id.fragment_change_password_btn_change_password);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(new SharedPreferenceHandler(main).getUser().isEmpty());
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(mobile, text(login, R.id.activity_login_et_mobile));
        assertNotNull(signIn(login, "Better#456"));
    }

    @Test
    public void changePasswordRulesKeepTheOldPassword() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        click(openProfile(main), R.id.fragment_my_profile_ll_change_password);
        View change = shownChild(ChangePasswordFragment.class);
        EditText oldPassword = change.findViewById(R.id.fragment_change_password_et_old_password);
        EditText newPassword = change.findViewById(R.id.fragment_change_password_et_new_password);
        EditText confirm = change.findViewById(R.id.fragment_change_password_et_confirm_password);

        // With every field empty, both the old and the new password fields get an error.
        click(change, R.id.fragment_change_password_btn_change_password);
        assertNotNull(oldPassword.getError());
        assertNotNull(newPassword.getError());

        // No capital letter, and a confirmation that differs.
        type(change, R.id.fragment_change_password_et_old_password, "Trade@123");
        // "better#456" has no capital letter and "better#45" differs from it, so the new and
        // confirm fields fail. The old password field is now filled and has no error.
        type(change, R.id.fragment_change_password_et_new_password, "better#456");
        type(change, R.id.fragment_change_password_et_confirm_password, "better#45");
        click(change, R.id.fragment_change_password_btn_change_password);
        assertNull(oldPassword.getError());
        assertTrue(newPassword.getError().toString().startsWith("Password must"));
        assertTrue(confirm.getError().toString().contains("does not match"));

        // A new password equal to the old one passes the format rule but is refused on both fields
        // with the same message.
        type(change, R.id.fragment_change_password_et_new_password, "Trade@123");
        type(change, R.id.fragment_change_password_et_confirm_password, "Trade@123");
        click(change, R.id.fragment_change_password_btn_change_password);
        assertEquals("Old and New Passwords are same", oldPassword.getError().toString());
        assertEquals("Old and New Passwords are same", newPassword.getError().toString());

        // A wrong old password is refused by the server: the user stays signed in.
        type(change, R.id.fragment_change_password_et_old_password, "Wrong@123");
        type(change, R.id.fragment_change_password_et_new_password, "Better#456");
        type(change, R.id.fragment_change_password_et_confirm_password, "Better#456");
        click(change, R.id.fragment_change_password_btn_change_password);
        // The refusal comes from the server, so the request must finish before the test checks the
        // toast, the absence of a started activity and the stored password.
        settle();
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new SharedPreferenceHandler(main).getUser().isEmpty());
        // The backend still holds the original password, so nothing changed.
        assertEquals("Trade@123", backend.userByMobile(mobile).get("password").getAsString());
    }

    @Test
    public void verifiedAccountUnlocksWithdrawal() throws Exception {
        String mobile = newUser("Trade@123");
        JsonObject user = backend.userByMobile(mobile);
        // The stored user's JSON is edited under the backend's monitor, the same lock that
        // lastCode takes when it reads backend data.
        synchronized (backend) {
            // Winnings of 500 show on the withdraw home screen as "₹500".
            user.addProperty("winnings", 500);
            user.addProperty("pan_fullname", "Test User");
            user.addProperty("pan_number", "ABCDE1234F");
            user.addProperty("pan_dob", "1990-05-14");
            user.addProperty("pan_status", "Verified");
            user.addProperty("bank_fullname", "Test User");
            user.addProperty("bank_account_number", "123456789012");
            user.addProperty("bank_ifsc", "HDFC0001234");
            user.addProperty("bank_name", "HDFC Bank");
            user.addProperty("bank_status", "Verified");
        }
        MainActivity main = logIn(mobile, "Trade@123");
        AccountVerificationActivity verification = openVerification(main);
        View home = verification.getSupportFragmentManager().findFragmentByTag("WithdrawMoneyHomeFragment").requireView();
        // The button turning to "Withdraw" marks that the status answer has arrived with both
        // documents verified.
        waitFor(() -> text(home, R.id.redirect_btn).equals("Withdraw"));
        assertEquals("₹500", text(home, R.id.win_amt_tv));
        assertEquals("Verified", text(home, R.id.winnings_verify_tv));
        // The KYC button is visible here; for a user with nothing submitted it is GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.kyc_btn).getVisibility());

        click(home, R.id.kyc_btn);
        View verify = shownVerification(verification);
        waitFor(() -> text(verify, R.id.account_status_verify_tv).equals("Verified"));
        assertEquals("Verified", text(verify, R.id.pan_verify_tv));
        assertEquals("Verified", text(verify, R.id.bad_verify_tv));
        assertEquals("14/05/1990", text(verify, R.id.pan_et_dob));
        // The stored "1990-05-14" is shown as day/month/year, and a verified PAN number can no
        // longer be edited.
        assertFalse(verify.findViewById(R.id.verify_account_PANno).isEnabled());

        // With everything verified, the main button leads on to the withdrawal screen.
        click(home, R.id.redirect_btn);
        next(verification, WithdrawMoneyActivity.class);
    }

    @Test
    public void verificationStatusOfUnsubmittedAndPartlySubmittedDetails() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        AccountVerificationActivity verification = openVerification(main);
        View home = verification.getSupportFragmentManager().findFragmentByTag("WithdrawMoneyHomeFragment").requireView();
        settle();
        // With nothing submitted, the KYC button is hidden and the redirect button leads to
        // verification.
        assertEquals(View.GONE, home.findViewById(R.id.kyc_btn).getVisibility());
        click(home, R.id.redirect_btn);
        View verify = shownVerification(verification);
        waitFor(() -> text(verify, R.id.pan_verify_tv).equals("Not Verified"));
        assertEquals("Not Verified", text(verify, R.id.bad_verify_tv));
        assertEquals("Not Verified", text(verify, R.id.account_status_verify_tv));
        assertEquals(mobile, text(verify, R.id.mob_no_disp_tv));

        // Bank details alone come in the other shape of the answer.
        JsonObject user = backend.userByMobile(mobile);
        // Only bank fields are added, with a status other than Verified, while pan_status keeps
        // the value a new user starts with.
        synchronized (backend) {
            user.addProperty("bank_fullname", "Test User");
            user.addProperty("bank_account_number", "123456789012");
            user.addProperty("bank_ifsc", "HDFC0001234");
            user.addProperty("bank_name", "HDFC Bank");
            user.addProperty("bank_status", "Awaiting Approval");
        }
        verification = openVerification(main);
        View home2 = verification.getSupportFragmentManager().findFragmentByTag("WithdrawMoneyHomeFragment").requireView();
        settle();
        // Bank details awaiting approval still leave the button on "Verify Account". The bank then
        // reads "Submitted" while PAN and the account stay "Not Verified".
        assertEquals("Verify Account", text(home2, R.id.redirect_btn));
        click(home2, R.id.redirect_btn);
        View verify2 = shownVerification(verification);
        waitFor(() -> text(verify2, R.id.bad_verify_tv).equals("Submitted"));
        assertEquals("Not Verified", text(verify2, R.id.pan_verify_tv));
        assertEquals("Not Verified", text(verify2, R.id.account_status_verify_tv));
        assertEquals("HDFC0001234", text(verify2, R.id.bad_ifsc_code_edit));
        // Once its details are pending, the bank form hides its submit button, while the PAN form
        // keeps its own.
        assertEquals(View.GONE, verify2.findViewById(R.id.submit_bad).getVisibility());
        assertEquals(View.VISIBLE, verify2.findViewById(R.id.submit_pan).getVisibility());
    }

    @Test
    public void verifyPanAndBankWithAPhotoThenStatusReadsSubmitted() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        AccountVerificationActivity verification = openVerification(main);
        View home = verification.getSupportFragmentManager().findFragmentByTag("WithdrawMoneyHomeFragment").requireView();
        settle();
        click(home, R.id.redirect_btn);
        View verify = shownVerification(verification);
        waitFor(() -> text(verify, R.id.pan_verify_tv).equals("Not Verified"));

        click(verify, R.id.pan_cardview);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.hidden_pan_submenu).getVisibility());
        type(verify, R.id.pan_verify_account_fullname, "Test User");
        type(verify, R.id.verify_account_PANno, "ABCDE1234F");
        click(verify, R.id.pan_et_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May: the field shows "14/05/1990" and
        // the backend later stores "1990-05-14".
        picker.updateDate(1990, 4, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback write into the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("14/05/1990", text(verify, R.id.pan_et_dob));
        click(verify, R.id.upload_pan_from_gallery);
        pickImage(verification);
        // The PAN submission goes through the upload service, so runUpload must follow or nothing
        // reaches the backend.
        click(verify, R.id.submit_pan);
        runUpload();
        waitFor(() -> text(verify, R.id.pan_verify_tv).equals("Submitted"));
        // After a successful submission the PAN submit button disappears.
        assertEquals(View.GONE, verify.findViewById(R.id.submit_pan).getVisibility());

        click(verify, R.id.bad_cardview);
        type(verify, R.id.bad_verify_account_fullname, "Test User");
        type(verify, R.id.bad_acc_no_edit, "123456789012");
        type(verify, R.id.re_bad_acc_no_edit, "123456789012");
        type(verify, R.id.bad_ifsc_code_edit, "HDFC0001234");
        type(verify, R.id.bad_bank_name, "HDFC Bank");
        click(verify, R.id.upload_bad_from_gallery);
        pickImage(verification);
        click(verify, R.id.submit_bad);
        runUpload();
        waitFor(() -> text(verify, R.id.bad_verify_tv).equals("Submitted"));

        JsonObject user = backend.userByMobile(mobile);
        // The backend holds the date in year-month-day form and the IFSC exactly as typed.
        assertEquals("1990-05-14", user.get("pan_dob").getAsString());
        assertEquals("HDFC0001234", user.get("bank_ifsc").getAsString());

        // Opened again, the status reads submitted for both.
        verification = openVerification(main);
        // A fresh verification activity asks the backend for the status again, and the PAN number
        // comes back prefilled.
        View home2 = verification.getSupportFragmentManager().findFragmentByTag("WithdrawMoneyHomeFragment").requireView();
        settle();
        click(home2, R.id.redirect_btn);
        View verify2 = shownVerification(verification);
        waitFor(() -> text(verify2, R.id.pan_verify_tv).equals("Submitted"));
        assertEquals("Submitted", text(verify2, R.id.bad_verify_tv));
        assertEquals("ABCDE1234F", text(verify2, R.id.verify_account_PANno));
    }

    @Test
    public void verificationChecksTheDetailsBeforeUploading() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        AccountVerificationActivity verification = openVerification(main);
        View home = verification.getSupportFragmentManager().findFragmentByTag("WithdrawMoneyHomeFragment").requireView();
        settle();
        click(home, R.id.redirect_btn);
        View verify = shownVerification(verification);
        waitFor(() -> text(verify, R.id.pan_verify_tv).equals("Not Verified"));

        type(verify, R.id.pan_verify_account_fullname, "Test User");
        // "ABCDE1234" has nine characters, one short, and is refused before any image check. The
        // corrected ten-character number then fails only because no image was picked.
        type(verify, R.id.verify_account_PANno, "ABCDE1234");
        type(verify, R.id.pan_et_dob, "14/05/1990");
        click(verify, R.id.submit_pan);
        assertTrue(ShadowToast.showedToast("Invalid PAN Number."));
        type(verify, R.id.verify_account_PANno, "ABCDE1234F");
        click(verify, R.id.submit_pan);
        assertTrue(ShadowToast.showedToast("No Image Selected!"));

        type(verify, R.id.bad_verify_account_fullname, "Test User");
        type(verify, R.id.bad_acc_no_edit, "123456789012");
        // The confirmation differs in its last digit. Later the IFSC code is one character shorter
        // than the eleven typed before.
        type(verify, R.id.re_bad_acc_no_edit, "123456789013");
        type(verify, R.id.bad_ifsc_code_edit, "HDFC0001234");
        type(verify, R.id.bad_bank_name, "HDFC Bank");
        click(verify, R.id.submit_bad);
        assertTrue(ShadowToast.showedToast("Account Number Entries DO NOT Match!"));
        type(verify, R.id.re_bad_acc_no_edit, "123456789012");
        type(verify, R.id.bad_ifsc_code_edit, "HDFC000123");
        click(verify, R.id.submit_bad);
        assertTrue(ShadowToast.showedToast("Invalid IFSC Code"));

        // All four refusals happen in the app: no upload service was started, and both statuses
        // are still "0", the value a new user starts with.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("0", backend.userByMobile(mobile).get("pan_status").getAsString());
        assertEquals("0", backend.userByMobile(mobile).get("bank_status").getAsString());
    }

    @Test
    public void editProfileRulesAndTheServersAnswers() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        click(openProfile(main), R.id.fragment_my_profile_btn_edit_profile);
        View edit = shownChild(EditProfileFragment.class);
        EditText email = edit.findViewById(R.id.fragment_edit_profile_et_email);
        EditText phone = edit.findViewById(R.id.fragment_edit_profile_et_mobile);

        // An empty email, a malformed email and a five-digit number are each refused locally with
        // a field error before any request is sent.
        type(edit, R.id.fragment_edit_profile_et_email, "");
        click(edit, R.id.fragment_edit_profile_tv_update_email);
        assertNotNull(email.getError());
        type(edit, R.id.fragment_edit_profile_et_email, "not-an-email");
        click(edit, R.id.fragment_edit_profile_tv_update_email);
        assertEquals("Please enter valid email address", email.getError().toString());
        type(edit, R.id.fragment_edit_profile_et_mobile, "98765");
        click(edit, R.id.fragment_edit_profile_tv_update_mobile);
        assertEquals("Please enter 10 digit mobile number", phone.getError().toString());

        // The server refuses an email or a number that another user has.
        type(edit, R.id.fragment_edit_profile_et_email, "demo.trader@example.com");
        // A well-formed address passes the local check, so the field shows no error, but the
        // server refuses it because the demo user already has it. The number is then refused the
        // same way.
        click(edit, R.id.fragment_edit_profile_tv_update_email);
        assertNull(email.getError());
        waitFor(() -> "This email address is already registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(edit, R.id.fragment_edit_profile_et_mobile, DEMO_MOBILE);
        click(edit, R.id.fragment_edit_profile_tv_update_mobile);
        waitFor(() -> "This mobile number is already registered".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a refused number the update link stays visible, no OTP screen starts, and the
        // stored email is still the one newUser registered.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.fragment_edit_profile_tv_update_mobile).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("user" + mobile + "@example.com", backend.userByMobile(mobile).get("email").getAsString());

        // A domain of more than two levels, in capitals, is a valid address.
        type(edit, R.id.fragment_edit_profile_et_email, "user" + mobile + "@Mail.Example.CO.IN");
        // Mixed case and a four-level domain pass both the local check and the server.
        click(edit, R.id.fragment_edit_profile_tv_update_email);
        assertNull(email.getError());
        waitFor(() -> "Email address updated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Rotated while the status is checked, verification keeps one home screen, whose dialog closes with its window. */
    @Test
    public void verificationRecreatedWhileCheckingKeepsOneHomeScreen() throws Exception {
        MainActivity main = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        click(openProfile(main), R.id.fragment_my_profile_ll_withdraw_money);
        // The status answer is held until the latch is counted down, so the checking dialog is
        // still open when the activity is recreated.
        CountDownLatch rotated = hold("account_verification_status/");
        // The activity is built from main's started intent through a controller so that the test
        // can recreate it.
        ActivityController<AccountVerificationActivity> controller = Robolectric.buildActivity(AccountVerificationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        controller.recreate();
        // Recreation dismisses the dialog along with its window. Releasing the held answer
        // afterwards must not add a second home fragment.
        assertFalse(checking.isShowing());
        rotated.countDown();
        waitForRequests();

        AccountVerificationActivity verification = controller.get();
        // Exactly one AccountVerificationHomeFragment may remain once the held answer has arrived.
        int homes = 0;
        for (Fragment fragment : verification.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountVerificationHomeFragment) homes++;
        }
        assertEquals(1, homes);
        // With a single home screen, one back press finishes the activity.
        verification.onBackPressed();
        assertTrue(verification.isFinishing());
    }

    /** Rotated on My profile, the tab keeps one profile screen, and its back button returns home. */
    @Test
    public void profileTabRecreatedKeepsOneProfileScreen() {
        MainActivity first = logIn(DEMO_MOBILE, DEMO_PASSWORD);
        // A second MainActivity is built from the first one's intent through a controller, so the
        // test can recreate it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
        waitForRequests();
        openProfile(controller.get());
        waitForRequests();
        controller.recreate();
        waitForRequests();

        My_Profile_Main profileMain = (My_Profile_Main) controller.get().getSupportFragmentManager().findFragmentByTag("MyProfile_Main");
        // After recreation the profile host holds one child fragment and one back-stack entry, not
        // a restored copy plus a new one.
        assertEquals(1, profileMain.getChildFragmentManager().getFragments().size());
        assertEquals(1, profileMain.getChildFragmentManager().getBackStackEntryCount());
        // The host's back button leaves the profile tab and shows HomeFragment in the main
        // container.
        click(profileMain.requireView(), R.id.fragment_my_profile_main_ib_back);
        assertTrue(shown(controller.get(), R.id.activity_main_fl_container) instanceof HomeFragment);
    }

    /**
     * The picture is picked only once storage may be read; a picked image whose file the gallery does not name (as
     * on scoped storage) is not uploaded, and the user is told.
     */
    @Test
    public void editPictureWaitsForStorageAndAPickWithoutAFileIsTold() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        click(openProfile(main), R.id.fragment_my_profile_btn_edit_profile);
        View edit = shownChild(EditProfileFragment.class);

        // With storage denied, tapping the picture starts only the permission request and no
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, R.id.fragment_edit_profile_iv_edit_profile);
        // Only the permission is asked for.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, R.id.fragment_edit_profile_iv_edit_profile);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A null image makes PickedImages return a null _data path for this content URI, as
        // happens on scoped storage.
        PickedImages.image = null;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PickedImages.AUTHORITY + "/images/2")));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a file path no upload service starts, and profile_pic stays empty.
        assertEquals("Something went wrong Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(backend.userByMobile(mobile).get("profile_pic").getAsString().isEmpty());
    }

    /**
     * A status check or an upload that fails, or a submission the server refuses, closes its dialog and tells the
     * user; the camera waits for storage, where its photo is saved.
     */
    @Test
    public void verificationFailuresCloseTheDialogAndTheCameraWaitsForStorage() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        AccountVerificationActivity verification = openVerification(main);
        View home = verification.getSupportFragmentManager().findFragmentByTag("WithdrawMoneyHomeFragment").requireView();
        settle();

        // answer returns the handler it replaces, kept in status so that the normal status
        // endpoint can be put back after this failure.
        Backend.Handler status = answer("account_verification_status/", request -> {
            throw new IllegalStateException("server down");
        });
        click(home, R.id.redirect_btn);
        View verify = shownVerification(verification);
        Dialog retrieving = ShadowDialog.getLatestDialog();
        // The handler's exception comes back as a 500, which closes the retrieving dialog and
        // shows the server-error toast.
        waitForRequests();
        assertFalse(retrieving.isShowing());
        assertEquals("Server error (500), please try again later", ShadowToast.getTextOfLatestToast());
        backend.on("account_verification_status/", status);

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(verify, R.id.upload_pan_from_camera);
        // Only the permission is asked for.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(verification).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Ten characters, as the screen asks, but no PAN: the server refuses it.
        type(verify, R.id.pan_verify_account_fullname, "Test User");
        // "ABCDE12345" has ten characters and passes the screen's check, so it is uploaded and the
        // server refuses it with its own message.
        type(verify, R.id.verify_account_PANno, "ABCDE12345");
        type(verify, R.id.pan_et_dob, "14/05/1990");
        click(verify, R.id.upload_pan_from_gallery);
        pickImage(verification);
        click(verify, R.id.submit_pan);
        // The dialog is captured before the upload runs, so the wait can check that this same
        // dialog closes.
        Dialog refused = ShadowDialog.getLatestDialog();
        runUpload();
        waitFor(() -> !refused.isShowing());
        assertEquals("Invalid PAN number", ShadowToast.getTextOfLatestToast());

        type(verify, R.id.verify_account_PANno, "ABCDE1234F");
        // From here on, pan_verification fails on the server side; the handler is left in place
        // until the test ends.
        answer("pan_verification/", request -> {
            throw new IllegalStateException("server down");
        });
        click(verify, R.id.submit_pan);
        Dialog submitting = ShadowDialog.getLatestDialog();
        runUpload();
        waitFor(() -> !submitting.isShowing());
        assertEquals("Something went wrong Try Again", ShadowToast.getTextOfLatestToast());
        // A failed submission leaves the PAN status "Not Verified" on screen and "0" in the
        // backend.
        assertEquals("Not Verified", text(verify, R.id.pan_verify_tv));
        assertEquals("0", backend.userByMobile(mobile).get("pan_status").getAsString());
    }

    /** Leaving change password or edit profile before the server answers closes the screen without a crash. */
    @Test
    public void leavingBeforeTheAnswerArrives() throws Exception {
        String mobile = newUser("Trade@123");
        MainActivity main = logIn(mobile, "Trade@123");
        click(openProfile(main), R.id.fragment_my_profile_ll_change_password);
        View change = shownChild(ChangePasswordFragment.class);
        // A wrong old password means the stored password cannot change even if the late answer is
        // acted on, which the last assertion checks.
        type(change, R.id.fragment_change_password_et_old_password, "Wrong@123");
        type(change, R.id.fragment_change_password_et_new_password, "Better#456");
        type(change, R.id.fragment_change_password_et_confirm_password, "Better#456");
        leaveBeforeTheAnswer("changepassword/", change.findViewById(R.id.fragment_change_password_btn_change_password), main);

        // Going back from change password returns to the profile's first screen, from which edit
        // profile is opened.
        click(shownChild(MyProfileFragment.class), R.id.fragment_my_profile_btn_edit_profile);
        View edit = shownChild(EditProfileFragment.class);
        type(edit, R.id.fragment_edit_profile_et_mobile, nextMobile());
        leaveBeforeTheAnswer("mobile_number_change_otp/", edit.findViewById(R.id.fragment_edit_profile_tv_update_mobile), main);
        // The held OTP answer arrives after edit profile is gone and must not start the OTP
        // activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Trade@123", backend.userByMobile(mobile).get("password").getAsString());
    }

    // ---- steps shared by the tests ----

    /** Opens the My profile tab once the home screen has stored the profile, and gives its first screen. */
    private static View openProfile(MainActivity main) {
        // The tab is selected through MainActivity's static bottom menu only once the stored
        // profile is non-empty.
        waitFor(() -> !new SharedPreferenceHandler(main).getProfile().isEmpty());
        MainActivity.bnMenu.setSelectedItemId(R.id.menu_my_profile);
        return shownChild(MyProfileFragment.class);
    }

    /** The view of the screen shown now in My profile's container, checked to be of the given type. */
    private static View shownChild(Class<? extends Fragment> type) {
        // Idling commits pending fragment transactions, so the container holds the screen the last
        // tap opened.
        shadowOf(Looper.getMainLooper()).idle();
        // This reads through My_Profile_Main's static child manager, so openProfile must have run
        // first; openVerification checks it for null.
        Fragment fragment = My_Profile_Main.childfragmentManager.findFragmentById(R.id.fragment_my_profile_main_fl_container);
        assertNotNull(fragment);
        // The class must match exactly, so a subclass would fail.
        assertEquals(type, fragment.getClass());
        return fragment.requireView();
    }

    /** Opens the withdraw entry of My profile, which starts the account verification screen. */
    private static AccountVerificationActivity openVerification(MainActivity main) {
        // The tab is opened first when the child manager is null or the main container shows
        // another tab, so that shownChild finds the profile screen.
        if (My_Profile_Main.childfragmentManager == null || !(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_fl_container) instanceof My_Profile_Main)) {
            openProfile(main);
        }
        // shownChild needs the profile's first screen on top, not a sub-screen such as edit
        // profile.
        click(shownChild(MyProfileFragment.class), R.id.fragment_my_profile_ll_withdraw_money);
        return next(main, AccountVerificationActivity.class);
    }

    /** The verification screen shown on top in the account verification activity. */
    private static View shownVerification(AccountVerificationActivity activity) {
        // The container must show VerifyAccountFragment itself, not the home fragment.
        Fragment fragment = shown(activity, R.id.activity_withdraw_fl_container);
        assertEquals(VerifyAccountFragment.class, fragment.getClass());
        return fragment.requireView();
    }

    /** Answers the image picker that the screen opened last with a photo from the gallery. */
    private static void pickImage(Activity activity) throws IOException {
        // The last activity started for a result must be an ACTION_PICK intent; any other request
        // fails here.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Each call makes a fresh temporary file, replacing whatever an earlier pick or a null
        // left in PickedImages.image.
        PickedImages.image = File.createTempFile("picked", ".png");
        PickedImages.image.deleteOnExit();
        Files.write(PickedImages.image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // The result data names images/1 under the test provider, whose query answers with this
        // file's absolute path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PickedImages.AUTHORITY + "/images/1")));
        // Idling delivers the result to the screen before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the upload that the app asked UploadService for, as Android starts the service for that intent. */
    private static void runUpload() {
        // Each call consumes the next started service, one upload per call; a call with no upload
        // started fails with "no upload started".
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no upload started", upload);
        // Robolectric records startService without running the service, so it is created and given
        // the intent by hand, with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
    }

    /** Taps the view, and goes back from its profile screen while the stand-in holds the endpoint's answer. */
    private static void leaveBeforeTheAnswer(String endpoint, View view, MainActivity main) throws Exception {
        // The latch is taken before the tap, so the request is held from its start.
        CountDownLatch left = hold(endpoint);
        tap(view);
        // The back button is pressed and the looper idled while the answer is held, so the screen
        // is already gone when countDown releases it and waitForRequests lets it arrive.
        main.findViewById(R.id.fragment_my_profile_main_ib_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        left.countDown();
        waitForRequests();
    }

    /** Types the password on a login screen whose number is filled, signs in and gives MainActivity. */
    private static MainActivity signIn(LoginActivity login, String password) {
        // Only the password is typed, so the mobile field must already be filled, as it is on the
        // login screens reached after a credential change.
        type(login, R.id.activity_login_et_password, password);
        click(login, R.id.activity_login_cbtn_signin);
        // Sign-in ends in an activity start, so the wait ends when the login screen starts its
        // next activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    private static void layOut(View view) {
        // Exact 1080 by 1920 specs give the list a phone-sized area to lay its children into.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String nextMobile() {
        // Five zero-padded digits after 71050 give ten-digit numbers; for example, counter 42
        // becomes 7105000042. From 100000 onward the number grows to eleven digits.
        return String.format("71050%05d", NEXT_USER.incrementAndGet());
    }

    /** Registers a user on the stand-in as the sign-up screens do (register, then the code), and gives its number. */
    private static String newUser(String password) throws IOException {
        // register/ stores the user with a username and email derived from the number, so every
        // new user is unique. verify_registration_otp/ then confirms the code, as the sign-up
        // screens do.
        String mobile = nextMobile();
        JsonObject answer = post("register/", "mobile", mobile, "username", "user" + mobile, "email", "user" + mobile + "@example.com",
                "password", password, "firstname", "Test", "lastname", "User", "dob", "01-01-1990", "statename", "Goa", "referral", "");
        // A status of "1" means success; the whole answer is used as the failure message, so a
        // refusal shows its reason.
        assertEquals(answer.toString(), "1", answer.get("status").getAsString());
        answer = post("verify_registration_otp/", "mobileno", mobile, "otp", lastCode(mobile));
        assertEquals(answer.toString(), "1", answer.get("status").getAsString());
        return mobile;
    }

    /** The newest one-time code the stand-in made for the number. */
    private static String lastCode(String mobile) {
        synchronized (backend) {
            // The list is walked from its end so that a number's newest code wins; for example,
            // entries 7105000001:111 then 7105000001:222 give "222".
            for (int i = backend.codes.size() - 1; i >= 0; i--) {
                // The colon in the prefix stops a number from matching a longer number that starts
                // with it, and substring drops the number and the colon.
                if (backend.codes.get(i).startsWith(mobile + ":")) return backend.codes.get(i).substring(mobile.length() + 1);
            }
        }
        // Reached only when no code was ever made for the number.
        throw new AssertionError("no code for " + mobile);
    }

    private static JsonObject post(String endpoint, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        // fields alternates names and values; an odd count makes fields[i + 1] run past the end
        // and throw.
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            // Names and values are both form-encoded, so a space becomes "+" and "@" becomes
            // "%40".
            body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP status of 400 or above makes getInputStream throw an IOException, so only
        // successful answers are parsed, and their body must be a JSON object.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The gallery's content provider: a picked image's row carries its file path in the _data column (none when image is null). */
    public static class PickedImages extends ContentProvider {
        /**
         * Must match the authority used in setupContentProvider and in the picked URIs.
         */
        static final String AUTHORITY = "com.application.gameoftrades.test.images";
        /**
         * Shared by every query: pickImage sets it, and a test may set it to null to get a row
         * with no path.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any URI gets one row with the single DATA column, so images/1 and images/2 are read
            // the same way.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{image == null ? null : image.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only, so writes throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }
    }
}
