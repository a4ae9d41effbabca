package com.application.gameoftrades.Notifications;

import java.util.ArrayList;
import java.util.List;

//    THIS CLASS ACTS AS A WRAPPER IN WHICH WE WILL PUT THE LIST OF ALL NOTIFICATIONS
public class Pojo_Notification_Group {
    /**
     * Starts as an empty string and an empty list, so the getters return null only if a setter was
     * given null.
     */
    private String notificationDate = "";
    private ArrayList<Pojo_Notification> subNotificationsList = new ArrayList<>();

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    /**
     * Returns the backing list itself, so changes made through it alter this group.
     */
    public List<Pojo_Notification> getSubNotificationsList() {
        return subNotificationsList;
    }

    public void setSubNotificationsList(ArrayList<Pojo_Notification> subNotificationsList) {
        this.subNotificationsList = subNotificationsList;
    }
}
