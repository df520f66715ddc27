package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google's push message: a data map and an optional notification block with a
 * title and a body.
 */
public final class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    /**
     * A push with the given data and a notification block (title and body may be null).
     */
    public static RemoteMessage of(Map<String, String> data, String title, String body) {
        return new RemoteMessage(data, new Notification(title, body));
    }

    /**
     * A data-only push: like the real library, getNotification() gives null.
     */
    public static RemoteMessage of(Map<String, String> data) {
        return new RemoteMessage(data, null);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
