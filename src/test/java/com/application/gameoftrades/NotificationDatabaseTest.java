/*
 * Tests the notification table's Room queries through the app's shared database instance. Writes
 * go through write(), which runs them on one worker thread and blocks until they finish. Reads go
 * through read(), which attaches a forever observer to the query's LiveData, takes the first
 * non-null list and detaches. Rows come from row(), which fills every column except id, title,
 * timestamp and seen with values derived from the id, so the assertions can check each column.
 */
package com.application.gameoftrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.application.gameoftrades.Notifications.NotificationDao;
import com.application.gameoftrades.Notifications.NotificationDatabase;
import com.application.gameoftrades.Notifications.Pojo_Notification;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The notification table's queries, run by the app's Room database on its file. */
public class NotificationDatabaseTest extends AppTest {

    /**
     * Having one thread means the writes a test submits run in the order given. It is shut down
     * after every test so that no thread outlives its test.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @After
    public void stopWorker() {
        worker.shutdownNow();
    }

    @Test
    public void insertedRowsListNewestFirstAndSurviveReopening() throws Exception {
        NotificationDao dao = dao();
        write(() -> {
            dao.insertNotification(row(1, "Old", 1000L, false));
            dao.insertNotification(row(2, "Undated", null, null));
            dao.insertNotification(row(3, "New", 3000L, true));
        });
        List<Pojo_Notification> rows = read(dao.getAllNotifications());
        // Rows come back by timestamp descending: 3000 ("New"), then 1000 ("Old"), then the null
        // timestamp ("Undated") last.
        assertEquals(List.of("New", "Old", "Undated"), titles(rows));
        Pojo_Notification newest = rows.get(0);
        assertEquals(3, newest.getId());
        assertEquals("message 3", newest.getMessage());
        assertEquals("push", newest.getType());
        assertEquals("sponsored", newest.getSubType());
        assertEquals("https://img.example/3.png", newest.getLargeIcon());
        assertEquals(Long.valueOf(3000L), newest.getTimestamp());
        assertEquals(Boolean.TRUE, newest.getSeen());
        // seen is a nullable Boolean column, and true, false and null each come back unchanged.
        assertEquals(Boolean.FALSE, rows.get(1).getSeen());
        assertEquals(null, rows.get(2).getSeen());

        // A second row with an id already stored is refused
        boolean refused = false;
        try {
            // The duplicate id 3 fails inside the worker, and submit().get rethrows that failure
            // wrapped in an ExecutionException, which sets refused.
            write(() -> dao.insertNotification(row(3, "Again", 4000L, false)));
        } catch (Exception e) {
            refused = true;
        }
        assertTrue(refused);

        // The file keeps them for the next start of the app
        closeDatabase();
        // dao() is called again after closeDatabase, so the three rows are read through a DAO
        // obtained after the close.
        assertEquals(List.of("New", "Old", "Undated"), titles(read(dao().getAllNotifications())));
    }

    @Test
    public void deleteMarkAllSeenAndClearAll() throws Exception {
        NotificationDao dao = dao();
        write(() -> {
            dao.insertNotification(row(1, "One", 1000L, false));
            dao.insertNotification(row(2, "Two", 2000L, null));
            dao.insertNotification(row(3, "Three", 3000L, false));
        });

        // Deleting goes by id alone
        write(() -> dao.deleteNotification(new Pojo_Notification(2, "other title", null, null, null, null, null, 9L, true)));
        // Row 2 is deleted even though every field but its id differs; the remaining rows keep
        // timestamp order, 3000 before 1000.
        assertEquals(List.of("Three", "One"), titles(read(dao.getAllNotifications())));

        write(dao::markAllAsSeen);
        for (Pojo_Notification row : read(dao.getAllNotifications())) {
            assertEquals(Boolean.TRUE, row.getSeen());
        }

        write(dao::clearAllNotifications);
        assertTrue(read(dao.getAllNotifications()).isEmpty());
    }

    private static NotificationDao dao() {
        return NotificationDatabase.getInstance(RuntimeEnvironment.getApplication()).notificationDao();
    }

    private static Pojo_Notification row(int id, String title, Long timestamp, Boolean seen) {
        return new Pojo_Notification(id, title, "message " + id, "small", "https://img.example/" + id + ".png", "push", "sponsored", timestamp, seen);
    }

    /** Runs the writes off the main thread, as Room requires, and waits for them. */
    private void write(Runnable writes) throws Exception {
        // A failure inside writes surfaces here as an ExecutionException, and a write still
        // running after ten seconds as a TimeoutException; either one fails the test.
        worker.submit(writes).get(10, TimeUnit.SECONDS);
    }

    /** The list that the LiveData query delivers next on the main looper. */
    private static List<Pojo_Notification> read(LiveData<List<Pojo_Notification>> live) {
        // Any non-null list counts as delivered, so an empty table still yields an empty list, as
        // the final clearAllNotifications check needs.
        AtomicReference<List<Pojo_Notification>> result = new AtomicReference<>();
        Observer<List<Pojo_Notification>> observer = result::set;
        live.observeForever(observer);
        waitFor(() -> result.get() != null);
        // Detaching after the first list stops later emissions from overwriting the result and
        // leaves no observer behind for the next read.
        live.removeObserver(observer);
        return result.get();
    }

    private static List<String> titles(List<Pojo_Notification> rows) {
        List<String> titles = new ArrayList<>();
        for (Pojo_Notification row : rows) titles.add(row.getTitle());
        return titles;
    }
}
