/*
 * Account endpoints of the stub server. Pending registrations, register and forgot-password codes,
 * and reset permissions are held in maps created inside register, so they live only in memory for
 * one Backend. Each code comes from backend.newCode, which only logs it and records it in
 * backend.codes. Nothing is delivered to the phone, although the replies say a code was sent.
 */
package gotstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Sign-up, sign-in and password endpoints. A registration waits in pending, keyed by mobile number,
 * until its code is verified; only then is it a user that can log in. A forgot-password code, once
 * verified, allows one reset_password for that number.
 */
class AccountApi {

    static void register(Backend backend) {
        for (JsonElement seeded : backend.seed.getAsJsonArray("users")) {
            JsonObject user = withDefaults(backend, seeded.getAsJsonObject().deepCopy());
            backend.users.put(user.get("userid").getAsString(), user);
        }

        Map<String, JsonObject> pending = new LinkedHashMap<>();
        Map<String, String> registerCodes = new HashMap<>();
        Map<String, String> forgotCodes = new HashMap<>();
        Set<String> resetAllowed = new HashSet<>();

        backend.on("get_states/", request -> {
            JsonArray states = new JsonArray();
            for (JsonElement name : backend.seed.getAsJsonArray("states")) {
                JsonObject state = new JsonObject();
                state.add("StateName", name);
                states.add(state);
            }
            JsonObject answer = Backend.status("1", "States list");
            answer.add("stateslist", states);
            return answer;
        });

        backend.on("checkreferral/", request -> {
            if (referrer(backend, request.get("referral")) == null) {
                return Backend.status("0", "Invalid referral code");
            }
            return Backend.status("1", "Valid referral code");
        });

        backend.on("register/", request -> {
            String mobile = request.get("mobile");
            String username = request.get("username");
            String email = request.get("email");
            String referral = request.get("referral");

            JsonArray exist = new JsonArray();
            if (taken(backend, pending, mobile, "email", email)) exist.add("email");
            if (taken(backend, pending, mobile, "username", username)) exist.add("username");
            if (backend.userByMobile(mobile) != null) exist.add("mobile");
            JsonObject referredBy = referral.isEmpty() ? null : referrer(backend, referral);

            if (exist.size() > 0 || (!referral.isEmpty() && referredBy == null)) {
                JsonObject data = new JsonObject();
                data.add("exist", exist);
                if (exist.contains(new JsonPrimitive("username"))) {
                    data.add("usernameoptions", usernameOptions(backend, pending, mobile, username));
                }
                JsonObject answer = Backend.status("0", exist.size() > 0 ? "Details already registered" : "Invalid referral code");
                answer.add("data", data);
                return answer;
            }

            JsonObject user = new JsonObject();
            user.addProperty("username", username);
            user.addProperty("firstname", request.get("firstname").trim());
            user.addProperty("lastname", request.get("lastname").trim());
            user.addProperty("email", email);
            user.addProperty("mobileno", mobile);
            user.addProperty("password", request.get("password"));
            user.addProperty("dob", request.get("dob"));
            user.addProperty("state", request.get("statename").trim().toUpperCase(Locale.ROOT));
            user.addProperty("referred_by", referredBy == null ? "" : referredBy.get("userid").getAsString());
            // The invitation promises a bonus team to whoever joins with a friend's code.
            user.addProperty("free_teams", referredBy == null ? 0 : 1);
            pending.put(mobile, user);
            registerCodes.put(mobile, backend.newCode(mobile));
            return Backend.status("1", "A verification code has been sent to " + mobile);
        });

        backend.on("verify_registration_otp/", request -> {
            String mobile = request.get("mobileno");
            JsonObject user = pending.get(mobile);
            if (user == null || !request.get("otp").equals(registerCodes.get(mobile))) {
                return Backend.status("0", "Invalid code, please try again");
            }
            pending.remove(mobile);
            registerCodes.remove(mobile);
            user.addProperty("userid", backend.newId());
            withDefaults(backend, user);
            backend.users.put(user.get("userid").getAsString(), user);
            return Backend.status("1", "Your mobile number is verified");
        });

        backend.on("regenerate_registration_otp/", request -> {
            String mobile = request.get("mobileno");
            if (!pending.containsKey(mobile)) {
                return Backend.status("0", "No registration is waiting for this number");
            }
            registerCodes.put(mobile, backend.newCode(mobile));
            return Backend.status("1", "A new code has been sent to " + mobile);
        });

        backend.on("login/", request -> {
            String mobile = request.get("mobileno");
            JsonObject user = backend.userByMobile(mobile);
            if (user == null) {
                return Backend.status("0", pending.containsKey(mobile)
                        ? "Please verify your mobile number first"
                        : "This mobile number is not registered");
            }
            if (!request.get("password").equals(user.get("password").getAsString())) {
                return Backend.status("0", "Invalid mobile number or password");
            }
            user.addProperty("device_token", request.get("device_token"));
            JsonObject answer = Backend.status("1", "Login successful");
            answer.add("data", loginData(user));
            return answer;
        });

        backend.on("logout/", request -> {
            JsonObject user = backend.user(request);
            if (user == null) {
                return Backend.status("0", "Unknown user");
            }
            user.addProperty("device_token", "");
            return Backend.status("1", "Logged out");
        });

        backend.on("forgot_password/", request -> {
            String mobile = request.get("mobileno");
            if (backend.userByMobile(mobile) == null) {
                return Backend.status("0", "This mobile number is not registered");
            }
            resetAllowed.remove(mobile);
            forgotCodes.put(mobile, backend.newCode(mobile));
            return Backend.status("1", "A code has been sent to " + mobile);
        });

        backend.on("regenerate_forgotpass_otp/", request -> {
            String mobile = request.get("mobileno");
            if (!forgotCodes.containsKey(mobile)) {
                return Backend.status("0", "Please request a code first");
            }
            forgotCodes.put(mobile, backend.newCode(mobile));
            return Backend.status("1", "A new code has been sent to " + mobile);
        });

        backend.on("verify_forgotpass_otp/", request -> {
            String mobile = request.get("mobileno");
            String code = forgotCodes.get(mobile);
            if (code == null || !code.equals(request.get("otp"))) {
                return Backend.status("0", "Invalid code, please try again");
            }
            forgotCodes.remove(mobile);
            resetAllowed.add(mobile);
            return Backend.status("1", "Code verified");
        });

        backend.on("reset_password/", request -> {
            String mobile = request.get("mobileno");
            JsonObject user = backend.userByMobile(mobile);
            if (user == null || !resetAllowed.contains(mobile)) {
                return Backend.status("0", "Please verify the code sent to your mobile number first");
            }
            if (request.get("newpassword").isEmpty()) {
                return Backend.status("0", "Please enter a new password");
            }
            resetAllowed.remove(mobile);
            user.addProperty("password", request.get("newpassword"));
            return Backend.status("1", "Your password has been reset");
        });
    }

