package com.app.aknekutan.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reminder scheduled with the alarm manager for a calendar event, kept so that it can be
 * cancelled when the event is deleted.
 */
@DatabaseTable(tableName = "LocalNotifications")
public class LocalNotification {

    @DatabaseField(generatedId = true)
    private long _id;

    @DatabaseField
    private int requestCode;

    @DatabaseField
    private int eventId;

    @DatabaseField
    private int eventType;

    public LocalNotification() {
    }

    public LocalNotification(int requestCode, Event event) {
        this.requestCode = requestCode;
        this.eventId = event.getId();
        this.eventType = event.getType();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getEventType() {
        return eventType;
    }
}
