/*
 * Wraps one private SharedPreferences file. The user and the profile are JSON text written on
 * sign-in and on each profile fetch, and each read parses them into a new map. The FCM token and
 * the beta alert flag are plain values kept for the device. Writes use apply, which updates the
 * in-memory values at once and writes to disk afterwards, so a read straight after a set already
 * sees the new value.
 */
package com.application.gameoftrades.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the signed-in user, the last fetched profile, the FCM token and the beta alert flag in
 * one private preferences file.
 *
 * The user and the profile are stored as JSON text and read back as maps of String to String:
 * every value, numbers included, comes back as its text (1250.5 reads as "1250.5") and a JSON
 * null reads as "". The maps are raw so that callers can take them as Map<String, Object> or
 * HashMap<String, String>. Nothing stored gives an empty map, never null.
 */
public class SharedPreferenceHandler {

    private static final String PREFERENCE_FILE = "game_of_trades_preferences";
    private static final String KEY_USER = "user";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_BETA_ALERT_SHOWN = "beta_alert_shown";

    private SharedPreferences sharedPreferences;

    public SharedPreferenceHandler(Context context) {
        // The application context is held so a handler made in an Activity does not keep that
        // Activity alive.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user from the login response. The user's fields are taken from its "data"
     * object (userid, username, firstname, lastname, referralid, ...); a response without "data"
     * is stored as it is.
     */
    public void setUser(JSONObject loginResponse) {
        JSONObject user = loginResponse.optJSONObject("data");
        // Without a "data" object the whole response, status fields included, becomes the stored
        // user.
        if (user == null)
            user = loginResponse;

        sharedPreferences.edit().putString(KEY_USER, user.toString()).apply();
    }

    public HashMap getUser() {
        return readMap(KEY_USER);
    }

    /**
     * Stores the "data" object of a profile response as it is, replacing the previous profile.
     */
    public void setProfile(JSONObject profile) {
        sharedPreferences.edit().putString(KEY_PROFILE, profile.toString()).apply();
    }

    public HashMap getProfile() {
        return readMap(KEY_PROFILE);
    }

    /**
     * Signs the user out locally: the user and the profile go, the FCM token and the beta alert
     * flag stay, since they belong to the device and not to the user.
     */
    public void removeUser() {
        // Both keys go in one edit, so there is never a stored profile without its user.
        sharedPreferences.edit().remove(KEY_USER).remove(KEY_PROFILE).apply();
    }

    public void setFcmToken(String token) {
        sharedPreferences.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    /**
     * The last token FCM handed out, or "" before the first one arrives.
     */
    public String getFcmToken() {
        return sharedPreferences.getString(KEY_FCM_TOKEN, "");
    }

    public boolean isBetaAlertShown() {
        return sharedPreferences.getBoolean(KEY_BETA_ALERT_SHOWN, false);
    }

    public void setBetaAlertShown() {
        sharedPreferences.edit().putBoolean(KEY_BETA_ALERT_SHOWN, true).apply();
    }

    private HashMap<String, String> readMap(String key) {
        HashMap<String, String> map = new HashMap<>();
        // Each call parses the stored text again, and the map it returns is a new object, so
        // changing it never changes what is stored.
        String json = sharedPreferences.getString(key, null);
        if (json == null)
            return map;

        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                Object value = object.get(name);
                // A nested object or array becomes its JSON text and a boolean becomes "true" or
                // "false". So {"verified":true,"bank":{"ifsc":"X"}} reads as "true" and as the
                // text {"ifsc":"X"}.
                map.put(name, value == JSONObject.NULL ? "" : value.toString());
            }
        } catch (JSONException e) {
            // Unreadable text counts as nothing stored.
            map.clear();
        }
        return map;
    }
}
