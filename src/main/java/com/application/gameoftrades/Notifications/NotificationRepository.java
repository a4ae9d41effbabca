/*
 * Wraps a notification DAO so callers can read notifications as LiveData and change them off the
 * main thread. The constructor gets the DAO from the database singleton and takes its LiveData
 * list once, and getAllNotifications returns that same object on every call. Each write method
 * starts a new static AsyncTask that holds only the DAO and makes one DAO call in doInBackground.
 * Writes therefore return at once and finish later, with no callback to the caller.
 */
package com.application.gameoftrades.Notifications;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

public class NotificationRepository {
    /**
     * Fetched once in the constructor; observers see later DAO changes through this object rather
     * than by asking the repository again.
     */
    private LiveData<List<Pojo_Notification>> allNotifications;
    private NotificationDao notificationDao;

    public NotificationRepository(Application application){
        NotificationDatabase notificationDatabase = NotificationDatabase.getInstance(application);
        notificationDao = notificationDatabase.notificationDao();
        allNotifications = notificationDao.getAllNotifications();
    }

    public void insert(Pojo_Notification pojo_notification){
        new InsertNotificationAsyncTask(notificationDao).execute(pojo_notification);
    }

    public LiveData<List<Pojo_Notification>> getAllNotifications(){
        return allNotifications;
    }

    /**
     * The update runs on a background thread, so a read made right after this call can still show
     * the old state until the LiveData refreshes.
     */
    public void markAllAsRead(){
        new markAllAsReadAsyncTask(notificationDao).execute();
    }

    public void clearAllNotifications(){
        new deleteAllNotificationAsyncTask(notificationDao).execute();
    }

    public void deleteNotification(Pojo_Notification pojo_notification){
        new deleteNotificationAsyncTask(notificationDao).execute(pojo_notification);
    }

    /**
     * The tasks are static nested classes, so they keep no reference to the repository; each one
     * gets the DAO through its constructor.
     */
    private static class InsertNotificationAsyncTask extends AsyncTask<Pojo_Notification,Void,Void> {

        private NotificationDao notificationDao;

        private  InsertNotificationAsyncTask(NotificationDao notificationDao){
            this.notificationDao=notificationDao;
        }

        @Override
        protected Void doInBackground(Pojo_Notification... pojo_notifications) {
            // Only the first argument is written; insert always passes exactly one.
            notificationDao.insertNotification(pojo_notifications[0]);
            return null;
        }
    }

    private static class deleteAllNotificationAsyncTask extends AsyncTask<Void,Void,Void> {

        private NotificationDao notificationDao;

        private  deleteAllNotificationAsyncTask(NotificationDao notificationDao){
            this.notificationDao=notificationDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            notificationDao.clearAllNotifications();
            return null;
        }
    }

    private static class markAllAsReadAsyncTask extends AsyncTask<Void,Void,Void> {

        private NotificationDao notificationDao;

        private  markAllAsReadAsyncTask(NotificationDao notificationDao){
            this.notificationDao=notificationDao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            notificationDao.markAllAsSeen();
            return null;
        }
    }


    private static class deleteNotificationAsyncTask extends AsyncTask<Pojo_Notification,Void,Void> {

        private NotificationDao notificationDao;

        private  deleteNotificationAsyncTask(NotificationDao notificationDao){
            this.notificationDao=notificationDao;
        }

        @Override
        protected Void doInBackground(Pojo_Notification... pojo_notifications) {
            // As with insert, only the first notification passed in is removed.
            notificationDao.deleteNotification(pojo_notifications[0]);
            return null;
        }
    }

}
