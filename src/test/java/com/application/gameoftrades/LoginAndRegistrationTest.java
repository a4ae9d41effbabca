/*
 * Drives the sign-in, sign-up and password-reset screens end to end. Each step moves to the next
 * screen through the intent the current one started. Private helpers chain the screens as the app
 * joins them: launch, disclaimer, welcome, registration form, code screen, then congratulation or
 * reset. Every account a test creates comes from newcomer(), so no test depends on a number or
 * name another test registered. One-time codes are read from backend.codes with latestCode(). Each
 * server-bound step is followed by waitFor on a visible result, such as a field error, a snackbar
 * or a started activity, before anything is asserted.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.LoginAndRegistration.CongratulationActivity;
import com.application.gameoftrades.LoginAndRegistration.DisclaimerActivity;
import com.application.gameoftrades.LoginAndRegistration.ForgotPasswordActivity;
import com.application.gameoftrades.LoginAndRegistration.LoginActivity;
import com.application.gameoftrades.LoginAndRegistration.OTPActivity;
import com.application.gameoftrades.LoginAndRegistration.ReferralRegistrationActivity;
import com.application.gameoftrades.LoginAndRegistration.RegistrationActivity;
import com.application.gameoftrades.LoginAndRegistration.ResetPasswordActivity;
import com.application.gameoftrades.LoginAndRegistration.TermsConditionsActivity;
import com.application.gameoftrades.LoginAndRegistration.WelcomeActivity;
import com.application.gameoftrades.UpdateScreen.UpdateActivity;
import com.application.gameoftrades.Utility.Constants;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Section A: sign-in, sign-up (date of birth, state, referral, registration, code) and password reset. */
public class LoginAndRegistrationTest extends AppTest {

    /** Form ids in order: first name, last name, username, mobile, email, password, confirm, agree, register. */
    private static final int[] PLAIN_FORM = {R.id.activity_register_et_fname, R.id.activity_register_et_lname,
            R.id.activity_register_act_username, R.id.activity_register_et_mobile, R.id.activity_register_et_email,
            R.id.activity_register_et_password, R.id.activity_register_et_confirm_password,
            R.id.activity_register_cb_agree, R.id.activity_registration_cbtn_register};
    /**
     * Uses the same order as PLAIN_FORM, so fill() and index lookups such as REFERRAL_FORM[2] for
     * the username work on either form.
     */
    private static final int[] REFERRAL_FORM = {R.id.activity_referral_registration_et_fname,
            R.id.activity_referral_registration_et_lname, R.id.activity_referral_registration_act_username,
            R.id.activity_referral_registration_et_mobile, R.id.activity_referral_registration_et_email,
            R.id.activity_referral_registration_et_password, R.id.activity_referral_registration_et_confirm_passowrd,
            R.id.activity_referral_registration_cb_agree, R.id.activity_referral_registration_cbtn_register};

