/*
 * Describes one stored notification row for Room, built once through the constructor and read back
 * only through getters, since there are no setters. Room fills the constructor by matching its
 * parameter names to the field names. A change to a field name or type therefore has to be made in
 * the constructor as well. It also changes the table's schema.
 */
package com.application.gameoftrades.Notifications;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored notification, a row of notification_table. The id comes from the message payload
 * (it is not generated), so a second message with the same id fails to insert.
 */
@Entity(tableName = "notification_table")
public class Pojo_Notification {

    /**
     * Room does not generate this key, so the value passed to the constructor is what identifies
     * the row and what two messages collide on.
     */
    @PrimaryKey
    private int id;

    private String title;

    private String message;

    private String smallIcon;

    private String largeIcon;

    // FcmServiceHandler.NOTIFICATION_TYPE_APP or NOTIFICATION_TYPE_PUSH
    private String type;

    private String subType;

    // Sent time in milliseconds since the epoch
    private Long timestamp;

    // Stored as 1 or 0; null when unknown
    @ColumnInfo(name = "is_seen")
    private Boolean seen;

    /**
     * Room matches this constructor's parameters to the fields by name, so the parameter seen
     * fills the field stored in the is_seen column.
     */
    public Pojo_Notification(int id, String title, String message, String smallIcon, String largeIcon, String type, String subType, Long timestamp, Boolean seen) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.type = type;
        this.subType = subType;
        this.timestamp = timestamp;
        this.seen = seen;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Boolean getSeen() {
        return seen;
    }
}
