/*
 * Collects the server endpoint addresses, static page ids and the access key that request code
 * reads as static fields. WithdrawMoneyActivity, for example, posts to TRANSFER_BANK or
 * TRANSFER_PAYTM and sends accessKey as its "accesskey" form field. baseUrl comes from
 * System.getProperty, so none of the URLs is a compile-time constant. Each URL is built by
 * concatenation during class initialisation, and callers read the built value at run time instead
 * of a copy inlined into their own code.
 */
package com.application.gameoftrades.Utility;

/**
 * Every endpoint is baseUrl plus a path, read once when this class loads.
 */
public class HandleApiUrl {

    /**
     * The system property got.baseUrl points the app at another server (such as the stand-in in
     * stubs/ on this machine); without it the default below is used.
     */
    public final static String baseUrl = System.getProperty("got.baseUrl", "https://app-host.example/got/api-V1/");

    public static final String URL_LOGIN = baseUrl + "login/";
    public static final String URL_LOGOUT = baseUrl + "logout/";
    public static final String URL_REGISTER = baseUrl + "register/";
    public static final String URL_VERIFY_REGISTER_OTP = baseUrl + "verify_registration_otp/";
    public static final String URL_REGENERATE_REGISTER_OTP = baseUrl + "regenerate_registration_otp/";
    public static final String URL_PROFILE = baseUrl + "profile/";
    public static final String URL_UPLOAD_PROFILE_PIC = baseUrl + "update_profilepic/";
    public static final String URL_RESET_PASSWORD = baseUrl + "reset_password/";
    public static final String URL_FORGOT_PASSWORD = baseUrl + "forgot_password/";
    public static final String URL_REGENERATE_FORGOT_PASSWORD_OTP = baseUrl + "regenerate_forgotpass_otp/";
    public static final String URL_VERIFY_FORGOT_PASSWORD_OTP = baseUrl + "verify_forgotpass_otp/";
    public static final String URL_GET_STATES = baseUrl + "get_states/";
    public static final String URL_GET_KNOWLEDGEHUB = baseUrl + "knowledgehub/";
    public static final String URL_GET_CONTESTS = baseUrl + "getcontests/";
    public static final String URL_GET_LIVE_DATES = baseUrl + "get_live_dates/";
    public static final String URL_GET_CONTEST_DATES = baseUrl + "get_completed_dates/";

    /**
     * Contest listings by state, plus the popular and sponsored lists; each is a separate endpoint
     * under the same base.
     */
    public static final String URL_GET_UPCOMING_CONTESTS = baseUrl + "upcoming_contests/";
    public static final String URL_GET_LIVE_CONTESTS = baseUrl + "live_contests/";
    public static final String URL_GET_COMPLETED_CONTESTS = baseUrl + "completed_contests/";
    public static final String URL_GET_POPULAR_CONTESTS = baseUrl + "get_popuplarcontest/";
    public static final String URL_GET_SPONSORED_CONTESTS = baseUrl + "get_sponcoredcontest/";

    public static final String URL_MONEY_BLOCKS = baseUrl + "moneyblocks/";
    public static final String URL_UPDATE_SCRIPT_TEAM = baseUrl + "updateteams/";
    public static final String URL_UPDATE_OHLC_TEAM = baseUrl + "updateteams_ohlc/";
    public static final String URL_GET_REFERRALS = baseUrl + "referrals/";
    public static final String URL_GET_USER_CONTESTS = baseUrl + "get_user_contests/";
    public static final String URL_CHANGE_PASSWORD = baseUrl + "changepassword/";
    public static final String URL_UPDATE_EMAIL = baseUrl + "update_email/";
    public static final String URL_UPDATE_MOBILE = baseUrl + "mobile_number_change_otp/";
    public static final String URL_REGENERATE_UPDATE_MOBILE_OTP = baseUrl + "regenerate_mobile_number_change_otp/";
    public static final String URL_VERIFY_UPDATE_MOBILE_OTP = baseUrl + "verify_newmobileno_otp/";
    public static final String URL_GET_BEST_PERFORMER = baseUrl + "get_best_performer/";
    public static final String URL_GET_LEADERBOARD = baseUrl + "get_leaderboard/";
    public static final String URL_JOIN_CONTEST = baseUrl + "joincontest/";
    public static final String URL_CHECKREFERRAL = baseUrl + "checkreferral/";
    public static final String URL_GET_COMPANIES_LIST = baseUrl + "get_companieslist/";
    public static final String URL_GET_FAQS = baseUrl + "get_faqs/";
    public static final String URL_GET_STATICPAGE = baseUrl + "staticpage/";
    public static final String URL_GET_TICKER = baseUrl + "get_ticker/";
    public static final String URL_GET_HELPDESK = baseUrl + "helpdesk/";
    public static final String URL_CHECK_JOIN_CONTEST = baseUrl + "checkjoincontest/";
    public static final String URL_JOIN_CONTEST_OHLC = baseUrl + "joinOHLCcontest/";
    public static final String URL_GET_OHLC_INFO = baseUrl + "getohlcinfo/";

    /**
     * Account checks on PAN and bank details, and the status query that reports the result of
     * those checks.
     */
    public static final String URL_VALIDATE_PAN_DETAILS = baseUrl + "pan_verification/";
    public static final String URL_VALIDATE_BANK_DETAILS = baseUrl + "bank_verification/";
    public static final String URL_CHECK_ACCOUNT_VERIFICATION_STATUS = baseUrl + "account_verification_status/";

    /**
     * Ledger endpoints: the dates that have entries, the full ledger, and the entries for one
     * chosen date.
     */
    public static final String URL_GET_LEDGER_DATES = baseUrl + "get_ledger_dates/";
    public static final String URL_GET_LEDGER = baseUrl + "get_ledger/";
    public static final String URL_GET_LEDGER_BY_DATE = baseUrl + "get_ledger_by_date/";

    public static final String URL_GET_USER_SCRIPT_TEAMS = baseUrl + "joined_teams/";
    public static final String URL_GET_USER_OHLC_TEAMS = baseUrl + "joined_teams_ohlc/";
    public static final String URL_GET_PRIZE_DISTRIBUTION = baseUrl + "get_prize_money_distribution/";

//    transactions

    public static final String GET_TRANSACTION_TOKEN = baseUrl + "/paytm_generate_token/";
    /**
     * Transaction endpoints; unlike the ones above, these paths begin with a slash, and that slash
     * is appended directly after baseUrl.
     */
    public static final String SEND_TRANSACTION_RESPONSE = baseUrl + "/transaction_response/";

    /**
     * Posted to by WithdrawMoneyActivity with accesskey, userid and amount form fields; the reply
     * is expected to carry status, msg and data.orderId.
     */
    public static final String TRANSFER_BANK = baseUrl + "/paytm_bank_transfer/";
    public static final String TRANSFER_PAYTM = baseUrl + "/paytm_wallet_transfer/";

//    Static page ids

    public static final String ABOUT_US_PAGE_ID = "3";
    /**
     * These are plain id strings, not URLs, so baseUrl is not prefixed to them.
     */
    public static final String TERMS_CONDITIONS_PAGE_ID = "5";
    public static final String LEGAL_PAGE_ID = "6";
    public static final String HOW_TO_PLAY_PAGE_ID = "1";
    public static final String POINTS_SYSTEM_PAGE_ID = "8";
    public static final String FAIR_PLAY_RULES_PAGE_ID = "10";
    public static final String HOW_IT_WORKS_PAGE_ID = "9";

//            Access key sent with API requests
    public static final String accessKey = "YOUR_ACCESS_KEY";

}