    /**
     * Both forms accept this value as meeting the password rule; the registration test sees no
     * password error with it. It is used wherever a valid password is needed.
     */
    private static final String PASSWORD = "Start@2024";
    /**
     * Shared by every test and never reset, so each newcomer() call in a run gets a distinct
     * mobile, username and email.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger();

    @Test
    public void loginRefusesEmptyShortAndWrongDetails() {
        LoginActivity login = launch();
        click(login, R.id.activity_login_cbtn_signin);
        // With both fields empty, both checks fail together. The mobile message covers an empty
        // number as well as a short one.
        assertEquals("Please enter 10 digit mobile number", error(login, R.id.activity_login_et_mobile));
        assertEquals("field can't be empty", error(login, R.id.activity_login_et_password));

        // Nine digits fail the length check, while the non-empty password gets no error, which
        // shows the two fields are judged separately.
        type(login, R.id.activity_login_et_mobile, "987654321");
        type(login, R.id.activity_login_et_password, "Demo@1234");
        click(login, R.id.activity_login_cbtn_signin);
        assertEquals("Please enter 10 digit mobile number", error(login, R.id.activity_login_et_mobile));
        assertNull(error(login, R.id.activity_login_et_password));

        // A well-formed number with a wrong password passes the screen's own checks, so the
        // refusal comes back later as a snackbar.
        type(login, R.id.activity_login_et_mobile, "9876543210");
        type(login, R.id.activity_login_et_password, "Demo@12345");
        click(login, R.id.activity_login_cbtn_signin);
        assertNull(error(login, R.id.activity_login_et_mobile));
        waitFor(() -> snackbarShows(login, "Invalid mobile number or password"));

        // newcomer() would reach this number only on its 999999th call, so it stays unregistered.
        // The password is left as in the previous try.
        type(login, R.id.activity_login_et_mobile, "9101999999");
        click(login, R.id.activity_login_cbtn_signin);
        waitFor(() -> snackbarShows(login, "This mobile number is not registered"));
        // None of the refusals above may open another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signUpStartsWithAnAdultBirthDateAndAListedState() {
        DisclaimerActivity disclaimer = disclaimer();
        // The day is pinned to 5 so the expected strings can use a literal 05. Twenty-five years
        // back is well past the age limit.
        LocalDate born = LocalDate.now().minusYears(25).withDayOfMonth(5);
        pickDate(disclaimer, born);
        // The field shows day/month/year with slashes. The bundle passed on to the welcome screen
        // uses dashes in the same order.
        assertEquals(String.format("05/%02d/%d", born.getMonthValue(), born.getYear()), text(disclaimer, R.id.activity_disclaimer_et_dob));
        // The state is typed in lower case, yet it is accepted and kept in the bundle exactly as
        // typed.
        type(disclaimer, R.id.activity_disclaimer_sp_state, "maharashtra");
        click(disclaimer, R.id.activity_disclaimer_btn_proceed);

        WelcomeActivity welcome = next(disclaimer, WelcomeActivity.class);
        android.os.Bundle chosen = welcome.getIntent().getBundleExtra("disclaimerBundle");
        assertEquals(String.format("05-%02d-%d", born.getMonthValue(), born.getYear()), chosen.getString("dob"));
        assertEquals("maharashtra", chosen.getString("state"));
    }

    @Test
    public void disclaimerRefusesMissingOrUnderageDateAndUnknownState() {
        DisclaimerActivity disclaimer = disclaimer();
        click(disclaimer, R.id.activity_disclaimer_btn_proceed);
        // Both errors are set on the label TextViews, not on the input fields.
        assertEquals("Please select DOB", error(disclaimer, R.id.activity_disclaimer_tv_dob));
        assertEquals("Please enter state", error(disclaimer, R.id.activity_disclaimer_tv_state));

        // The picker stops at the day 18 years back: a later date cannot be picked.
        LocalDate eighteen = LocalDate.now().minusYears(18);
        // Asked for 17 years back, the picker clamps to its maximum, which is exactly 18 years
        // back and a valid age, so no error appears.
        pickDate(disclaimer, LocalDate.now().minusYears(17));
        assertEquals(String.format("%02d/%02d/%d", eighteen.getDayOfMonth(), eighteen.getMonthValue(), eighteen.getYear()),
                text(disclaimer, R.id.activity_disclaimer_et_dob));
        assertNull(error(disclaimer, R.id.activity_disclaimer_tv_dob));

        // The screen checks the date again: one day short of 18 fails; a year short also explains why.
        DatePickerDialog.OnDateSetListener picked = dateListener(disclaimer);
        LocalDate dayShort = eighteen.plusDays(1);
        // DatePicker months are zero-based, hence getMonthValue() - 1; for example, March is
        // passed as 2.
        picked.onDateSet(null, dayShort.getYear(), dayShort.getMonthValue() - 1, dayShort.getDayOfMonth());
        assertEquals("Age is not valid", error(disclaimer, R.id.activity_disclaimer_tv_dob));
        // The latest dialog is captured first, so the check below proves a new dialog opened
        // instead of an older one still showing.
        Dialog before = ShadowDialog.getLatestDialog();
        LocalDate yearShort = LocalDate.now().minusYears(17);
        picked.onDateSet(null, yearShort.getYear(), yearShort.getMonthValue() - 1, yearShort.getDayOfMonth());
        Dialog explained = ShadowDialog.getLatestDialog();
        assertTrue(explained != before && explained.isShowing());
        assertTrue(explained.findViewById(R.id.layout_disclaimer_dialog_btn_ok) != null);

        type(disclaimer, R.id.activity_disclaimer_sp_state, "Atlantis");
        click(disclaimer, R.id.activity_disclaimer_btn_proceed);
        // The last date set, a year short, is still in effect, so Proceed reports the age error
        // beside the state error.
        assertEquals("Age is not valid", error(disclaimer, R.id.activity_disclaimer_tv_dob));
        assertEquals("Please select state from dropdown only", error(disclaimer, R.id.activity_disclaimer_tv_state));
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
    }

    @Test
    public void referralCodeIsCheckedByTheServer() {
        WelcomeActivity welcome = welcome();
        click(welcome, R.id.activity_welcome_btn_proceed);
        // An empty code fails at once, with no wait for a server reply.
        assertEquals("Enter Code", error(welcome, R.id.activity_welcome_et_referral_code));

        type(welcome, R.id.activity_welcome_et_referral_code, "NOSUCHCODE");
        click(welcome, R.id.activity_welcome_btn_proceed);
        // The invalid-code error arrives asynchronously, so it is polled for instead of asserted
        // straight away.
        waitFor(() -> "The Referral code entered is invalid".equals(error(welcome, R.id.activity_welcome_et_referral_code)));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        type(welcome, R.id.activity_welcome_et_referral_code, "demotrader");
        click(welcome, R.id.activity_welcome_btn_proceed);
        // peek leaves the started intent queued, so next() below can still take it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // Once a valid code is accepted, the earlier invalid-code error is gone from the field.
        assertNull(error(welcome, R.id.activity_welcome_et_referral_code));
        ReferralRegistrationActivity form = next(welcome, ReferralRegistrationActivity.class);
        // The accepted code is carried into the form's referral field exactly as typed.
        assertEquals("demotrader", text(form, R.id.activity_referral_registration_et_referral_code));
    }

    @Test
    public void registerOpensTheCodeScreenForTheNewNumber() {
        String[] who = newcomer();
        OTPActivity otp = register(who);
        // The flag in the code screen's bundle marks a registration; the same OTPActivity also
        // serves the password reset below.
        assertEquals("register", otp.getIntent().getBundleExtra("otpBundle").getString("flag"));
        assertTrue(latestCode(who[0]) != null);
        // A code has been sent but no account exists yet. Verification is what creates the user,
        // as the referral test shows after verify().
        assertTrue(backend.userByMobile(who[0]) == null);
    }

    @Test
    public void registrationFormRulesAndTerms() {
        RegistrationActivity form = registrationForm();
        // Seven values, one per input, each break a different rule, and the errors are read back
        // in the same order.
        fill(form, PLAIN_FORM, "Al", "", "1johnny", "98765", "a@@b", "abcdef1@", "abcdef1@x");
        assertEquals("Firstname should contain at least 3 characters.", error(form, PLAIN_FORM[0]));
        assertEquals("Lastname should contain at least 3 characters.", error(form, PLAIN_FORM[1]));
        assertEquals("Invalid Username, Username should start with alphabet only and atleast contain 6 characters", error(form, PLAIN_FORM[2]));
        assertEquals("Please enter 10 digit mobile number", error(form, PLAIN_FORM[3]));
        assertEquals("Please enter valid email address", error(form, PLAIN_FORM[4]));
        assertEquals("Password must contains Minimum 8 characters. 1 CAPS, 1 number, 1 special character", error(form, PLAIN_FORM[5]));
        assertEquals("password & Confirm Password does not matches", error(form, PLAIN_FORM[6]));

        // With every other detail valid, john__doe is still rejected as a username, while the
        // password error clears.
        fill(form, PLAIN_FORM, "Asha", "Verma", "john__doe", "9101999998", "asha@example.com", PASSWORD, PASSWORD);
        assertEquals("Invalid Username, Username should start with alphabet only and atleast contain 6 characters", error(form, PLAIN_FORM[2]));
        assertNull(error(form, PLAIN_FORM[5]));

        // Every field valid but the terms not agreed: the terms dialog, no request.
        String[] valid = {"Asha", "Verma", "asha_v", "9101999998", "asha@example.com", PASSWORD, PASSWORD};
        // Typing leaves the checkbox as the earlier fill() calls set it, checked. Clicking
        // PLAIN_FORM[7] next therefore unchecks it before Register is pressed.
        for (int i = 0; i < valid.length; i++) type(form, PLAIN_FORM[i], valid[i]);
        click(form, PLAIN_FORM[7]);
        click(form, PLAIN_FORM[8]);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing() && terms.findViewById(R.id.layout_termscondition_dialog_btn_ok) != null);
        // Pending work is allowed to finish, so a late screen start or a sent code would be
        // visible to the checks below.
        settle();
        assertNull(shadowOf(form).getNextStartedActivity());
        // No code exists for the number, so no registration reached the backend.
        assertNull(latestCode("9101999998"));
    }

    @Test
    public void registrationMarksTakenFieldsAndOffersUsernames() {
        RegistrationActivity form = registrationForm();
        fill(form, PLAIN_FORM, "Demo", "Trader", "demotrader", "9876543210", "demo.trader@example.com", PASSWORD, PASSWORD);
        // Only the username error is awaited; the mobile and email errors are expected to be set
        // by the same reply.
        waitFor(() -> error(form, PLAIN_FORM[2]) != null);
        assertEquals("Username Already Exist", error(form, PLAIN_FORM[2]));
        assertEquals("Mobile number already exists, login with your registered number", error(form, PLAIN_FORM[3]));
        assertEquals("Email ID already exists, Login with your mobile number associated with this email ID", error(form, PLAIN_FORM[4]));
        AutoCompleteTextView username = form.findViewById(PLAIN_FORM[2]);
        // The taken username opens a popup of three suggestions. Each must extend demotrader
        // without equalling it.
        assertTrue(username.isPopupShowing());
        ListAdapter options = username.getAdapter();
        assertEquals(3, options.getCount());
        for (int i = 0; i < options.getCount(); i++) {
            String option = (String) options.getItem(i);
            assertTrue(option.startsWith("demotrader") && !option.equals("demotrader"));
            // Each suggestion is compared with every stored username, so an offered name is never
            // one already in backend.users.
            assertTrue(backend.users.values().stream().noneMatch(user -> option.equals(user.get("username").getAsString())));
        }
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void termsPageShowsTheServersText() {
        RegistrationActivity form = registrationForm();
        click(form, R.id.activity_register_tv_terms_and_conditions);
        TermsConditionsActivity terms = next(form, TermsConditionsActivity.class);
        // The terms text is fetched, so the test waits for a phrase from it. The absence of <p>
        // shows the markup was rendered, not displayed raw.
        waitFor(() -> text(terms, R.id.activity_terms_and_conditions_tv).contains("at least 18 years old"));
        assertFalse(text(terms, R.id.activity_terms_and_conditions_tv).contains("<p>"));
    }

    @Test
    public void registrationWithAReferralCodeRecordsTheReferrer() {
        String[] who = newcomer();
        WelcomeActivity welcome = welcome();
        // The code is accepted in upper case here and in lower case in
        // referralCodeIsCheckedByTheServer.
        type(welcome, R.id.activity_welcome_et_referral_code, "DEMOTRADER");
        click(welcome, R.id.activity_welcome_btn_proceed);
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ReferralRegistrationActivity form = next(welcome, ReferralRegistrationActivity.class);
        // The first attempt reuses the taken username with the newcomer's free mobile and email.
        // Only the username is marked, with this form's own wording, and three alternatives are
        // offered.
        fill(form, REFERRAL_FORM, "Ravi", "Kumar", "demotrader", who[0], who[2], PASSWORD, PASSWORD);
        waitFor(() -> error(form, REFERRAL_FORM[2]) != null);
        assertEquals("Username already exists, Please choose another username", error(form, REFERRAL_FORM[2]));
        assertNull(error(form, REFERRAL_FORM[3]));
        assertEquals(3, ((AutoCompleteTextView) form.findViewById(REFERRAL_FORM[2])).getAdapter().getCount());

        // The same form with a free username goes through to the code screen.
        fill(form, REFERRAL_FORM, "Ravi", "Kumar", who[1], who[0], who[2], PASSWORD, PASSWORD);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        OTPActivity otp = next(form, OTPActivity.class);

        verify(otp, who[0]);
        JsonObject user = backend.userByMobile(who[0]);
        // A verified account recorded with a referral code stores referred_by "1" and one free
        // team. In referralFormSendsTheCodeInItsField, a cleared code leaves "" and 0.
        assertEquals("1", user.get("referred_by").getAsString());
        assertEquals(1, user.get("free_teams").getAsInt());
    }

    @Test
    public void signUpCodeCanBeResentThenVerifiedAndTheNewUserLogsIn() {
        String[] who = newcomer();
        OTPActivity otp = register(who);
        // Confirming with an empty code field fails without waiting for the server.
        click(otp, R.id.activity_o_t_p_btn_confirm);
        assertEquals("Please Enter OTP", error(otp, R.id.activity_o_t_p_et_otp));

        String first = latestCode(who[0]);
        // wrong() guarantees a code different from the real one, so the refusal is certain.
        type(otp, R.id.activity_o_t_p_et_otp, wrong(first));
        click(otp, R.id.activity_o_t_p_btn_confirm);
        waitFor(() -> snackbarShows(otp, "Invalid code, please try again"));

        // The number of codes before the resend; it must grow, proving that a new code was made.
        int made = backend.codes.size();
        click(otp, R.id.activity_o_t_p_tv_resend);
        waitFor(() -> snackbarShows(otp, "A new code has been sent to " + who[0]));
        // Resend also clears whatever code was typed.
        assertEquals("", text(otp, R.id.activity_o_t_p_et_otp));
        assertTrue(backend.codes.size() > made);

        // verify() reads the newest code at call time, which is the one from the resend.
        CongratulationActivity congratulation = verify(otp, who[0]);
        click(congratulation, R.id.activity_congratulation_btn_play);
        next(congratulation, LoginActivity.class);
        MainActivity main = logIn(who[0], PASSWORD);
        // The username stored for the session is the newcomer's, so the verified account is the
        // one that logged in.
        assertEquals(who[1], new SharedPreferenceHandler(main).getUser().get("username"));
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneLogsIn() {
        String[] who = newcomer();
        verify(register(who), who[0]);

        LoginActivity login = launch();
        click(login, R.id.activity_login_tv_forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // Five digits fail the length check before any request.
        type(forgot, R.id.activity_forgot_password_et_mobile_no, "91019");
        click(forgot, R.id.activity_forgot_password_cbtn_request);
        assertEquals("Please enter 10 digit mobile number", error(forgot, R.id.activity_forgot_password_et_mobile_no));
        // A well-formed but unregistered number is refused by the server.
        type(forgot, R.id.activity_forgot_password_et_mobile_no, "9101999999");
        click(forgot, R.id.activity_forgot_password_cbtn_request);
        waitFor(() -> snackbarShows(forgot, "This mobile number is not registered"));

        type(forgot, R.id.activity_forgot_password_et_mobile_no, who[0]);
        click(forgot, R.id.activity_forgot_password_cbtn_request);
        waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        OTPActivity otp = next(forgot, OTPActivity.class);
        // A wrong code and then a resend show that the reset goes through the same code screen and
        // checks as sign-up.
        type(otp, R.id.activity_o_t_p_et_otp, wrong(latestCode(who[0])));
        click(otp, R.id.activity_o_t_p_btn_confirm);
        waitFor(() -> snackbarShows(otp, "Invalid code, please try again"));
        click(otp, R.id.activity_o_t_p_tv_resend);
        waitFor(() -> snackbarShows(otp, "A new code has been sent to " + who[0]));
        // Read after the resend snackbar, so latestCode returns the resent code.
        type(otp, R.id.activity_o_t_p_et_otp, latestCode(who[0]));
        click(otp, R.id.activity_o_t_p_btn_confirm);
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);

        ResetPasswordActivity reset = next(otp, ResetPasswordActivity.class);
        assertEquals(who[0], text(reset, R.id.activity_reset_password_et_mobile_no));
        // The mobile is filled in from the code step and cannot be edited.
        assertFalse(reset.findViewById(R.id.activity_reset_password_et_mobile_no).isEnabled());
        // weakpass breaks the password rule. The new password is checked before its match with the
        // confirm field.
        type(reset, R.id.activity_reset_password_et_new_password, "weakpass");
        type(reset, R.id.activity_reset_password_et_confirm_password, "weakpass");
        click(reset, R.id.activity_reset_password_cbtn_reset);
        assertEquals("Password must contains Minimum 8 characters. 1 CAPS, 1 number, 1 special character",
                error(reset, R.id.activity_reset_password_et_new_password));
        type(reset, R.id.activity_reset_password_et_new_password, "Fresh#2025");
        click(reset, R.id.activity_reset_password_cbtn_reset);
        assertEquals("password & Confirm Password does not matches", error(reset, R.id.activity_reset_password_et_confirm_password));
        type(reset, R.id.activity_reset_password_et_confirm_password, "Fresh#2025");
        click(reset, R.id.activity_reset_password_cbtn_reset);
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);

        LoginActivity again = next(reset, LoginActivity.class);
        // After a reset, login opens with the number already filled in.
        assertEquals(who[0], text(again, R.id.activity_login_et_mobile));
        type(again, R.id.activity_login_et_password, PASSWORD);
        click(again, R.id.activity_login_cbtn_signin);
        // The old password is now refused.
        waitFor(() -> snackbarShows(again, "Invalid mobile number or password"));
        // A non-null main screen from logIn shows that the new password is accepted.
        assertTrue(logIn(who[0], "Fresh#2025") != null);
    }

    @Test
    public void resetWhileLoggedInLogsOutFirst() {
        String[] who = newcomer();
        verify(register(who), who[0]);
        MainActivity main = logIn(who[0], PASSWORD);
        // Waits until the stored profile carries this newcomer's number before opening the profile
        // tab.
        waitFor(() -> who[0].equals(new SharedPreferenceHandler(main).getProfile().get("contactno")));
        // bnMenu is a static field of MainActivity, so it is reached through the class, not the
        // instance.
        MainActivity.bnMenu.setSelectedItemId(R.id.menu_my_profile);
        settle();
        click(main, R.id.fragment_my_profile_ll_change_password);
        click(main, R.id.fragment_change_password_btn_reset_password);
        ForgotPasswordActivity forgot = next(main, ForgotPasswordActivity.class);
        assertEquals(who[0], text(forgot, R.id.activity_forgot_password_et_mobile_no));
        // When the screen is reached from a logged-in session, the number is prefilled and locked,
        // so Request can be pressed at once.
        assertFalse(forgot.findViewById(R.id.activity_forgot_password_et_mobile_no).isEnabled());

        click(forgot, R.id.activity_forgot_password_cbtn_request);
        waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        OTPActivity otp = next(forgot, OTPActivity.class);
        type(otp, R.id.activity_o_t_p_et_otp, latestCode(who[0]));
        click(otp, R.id.activity_o_t_p_btn_confirm);
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        ResetPasswordActivity reset = next(otp, ResetPasswordActivity.class);
        type(reset, R.id.activity_reset_password_et_new_password, "Fresh#2025");
        type(reset, R.id.activity_reset_password_et_confirm_password, "Fresh#2025");
        click(reset, R.id.activity_reset_password_cbtn_reset);
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);

        // A completed reset clears the user stored on the device and blanks the account's
        // device_token on the backend.
        assertTrue(new SharedPreferenceHandler(reset).getUser().isEmpty());
        assertEquals("", backend.userByMobile(who[0]).get("device_token").getAsString());
        LoginActivity again = next(reset, LoginActivity.class);
        assertEquals(who[0], text(again, R.id.activity_login_et_mobile));
    }

    @Test
    public void signInAndSignUpFormsStillWorkAfterRotation() {
        // rotated() recreates the screen, and validation and navigation must still work on the new
        // instance.
        LoginActivity login = rotated(LoginActivity.class, launch().getIntent());
        click(login, R.id.activity_login_cbtn_signin);
        assertEquals("Please enter 10 digit mobile number", error(login, R.id.activity_login_et_mobile));
        click(login, R.id.activity_login_tv_forgot_password);
        next(login, ForgotPasswordActivity.class);

        String[] who = newcomer();
        WelcomeActivity welcome = welcome();
        click(welcome, R.id.activity_welcome_btn_register);
        // The intent the Register button started is taken and rebuilt under rotation instead of
        // being opened with next().
        RegistrationActivity form = rotated(RegistrationActivity.class, shadowOf(welcome).getNextStartedActivity());
        fill(form, PLAIN_FORM, "Asha", "Verma", who[1], who[0], who[2], PASSWORD, PASSWORD);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        next(form, OTPActivity.class);

        String[] other = newcomer();
        WelcomeActivity invited = welcome();
        type(invited, R.id.activity_welcome_et_referral_code, "DEMOTRADER");
        click(invited, R.id.activity_welcome_btn_proceed);
        waitFor(() -> shadowOf(invited).peekNextStartedActivity() != null);
        ReferralRegistrationActivity referralForm = rotated(ReferralRegistrationActivity.class, shadowOf(invited).getNextStartedActivity());
        fill(referralForm, REFERRAL_FORM, "Ravi", "Kumar", other[1], other[0], other[2], PASSWORD, PASSWORD);
        waitFor(() -> shadowOf(referralForm).peekNextStartedActivity() != null);
        verify(next(referralForm, OTPActivity.class), other[0]);
        // After rotation, the referral form still records the referrer.
        assertEquals("1", backend.userByMobile(other[0]).get("referred_by").getAsString());
    }

    @Test
    public void referralFormSendsTheCodeInItsField() {
        // Opened without a referral code, the code typed into the field is sent.
        String[] who = newcomer();
        // This intent is built by hand. It carries the disclaimer bundle, borrowed from a freshly
        // reached welcome screen, and no other extras.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), ReferralRegistrationActivity.class)
                .putExtra("disclaimerBundle", welcome().getIntent().getBundleExtra("disclaimerBundle"));
        ReferralRegistrationActivity form = start(ReferralRegistrationActivity.class, plain);
        type(form, R.id.activity_referral_registration_et_referral_code, "DEMOTRADER");
        fill(form, REFERRAL_FORM, "Ravi", "Kumar", who[1], who[0], who[2], PASSWORD, PASSWORD);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        verify(next(form, OTPActivity.class), who[0]);
        assertEquals("1", backend.userByMobile(who[0]).get("referred_by").getAsString());

        // A code that the user clears before registering is not sent.
        String[] other = newcomer();
        WelcomeActivity welcome = welcome();
        type(welcome, R.id.activity_welcome_et_referral_code, "DEMOTRADER");
        click(welcome, R.id.activity_welcome_btn_proceed);
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ReferralRegistrationActivity cleared = next(welcome, ReferralRegistrationActivity.class);
        // The prefilled code is cleared before registering.
        type(cleared, R.id.activity_referral_registration_et_referral_code, "");
        fill(cleared, REFERRAL_FORM, "Ravi", "Kumar", other[1], other[0], other[2], PASSWORD, PASSWORD);
        waitFor(() -> shadowOf(cleared).peekNextStartedActivity() != null);
        verify(next(cleared, OTPActivity.class), other[0]);
        // With the code cleared, the account has no referrer and no free team.
        assertEquals("", backend.userByMobile(other[0]).get("referred_by").getAsString());
        assertEquals(0, backend.userByMobile(other[0]).get("free_teams").getAsInt());
    }

    @Test
    public void updateScreenOpensTheWebSite() {
        UpdateActivity update = start(UpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class));
        click(update, R.id.activity_update_btn_update);
        Intent browse = shadowOf(update).getNextStartedActivity();
        // The update button starts a view intent for the address in Constants.URL_WEB_GOT.
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse(Constants.URL_WEB_GOT), browse.getData());
    }

    // --- the screens as the app joins them ---

    private static LoginActivity launch() {
        // An explicit launcher intent for LoginActivity, of the same kind the launcher entry
        // resolves to in LauncherTest.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
        return start(LoginActivity.class, main);
    }

    /** The screen the intent opens, shown, then recreated with its saved state as a rotation does. */
    private static <T extends Activity> T rotated(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. Requests begun on
        // creation finish before recreate(), so the new instance is built from a settled screen's
        // saved state.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        waitForRequests();
        return controller.recreate().get();
    }

