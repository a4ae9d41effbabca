/*
 * Builds one Room database named notification_database on first use and keeps it for the whole
 * process, giving access to its NotificationDao. The builder takes the application context of
 * whatever context is passed in. When the schema version changes without a migration, it drops and
 * recreates the tables, so stored notifications are lost. It also registers a creation callback
 * that only calls its parent.
 */
package com.application.gameoftrades.Notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class NotificationDatabase extends RoomDatabase {

    public static final String NOTIFICATION_DB = "notification_database";
    public static final String TAG = "NotificationDatabase";

    // Returned Singleton Instance
    private static NotificationDatabase instance;

    // Dao Interface to Define Dao Object
    public abstract NotificationDao notificationDao();

    // Get and return single instance of database
    public static synchronized NotificationDatabase getInstance(Context context) {

        // Because the method is synchronized, concurrent first calls still build a single
        // instance. roomCallback, as a static field, is already set before any call can reach this
        // line.
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), NotificationDatabase.class, NOTIFICATION_DB)
                    .fallbackToDestructiveMigration()
                    .addCallback(roomCallback)
                    .build();
        }

        return instance;
    }

    private static RoomDatabase.Callback roomCallback = new RoomDatabase.Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);
        }
    };
}
