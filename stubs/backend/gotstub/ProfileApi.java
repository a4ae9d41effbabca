/*
 * Registers handlers on a Backend; each checks the request in order and returns status "0" with
 * the first failing message, or, for updates, changes the stored user object and returns status
 * "1". In the email and mobile updates, a malformed value is reported before one equal to the
 * current value, and that before one another user holds. The mobile change spans calls: the
 * request stores the number and code, regenerate replaces the code, and verify drops the entry on
 * a correct code before rechecking that the number is free. Profile answers are rebuilt on every
 * call from the users and the ledger.
 */
package gotstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Profile, wallet and account verification endpoints. A mobile number change waits in pendingMobile
 * (userid -> new number and its code) until the code is verified. PAN and bank details are kept on
 * the user: pan_status / bank_status are "0" until submitted, then "Awaiting Approval" (the app's
 * word for a submission not yet reviewed); a reviewer, or a test, sets them to "Verified".
 */
class ProfileApi {

    private static final String AWAITING = "Awaiting Approval";
    private static final String VERIFIED = "Verified";
    private static final DateTimeFormatter SENT_DOB = DateTimeFormatter.ofPattern("dd-MM-uuuu");

    static void register(Backend backend) {
        Map<String, String[]> pendingMobile = new HashMap<>();

        backend.on("profile/", request -> {
            JsonObject user = backend.user(request);
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            JsonObject answer = Backend.status("1", "Profile");
            answer.add("data", profile(backend, user));
            return answer;
        });

        backend.on("update_email/", request -> {
            JsonObject user = backend.user(request);
            String email = request.get("email").trim();
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Backend.status("0", "Please enter a valid email address");
            }
            if (email.equalsIgnoreCase(text(user, "email"))) {
                return Backend.status("0", "This is already your email address");
            }
            for (JsonObject other : backend.users.values()) {
                if (email.equalsIgnoreCase(text(other, "email"))) {
                    return Backend.status("0", "This email address is already registered");
                }
            }
            user.addProperty("email", email);
            return Backend.status("1", "Email address updated");
        });

        backend.on("mobile_number_change_otp/", request -> {
            JsonObject user = backend.user(request);
            String mobile = request.get("newmobileno").trim();
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            if (!mobile.matches("[0-9]{10}")) {
                return Backend.status("0", "Please enter a valid 10 digit mobile number");
            }
            if (mobile.equals(text(user, "mobileno"))) {
                return Backend.status("0", "This is already your mobile number");
            }
            if (backend.userByMobile(mobile) != null) {
                return Backend.status("0", "This mobile number is already registered");
            }
            pendingMobile.put(text(user, "userid"), new String[]{mobile, backend.newCode(mobile)});
            return Backend.status("1", "A verification code has been sent to " + mobile);
        });

        backend.on("regenerate_mobile_number_change_otp/", request -> {
            String userid = request.get("userid");
            String[] pending = pendingMobile.get(userid);
            if (pending == null || !pending[0].equals(request.get("newmobileno").trim())) {
                return Backend.status("0", "Please request the mobile number change first");
            }
            pending[1] = backend.newCode(pending[0]);
            return Backend.status("1", "A new code has been sent to " + pending[0]);
        });

        backend.on("verify_newmobileno_otp/", request -> {
            JsonObject user = backend.user(request);
            String[] pending = pendingMobile.get(request.get("userid"));
            if (user == null || pending == null) {
                return Backend.status("0", "Please request the mobile number change first");
            }
            if (!pending[1].equals(request.get("otp").trim())) {
                return Backend.status("0", "Invalid code, please try again");
            }
            pendingMobile.remove(request.get("userid"));
            if (backend.userByMobile(pending[0]) != null) {
                return Backend.status("0", "This mobile number is already registered");
            }
            user.addProperty("mobileno", pending[0]);
            return Backend.status("1", "Mobile number updated, please log in again");
        });