    /** The launcher's "new user" link, with the states list arrived. */
    private static DisclaimerActivity disclaimer() {
        LoginActivity login = launch();
        click(login, R.id.activity_login_tv_new_user_register);
        DisclaimerActivity disclaimer = next(login, DisclaimerActivity.class);
        AutoCompleteTextView state = disclaimer.findViewById(R.id.activity_disclaimer_sp_state);
        // Waits until the state dropdown has entries, so the state checks in tests have the list
        // to match against.
        waitFor(() -> state.getAdapter() != null && state.getAdapter().getCount() > 0);
        return disclaimer;
    }

    /** Opens the date picker from the field, sets the date and presses OK. */
    private static void pickDate(DisclaimerActivity disclaimer, LocalDate date) {
        click(disclaimer, R.id.activity_disclaimer_et_dob);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here too, hence the - 1.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK click before the caller reads the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callback the disclaimer gives its date picker (opened from the field). */
    private static DatePickerDialog.OnDateSetListener dateListener(DisclaimerActivity disclaimer) {
        click(disclaimer, R.id.activity_disclaimer_et_dob);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog is closed so it does not stay on top; only its listener is kept.
        dialog.dismiss();
        return shadowOf(dialog).getOnDateSetListenerCallback();
    }

    /** An adult born 25 years ago in a listed state proceeds to the welcome screen. */
    private static WelcomeActivity welcome() {
        DisclaimerActivity disclaimer = disclaimer();
        // Twenty-five years back passes the age check, and Maharashtra is a listed state in either
        // case.
        pickDate(disclaimer, LocalDate.now().minusYears(25));
        type(disclaimer, R.id.activity_disclaimer_sp_state, "Maharashtra");
        click(disclaimer, R.id.activity_disclaimer_btn_proceed);
        return next(disclaimer, WelcomeActivity.class);
    }

    private static RegistrationActivity registrationForm() {
        WelcomeActivity welcome = welcome();
        // The plain Register button on the welcome screen, as opposed to the referral-code path.
        click(welcome, R.id.activity_welcome_btn_register);
        return next(welcome, RegistrationActivity.class);
    }

    /** Fills a registration form, agrees to the terms and presses Register. */
    private static void fill(Activity form, int[] ids, String... values) {
        // Values go into ids 0 to 6 in order; passing fewer values leaves the remaining inputs
        // untouched.
        for (int i = 0; i < values.length; i++) type(form, ids[i], values[i]);
        ((CheckBox) form.findViewById(ids[7])).setChecked(true);
        // The box is set with setChecked(true), not clicked, so it ends checked whatever its prior
        // state; ids[8] is the Register button.
        click(form, ids[8]);
    }

    /** Registers the newcomer through the plain form, up to the code screen. */
    private static OTPActivity register(String[] who) {
        RegistrationActivity form = registrationForm();
        // Only the mobile, username and email come from the newcomer; the names and password are
        // fixed.
        fill(form, PLAIN_FORM, "Asha", "Verma", who[1], who[0], who[2], PASSWORD, PASSWORD);
        // Registration waits on a server reply before the code screen starts, so the started
        // intent is polled for.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        return next(form, OTPActivity.class);
    }

    /** Enters the newest code sent to the number and confirms: the congratulation screen opens. */
    private static CongratulationActivity verify(OTPActivity otp, String mobile) {
        // The newest code is read at call time, so after a resend it is the resent one.
        type(otp, R.id.activity_o_t_p_et_otp, latestCode(mobile));
        click(otp, R.id.activity_o_t_p_btn_confirm);
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        return next(otp, CongratulationActivity.class);
    }

    /** Mobile number, username and email that nobody has used. */
    private static String[] newcomer() {
        int n = SERIAL.incrementAndGet();
        return new String[]{String.format("9101%06d", n), "areaa" + n, "areaa" + n + "@example.com"};
    }

    /** The newest one-time code the stand-in made for the number, or null. */
    private static String latestCode(String mobile) {
        // Codes are kept as mobile:code in the order they were made, so scanning from the end
        // finds the newest. For mobile 9101000007 and entry 9101000007:4821, the result is 4821.
        for (int i = backend.codes.size() - 1; i >= 0; i--) {
            // The colon in the prefix stops a shorter number such as 910100000 from matching
            // entries for 9101000007.
            if (backend.codes.get(i).startsWith(mobile + ":")) return backend.codes.get(i).substring(mobile.length() + 1);
        }
        return null;
    }

    private static String wrong(String code) {
        // Any code other than 0000 yields 0000, and 0000 yields 1111, so the result always
        // differs; the assertion states this.
        String other = code.equals("0000") ? "1111" : "0000";
        assertNotEquals(code, other);
        return other;
    }

    private static String error(Activity activity, int id) {
        // The TextView's error is null when none is set. It is passed on as null so tests can
        // assertNull on a field that passed.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Whether a snackbar with this message is on the screen. */
    private static boolean snackbarShows(Activity activity, String message) {
        // Depth-first walk of the window's view tree, using the list as a stack, looking for the
        // snackbar text view with exactly this message.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.remove(views.size() - 1);
            // Both the id and the text must match, so a different snackbar message, or a plain
            // text view with the same words, does not count.
            if (view.getId() == com.google.android.material.R.id.snackbar_text
                    && message.contentEquals(((TextView) view).getText())) return true;
            if (view instanceof ViewGroup) {
                // Children are pushed only after the view itself is checked, so every view,
                // container or not, is tested once.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return false;
    }
}
