/*
 * Gives UI code one object for notifications by passing each call straight to a
 * NotificationRepository built from the Application. The notification LiveData is taken from the
 * repository once in the constructor, so every observer of this view model shares one stream,
 * while writes finish in the background.
 */
package com.application.gameoftrades.Notifications;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class NotificationViewModel extends AndroidViewModel {

    private NotificationRepository repository;

    private LiveData<List<Pojo_Notification>> allNotifications;

    public NotificationViewModel(@NonNull Application application) {
        super(application);

        repository = new NotificationRepository(application);
        allNotifications = repository.getAllNotifications();
    }

    public void insert(Pojo_Notification pojo_notification){
        repository.insert(pojo_notification);
    }

    public void delete(Pojo_Notification pojo_notification){
        repository.deleteNotification(pojo_notification);
    }

    public void clearNotification(){
        repository.clearAllNotifications();
    }

    public LiveData<List<Pojo_Notification>> getAllNotifications(){
        return allNotifications;
    }

    public void markAsRead(){
        repository.markAllAsRead();
    }

}