    /**
     * Fills the fields every user has; fields already present are kept. The starting credits are
     * the user's first ledger row (type "bonus": no deposit), so the ledger's closing balance
     * agrees with the balance.
     */
    private static JsonObject withDefaults(Backend backend, JsonObject user) {
        String username = user.get("username").getAsString();
        setIfMissing(user, "name", user.get("firstname").getAsString() + " " + user.get("lastname").getAsString());
        setIfMissing(user, "referral_code", username.toUpperCase(Locale.ROOT));
        setIfMissing(user, "profile_pic", "");
        setIfMissing(user, "pan_status", "0");
        setIfMissing(user, "bank_status", "0");
        setIfMissing(user, "referred_by", "");
        setIfMissing(user, "device_token", "");
        if (!user.has("balance")) {
            user.addProperty("balance", 100);
            JsonObject row = new JsonObject();
            row.add("userid", user.get("userid"));
            row.addProperty("date", Backend.day(0));
            row.addProperty("amount", 100);
            row.addProperty("type", "bonus");
            row.addProperty("remark", "Welcome credits");
            backend.ledger.add(row);
        }
        if (!user.has("winnings")) user.addProperty("winnings", 0);
        if (!user.has("free_teams")) user.addProperty("free_teams", 0);
        return user;
    }

    private static void setIfMissing(JsonObject user, String name, String value) {
        if (!user.has(name)) user.addProperty(name, value);
    }

    /** The user fields the app keeps after logging in, under the names it reads them by. */
    private static JsonObject loginData(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("userid", user.get("userid").getAsString());
        data.addProperty("username", user.get("username").getAsString());
        data.addProperty("firstname", user.get("firstname").getAsString());
        data.addProperty("lastname", user.get("lastname").getAsString());
        data.addProperty("email", user.get("email").getAsString());
        data.addProperty("contactno", user.get("mobileno").getAsString());
        data.addProperty("referralid", user.get("referral_code").getAsString());
        data.addProperty("UserProfileImage", user.get("profile_pic").getAsString());
        data.addProperty("usercredits", user.get("balance").getAsString());
        data.addProperty("user_winnings", user.get("winnings").getAsString());
        return data;
    }

    private static JsonObject referrer(Backend backend, String code) {
        for (JsonObject user : backend.users.values()) {
            if (user.get("referral_code").getAsString().equalsIgnoreCase(code.trim())) return user;
        }
        return null;
    }

    /**
     * Whether a user, or a registration pending for another number, already has this value
     * (compared without case).
     */
    private static boolean taken(Backend backend, Map<String, JsonObject> pending, String mobile, String field, String value) {
        for (JsonObject user : backend.users.values()) {
            if (user.get(field).getAsString().equalsIgnoreCase(value)) return true;
        }
        for (Map.Entry<String, JsonObject> entry : pending.entrySet()) {
            if (!entry.getKey().equals(mobile) && entry.getValue().get(field).getAsString().equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /** Three free usernames made by adding a number to the wanted one (at most 20 characters). */
    private static JsonArray usernameOptions(Backend backend, Map<String, JsonObject> pending, String mobile, String username) {
        JsonArray options = new JsonArray();
        String base = username.length() > 17 ? username.substring(0, 17) : username;
        for (int n = 1; options.size() < 3; n++) {
            String option = base + n;
            if (!taken(backend, pending, mobile, "username", option)) options.add(option);
        }
        return options;
    }
}
