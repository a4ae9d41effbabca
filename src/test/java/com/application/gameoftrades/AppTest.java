/*
 * Test base that runs one local Backend per JVM and lets tests override or delay its endpoint
 * handlers for a single test. It resets the app's process-wide singletons (database, request
 * queue, ViewModel factory) before and after every test. Screens are driven through Robolectric
 * with a paused main looper. Volley receives answers on its own threads and posts them to that
 * looper, so the helpers wait by repeatedly idling it. Taps and logins first wait for outstanding
 * requests, so answers do not arrive after a screen has gone. logIn and logInHeld combine these
 * steps into a full path from LoginActivity to a shown MainActivity.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.application.gameoftrades.HomeScreen.MainActivity;
import com.application.gameoftrades.LoginAndRegistration.LoginActivity;
import com.application.gameoftrades.Notifications.NotificationDatabase;
import com.application.gameoftrades.Utility.VolleySingelton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gotstub.Backend;

/**
 * Base of the app's tests: the backend stand-in runs on the port that the got.baseUrl setting names (pom.xml),
 * and screens are driven as a user drives them, letting Volley's answers arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /**
     * Static, so every test class in the same class loader shares one started Backend; nothing
     * here ever stops it.
     */
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = new Backend();
            try {
                // The port comes from the backend.port system property and defaults to 8089.
                backend.start(Integer.parseInt(System.getProperty("backend.port", "8089")));
            } catch (BindException e) {
                // Tests of another Robolectric sandbox (another graphics mode) run the stand-in on this port already.
            }
        }
    }

    /** The stand-in's own answers of the endpoints a test answers otherwise, put back after it. */
    private static final Map<String, Backend.Handler> answersBefore = new HashMap<>();

    /** Lets the stand-in answer the endpoint as the handler says (its own answer when null) until the test ends; returns its own. */
    @SuppressWarnings("unchecked")
    protected static Backend.Handler answer(String endpoint, Backend.Handler handler) throws Exception {
        // The handler map is private to Backend, so reflection reads the current handler before
        // any override replaces it.
        Field handlers = Backend.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        Backend.Handler own = ((Map<String, Backend.Handler>) handlers.get(backend)).get(endpoint);
        // putIfAbsent keeps the first handler recorded for an endpoint. If a test answers the same
        // endpoint twice, restoreAnswers still puts back the Backend's own handler, not the first
        // override.
        answersBefore.putIfAbsent(endpoint, own);
        // A null handler only records the current one for restoring; hold relies on this so it can
        // install its own wrapper around it.
        if (handler != null) backend.on(endpoint, handler);
        return own;
    }

    /** Holds the stand-in's answers to the endpoint until the returned latch is counted down, as a slow network does. */
    protected static CountDownLatch hold(String endpoint) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // Records the Backend's own handler for restoring and keeps it to delegate to after the
        // wait.
        Backend.Handler own = answer(endpoint, null);
        backend.on(endpoint, request -> {
            // The wait runs inside the Backend's handler, not on the main looper. It gives up
            // after five seconds, so a test that never counts down cannot stall the Backend. The
            // original answer is sent in either case.
            latch.await(5, TimeUnit.SECONDS);
            return own.handle(request);
        });
        return latch;
    }

    @After
    public void restoreAnswers() {
        // Runs after every test. Clearing the map afterwards keeps a later test from restoring
        // handlers it never changed.
        answersBefore.forEach(backend::on);
        answersBefore.clear();
    }

    /**
     * What SwipeRefreshLayout does when its spinner has moved into place after a pull: it tells its listener.
     * SwipeRefreshLayout waits for View.onAnimationEnd, which only a drawn frame calls and Robolectric never does.
     */
    protected static void spinnerSettled(SwipeRefreshLayout pull) {
        // Advances the paused looper's clock by 500 ms, so anything the pull scheduled runs before
        // the listener is called by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        try {
            // mListener is a private field of SwipeRefreshLayout. If it cannot be read, the
            // reflective failure becomes an AssertionError carrying the cause.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs whatever the listener posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the manifest's content providers (Firebase's, Picasso's), as Android does before the app's first screen. */
    @Before
    @SuppressWarnings("unchecked")
    public void startProviders() throws Exception {
        // Reads the providers declared in the app's package info and builds each one from its
        // class name. A provider class that cannot be loaded makes Class.forName throw and fails
        // the test.
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(info.name), info.authority);
        }
    }

    /**
     * Forgets what a process keeps between tests but a new install would not have: the app's open
     * database (closed), the ViewModel factory, which would hold the first test's Application
     * and so open the database in that test's data directory, and the request queue (stopped),
     * whose unanswered requests of an earlier test would never finish.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        // Runs both before and after every test, so each step must tolerate finding nothing to
        // reset.
        closeDatabase();
        Field queue = VolleySingelton.class.getDeclaredField("instance");
        queue.setAccessible(true);
        // Stopping the old queue keeps its threads from delivering an earlier test's answers into
        // this one. Clearing the field makes the next getInstance build a fresh queue.
        if (queue.get(null) != null) {
            ((VolleySingelton) queue.get(null)).getRequestQueue().stop();
            queue.set(null, null);
        }
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // sInstance is AndroidX's cached factory. Nulling it makes the next ViewModelProvider use
        // build a factory for the current Application.
        factory.set(null, null);
    }

    /** Closes the app's database and forgets it, as the end of the process does. */
    protected static void closeDatabase() throws Exception {
        Field instance = NotificationDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        NotificationDatabase database = (NotificationDatabase) instance.get(null);
        // Nothing happens when no database was opened during the test.
        if (database != null) {
            database.close();
            instance.set(null, null);
        }
    }

    /** Idles the main looper until every request the app has sent is answered and handled, as a user waits for a screen. */
    protected static void waitForRequests() {
        // getInstance creates an empty queue if none exists yet, and the wait then ends on its
        // first check.
        RequestQueue queue = VolleySingelton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        waitFor(() -> {
            int[] inFlight = {0};
            // Each request still in the queue's current set is passed to the filter once. The
            // prefix increment counts it, and since the count is 1 or more the filter returns
            // false every time. Volley removes a request from that set when it finishes, which
            // happens on the looper idled in waitFor, so a count of 0 means every answer has been
            // handled.
            queue.cancelAll(request -> ++inFlight[0] < 0); // counts the queue's current requests, cancels none
            return inFlight[0] == 0;
        });
    }

    /** Idles the main looper until the condition holds (Volley answers from its own threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time rather than looper time, because Volley's network threads
        // run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before the condition is checked, so posted answers are handled
            // first. The condition is therefore evaluated at least once, even after the limit has
            // passed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails once ten seconds pass without the condition holding.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                // The short sleep gives Volley's threads time to progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a moment so that pending requests and posts complete. */
    protected static void settle() {
        // Unlike waitFor, this has no condition. It always spends about 400 ms of real time,
        // idling every 20 ms, then idles once more.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives create, start, post-create, resume and visible, so the returned activity is
        // already shown.
        return controller.setup().get();
    }

    /** The activity that the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so the same intent is not returned to a
        // later call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        // Fails when an activity of another class was started, and names the component that was
        // started.
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Goes through tap, so clicks by id also wait for outstanding requests.
        tap(activity.findViewById(id));
    }

    protected static void click(View root, int id) {
        tap(root.findViewById(id));
    }

    /**
     * Taps the view once the screen's requests are answered, as a user waits for a screen before tapping on: the
     * screens assume they are still attached when their answers arrive.
     */
    protected static void tap(View view) {
        waitForRequests();
        // performClick runs the click listener synchronously. The idle that follows runs anything
        // the listener posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The fragment shown now in the activity's container view. */
    protected static Fragment shown(FragmentActivity activity, int containerId) {
        // Idles first so that a committed but not yet executed fragment transaction is reflected
        // in the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** Logs in from the launcher as the user with this mobile number and password, and returns MainActivity. */
    protected static MainActivity logIn(String mobileno, String password) {
        return logInHeld(mobileno, password).get();
    }

    /** Logs in as logIn does, keeping MainActivity's controller to drive its lifecycle. */
    protected static ActivityController<MainActivity> logInHeld(String mobileno, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.activity_login_et_mobile, mobileno);
        type(login, R.id.activity_login_et_password, password);
        click(login, R.id.activity_login_cbtn_signin);
        // The login answer arrives on Volley's thread and is posted to the looper, so this waits
        // until LoginActivity has started something. peekNextStartedActivity leaves the intent in
        // place; the next line consumes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertTrue("login did not open MainActivity", intent != null && intent.getComponent().getClassName().equals(MainActivity.class.getName()));
        // MainActivity is built from the very intent the login sent, so its extras reach it just
        // as they do in the app.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // A user taps on once home shows what it asked the server for (its profile among them).
        waitForRequests();
        return main;
    }
}