        backend.on("update_profilepic/", request -> {
            JsonObject user = backend.user(request);
            byte[] image = request.files.get("UserProfileImage");
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            if (image == null || image.length == 0) {
                return Backend.status("0", "Please choose an image");
            }
            user.addProperty("profile_pic", store(text(user, "userid"), image));
            return Backend.status("1", "Profile picture updated");
        });

        backend.on("changepassword/", request -> {
            JsonObject user = backend.user(request);
            String oldPassword = request.get("oldpassword");
            String newPassword = request.get("newpassword");
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            if (!oldPassword.equals(text(user, "password"))) {
                return fieldError("oldpassword", "Old password is incorrect");
            }
            if (!newPassword.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,20}$")) {
                return fieldError("newpassword", "Password needs 8 to 20 characters with a capital letter, a number and a special character");
            }
            if (newPassword.equals(oldPassword)) {
                return fieldError("newpassword", "New password must differ from the old one");
            }
            user.addProperty("password", newPassword);
            return Backend.status("1", "Password changed");
        });

        backend.on("moneyblocks/", request -> {
            JsonObject answer = Backend.status("1", "Money blocks");
            answer.add("data", backend.seed.getAsJsonArray("money_blocks").deepCopy());
            return answer;
        });

        backend.on("pan_verification/", request -> {
            JsonObject user = backend.user(request);
            String name = request.get("FullName").trim();
            String pan = request.get("PanNo").trim().toUpperCase(Locale.ROOT);
            byte[] attachment = request.files.get("Attachment");
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            if (text(user, "pan_status").equals(VERIFIED) || text(user, "pan_status").equals(AWAITING)) {
                return Backend.status("0", "PAN details are already " + (text(user, "pan_status").equals(VERIFIED) ? "verified" : "submitted"));
            }
            if (name.isEmpty()) {
                return Backend.status("0", "Please enter the full name on the PAN card");
            }
            if (!pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
                return Backend.status("0", "Invalid PAN number");
            }
            LocalDate dob;
            try {
                dob = LocalDate.parse(request.get("dob").trim(), SENT_DOB);
            } catch (DateTimeParseException e) {
                return Backend.status("0", "Invalid date of birth");
            }
            if (dob.plusYears(18).isAfter(LocalDate.now())) {
                return Backend.status("0", "You must be at least 18 years old");
            }
            if (attachment == null || attachment.length == 0) {
                return Backend.status("0", "Please attach a photo of the PAN card");
            }
            user.addProperty("pan_fullname", name);
            user.addProperty("pan_number", pan);
            user.addProperty("pan_dob", dob.toString());
            user.addProperty("pan_status", AWAITING);
            return Backend.status("1", "PAN details submitted for verification");
        });

        backend.on("bank_verification/", request -> {
            JsonObject user = backend.user(request);
            String name = request.get("FullName").trim();
            String account = request.get("AccountNumber").trim();
            String ifsc = request.get("IFSC_Code").trim().toUpperCase(Locale.ROOT);
            String bank = request.get("BankName").trim();
            byte[] attachment = request.files.get("Attachment");
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            if (text(user, "bank_status").equals(VERIFIED) || text(user, "bank_status").equals(AWAITING)) {
                return Backend.status("0", "Bank account details are already " + (text(user, "bank_status").equals(VERIFIED) ? "verified" : "submitted"));
            }
            if (name.isEmpty()) {
                return Backend.status("0", "Please enter the account holder's full name");
            }
            if (!account.matches("[0-9]{9,18}")) {
                return Backend.status("0", "Invalid account number");
            }
            if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
                return Backend.status("0", "Invalid IFSC code");
            }
            if (bank.isEmpty()) {
                return Backend.status("0", "Please enter the bank name");
            }
            if (attachment == null || attachment.length == 0) {
                return Backend.status("0", "Please attach a photo of a cheque or passbook");
            }
            user.addProperty("bank_fullname", name);
            user.addProperty("bank_account_number", account);
            user.addProperty("bank_ifsc", ifsc);
            user.addProperty("bank_name", bank);
            user.addProperty("bank_status", AWAITING);
            return Backend.status("1", "Bank account details submitted for verification");
        });

        // The app reads PAN at data[0] and bank at data[1]; bank details alone come as {"1": bank}.
        backend.on("account_verification_status/", request -> {
            JsonObject user = backend.user(request);
            if (user == null) {
                return Backend.status("0", "User not found");
            }
            boolean panSent = submitted(user, "pan_status");
            boolean bankSent = submitted(user, "bank_status");
            if (!panSent && !bankSent) {
                return Backend.status("0", "No details submitted yet");
            }
            JsonObject bank = new JsonObject();
            bank.addProperty("Full_Name", text(user, "bank_fullname"));
            bank.addProperty("Account_Number", text(user, "bank_account_number"));
            bank.addProperty("IFSC_Code", text(user, "bank_ifsc"));
            bank.addProperty("Bank_Name", text(user, "bank_name"));
            bank.addProperty("Bank_Status", text(user, "bank_status"));
            JsonObject answer = Backend.status("1", "Verification status");
            if (panSent) {
                JsonObject pan = new JsonObject();
                pan.addProperty("Full_Name", text(user, "pan_fullname"));
                pan.addProperty("PAN_Number", text(user, "pan_number"));
                pan.addProperty("DOB", text(user, "pan_dob"));
                pan.addProperty("PAN_Status", text(user, "pan_status"));
                JsonArray data = new JsonArray();
                data.add(pan);
                if (bankSent) data.add(bank);
                answer.add("data", data);
            } else {
                JsonObject data = new JsonObject();
                data.add("1", bank);
                answer.add("data", data);
            }
            return answer;
        });
    }

    /** The profile fields the app stores and reads, all as strings. */
    private static JsonObject profile(Backend backend, JsonObject user) {
        String userid = text(user, "userid");
        int friends = 0;
        for (JsonObject other : backend.users.values()) {
            if (userid.equals(text(other, "referred_by"))) friends++;
        }
        double deposits = 0;
        for (JsonObject row : backend.ledger) {
            if (userid.equals(text(row, "userid")) && text(row, "type").equals("credit")) deposits += Backend.number(row, "amount");
        }
        JsonObject data = new JsonObject();
        data.addProperty("userid", userid);
        data.addProperty("username", text(user, "username"));
        data.addProperty("firstname", text(user, "firstname"));
        data.addProperty("lastname", text(user, "lastname"));
        data.addProperty("email", text(user, "email"));
        data.addProperty("contactno", text(user, "mobileno"));
        data.addProperty("UserProfileImage", text(user, "profile_pic"));
        data.addProperty("usercredits", amount(Backend.number(user, "balance")));
        data.addProperty("user_winnings", amount(Backend.number(user, "winnings")));
        data.addProperty("deposit_amount", amount(deposits));
        data.addProperty("freeteams", amount(Backend.number(user, "free_teams")));
        data.addProperty("friends_joined_count", String.valueOf(friends));
        return data;
    }

    /** Saves the uploaded picture to a file and gives its URL, which the app's image loaders open. */
    private static String store(String userid, byte[] image) throws IOException {
        Path file = Files.createTempFile("got-profile-" + userid + "-", ".jpg");
        Files.write(file, image);
        file.toFile().deleteOnExit();
        return file.toUri().toString();
    }

    private static boolean submitted(JsonObject user, String status) {
        return !text(user, status).isEmpty() && !text(user, status).equals("0");
    }

    private static JsonObject fieldError(String field, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty(field, msg);
        JsonObject answer = Backend.status("0", msg);
        answer.add("data", data);
        return answer;
    }

    /** The field's value as text, or "" when it is not set. */
    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** 100.0 as "100", 12.50 as "12.5". */
    private static String amount(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
