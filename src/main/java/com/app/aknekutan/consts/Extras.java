/*
 * Defines string key constants, each prefixed with the app package so they stay distinct from keys
 * under other prefixes; the private constructor keeps the class from being instantiated.
 */
package com.app.aknekutan.consts;

public class Extras {
    public static final String SOURCE_DATE = "com.app.aknekutan.SOURCE_DATE";
    public static final String TITLE = "com.app.aknekutan.TITLE";
    public static final String TEXT = "com.app.aknekutan.TEXT";
    public static final String COURSE_ID = "com.app.aknekutan.COURSE_ID";
    public static final String COURSE_POS = "com.app.aknekutan.COURSE_POS";
    public static final String EVENT_DATE = "com.app.aknekutan.EVENT_DATE";
    public static final String GCM_MESSAGE_TYPE = "com.app.aknekutan.GCM_MESSAGE_TYPE";


    private Extras() {
    }
}
