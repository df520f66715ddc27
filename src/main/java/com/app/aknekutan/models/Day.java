package com.app.aknekutan.models;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A calendar day and the events on it. Two days are equal when they fall on the same date.
 */
public class Day {

    private final DateTime dateTime;
    private List<Event> events = new ArrayList<>();

    public Day(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Day && ((Day) o).dateTime.toLocalDate().equals(dateTime.toLocalDate());
    }

    @Override
    public int hashCode() {
        return dateTime.toLocalDate().hashCode();
    }
}
