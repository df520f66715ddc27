/*
 * Wraps Firebase Analytics so the rest of the app records user actions through named methods. The
 * constructor gets the FirebaseAnalytics instance for the given context. Each public method logs
 * one fixed event name with a null parameter bundle, so events carry no extra data.
 */
package com.app.aknekutan.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsManager {

    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * Firebase reports group events by these exact strings, so renaming one starts a separate
     * event series.
     */
    private static final String EVENT_START_COURSE = "start_course_event";
    private static final String EVENT_START_COURSE_NEXT = "start_course_next_event";
    private static final String EVENT_STOP_COURSE = "stop_course_event";
    private static final String EVENT_START_QUESTIONING = "start_questioning_event";
    private static final String EVENT_SEND_QUESTIONING = "send_questioning_event";
    private static final String EVENT_SEND_PHOTO = "send_photo_event";
    private static final String EVENT_CHANGE_PHOTO = "change_photo_event";
    private static final String EVENT_SEND_MESSAGE_TO_DOCTOR = "send_message_to_doctor_event";
    private static final String EVENT_REQUEST_DOCTOR = "request_doctor_event";

    /**
     * FirebaseAnalytics.getInstance returns a shared instance, so creating several managers does
     * not create several trackers.
     */
    public AnalyticsManager(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void startCourse() {
        firebaseAnalytics.logEvent(EVENT_START_COURSE, null);
    }

    public void startCourseNext() {
        firebaseAnalytics.logEvent(EVENT_START_COURSE_NEXT, null);
    }

    public void stopCourse() {
        firebaseAnalytics.logEvent(EVENT_STOP_COURSE, null);
    }

    public void startQuestioning() {
        firebaseAnalytics.logEvent(EVENT_START_QUESTIONING, null);
    }

    public void sendQuestioning() {
        firebaseAnalytics.logEvent(EVENT_SEND_QUESTIONING, null);
    }

    public void sendPhoto() {
        firebaseAnalytics.logEvent(EVENT_SEND_PHOTO, null);
    }

    public void changePhoto() {
        firebaseAnalytics.logEvent(EVENT_CHANGE_PHOTO, null);
    }

    public void sendMessageToDoctor() {
        firebaseAnalytics.logEvent(EVENT_SEND_MESSAGE_TO_DOCTOR, null);
    }

    public void requestDoctor() {
        firebaseAnalytics.logEvent(EVENT_REQUEST_DOCTOR, null);
    }
}
