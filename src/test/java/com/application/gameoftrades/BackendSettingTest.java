/*
 * Checks that the login URL is built from the got.baseUrl system property, and that logging in as
 * the demo user stores user id "1" in the app's shared preferences.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.Utility.HandleApiUrl;
import com.application.gameoftrades.Utility.SharedPreferenceHandler;

import org.junit.Test;

/** The app reaches the backend stand-in through the got.baseUrl setting, and its login job works against it. */
public class BackendSettingTest extends AppTest {

    @Test
    public void loginReachesTheStandInThroughTheSetting() {
        // The property must be the full base, ending where "login/" is appended.
        assertEquals(System.getProperty("got.baseUrl") + "login/", HandleApiUrl.URL_LOGIN);
        MainActivity main = logIn("9876543210", "Demo@1234");
        assertNotNull(main);
        // "1" is the key of the demo user in the Backend's users map, which other tests edit
        // through users.get("1").
        assertEquals("1", new SharedPreferenceHandler(main).getUser().get("userid"));
    }
}
