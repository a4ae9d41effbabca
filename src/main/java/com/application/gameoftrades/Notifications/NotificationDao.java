/*
 * Declares the operations on stored notifications; NotificationDao_Impl carries each one out as
 * SQL on notification_table.
 */
package com.application.gameoftrades.Notifications;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface NotificationDao {
    void insertNotification(Pojo_Notification notification);

    void deleteNotification(Pojo_Notification notification);

    void clearAllNotifications();

    void markAllAsSeen();

    LiveData<List<Pojo_Notification>> getAllNotifications();
}
