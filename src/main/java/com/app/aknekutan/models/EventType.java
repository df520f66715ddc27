/*
 * Holds fixed integer ids for four event kinds, alongside a plain id and title pair that has
 * getters but no setters.
 */
package com.app.aknekutan.models;

public class EventType {
    public final static int VISIT = 1;
    public final static int PURCHASE = 2;
    public final static int ANALYSIS = 3;
    public final static int HOLIDAY = 4;

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
