/*
 * Turns a push message's type and fields into an Intent. The type picks the Intent action through
 * a fixed table in getActionFromType. The type, title, text, course id, course position and event
 * date are then added as string extras under fixed package-prefixed keys.
 */
package com.app.aknekutan.utils;

import android.content.Intent;

import androidx.annotation.Nullable;

public class PushUtils {

    public static final String TYPE = "customProperty";
    public static final String TITLE = "title";
    public static final String MESSAGE = "text";
    public static final String COURSE_ID = "course_id";
    public static final String COURSE_POS = "pos";
    public static final String EVENT_DATE = "event_time";


    /**
     * The action stays null for an unrecognized type, but the extras are still set, so a receiver
     * can still read the raw type. A null type throws NullPointerException from the String switch.
     */
    public static Intent createActionIntent(String type, String title, String text, String courseId, String coursePos, String eventDate) {
        String action = getActionFromType(type);
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("com.app.aknekutan.GCM_MESSAGE_TYPE", type);
        intent.putExtra("com.app.aknekutan.TITLE", title);
        intent.putExtra("com.app.aknekutan.TEXT", text);
        intent.putExtra("com.app.aknekutan.COURSE_ID", courseId);
        intent.putExtra("com.app.aknekutan.COURSE_POS", coursePos);
        intent.putExtra("com.app.aknekutan.EVENT_DATE", eventDate);
        return intent;
    }

    @Nullable
    private static String getActionFromType(String type) {
        String action = null;
        // A String switch compares with equals, so matching is exact and case-sensitive: "Tip"
        // matches nothing and gives a null action.
        switch (type) {
            case "pill_notify":
                action = "com.app.aknekutan.PILL_NOTIFY";
                break;
            case "pack_buy":
                action = "com.app.aknekutan.PURCHASE";
                break;
            case "pack":
                action = "com.app.aknekutan.ACCEPT_PURCHASE";
                break;
            case "lab_test":
                action = "com.app.aknekutan.ANALYSIS";
                break;
            case "doctor_visit":
                action = "com.app.aknekutan.DOCTOR_VISIT";
                break;
            case "holyday":
                action = "com.app.aknekutan.HOLIDAY";
                break;
            case "tip":
                action = "com.app.aknekutan.TIP";
                break;
            case "messages":
                action = "com.app.aknekutan.CHAT_MESSAGE";
                break;
            case "approve":
                action = "com.app.aknekutan.ACCEPT_BY_DOCTOR";
                break;
        }
        return action;
    }
}
