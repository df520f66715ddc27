/*
 * Holds the details of a course-start timeline entity. TimelineItem.getCourseStartEvent parses it
 * through CourseStartJsonDeserializer. The deserializer maps JSON keys to fields: accumulated to
 * savedDosage, count_8mg and count_16mg to the pill counts. It converts the two timestamps from
 * seconds to milliseconds and leaves a field at 0 when its value is JSON null.
 */
package com.app.aknekutan.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class TimelineItemCourseStart {

    private int id;
    private long dateCreated;
    private long dateStartManual;
    private int savedDosage;
    private int pillsCount8Mg;
    private int pillsCount16Mg;

    public int getId() {
        return id;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateStartManual() {
        return dateStartManual;
    }

    public int getSavedDosage() {
        return savedDosage;
    }

    public int getPillsCount8Mg() {
        return pillsCount8Mg;
    }

    public int getPillsCount16Mg() {
        return pillsCount16Mg;
    }

    /**
     * Every key read below must exist in the object. JsonObject.get returns null for a missing
     * key, and calling isJsonNull on that would throw, so only an explicit JSON null is tolerated.
     */
    public static class CourseStartJsonDeserializer implements JsonDeserializer<TimelineItemCourseStart> {

        @Override
        public TimelineItemCourseStart deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            JsonObject o = json.getAsJsonObject();
            TimelineItemCourseStart courseStart = new TimelineItemCourseStart();
            // A JSON null skips the assignment, so the field keeps its default of 0.
            if (!o.get("id").isJsonNull()) {
                courseStart.id = o.get("id").getAsInt();
            }
            if (!o.get("date_created").isJsonNull()) {
                // Seconds are converted to milliseconds, for example 1600000000 becomes
                // 1600000000000. date_start_manual below is converted the same way.
                courseStart.dateCreated = o.get("date_created").getAsLong() * 1000;
            }
            if (!o.get("date_start_manual").isJsonNull()) {
                courseStart.dateStartManual = o.get("date_start_manual").getAsLong() * 1000;
            }
            if (!o.get("accumulated").isJsonNull()) {
                // The JSON key accumulated is stored as savedDosage.
                courseStart.savedDosage = o.get("accumulated").getAsInt();
            }
            if (!o.get("count_8mg").isJsonNull()) {
                courseStart.pillsCount8Mg = o.get("count_8mg").getAsInt();
            }
            if (!o.get("count_16mg").isJsonNull()) {
                courseStart.pillsCount16Mg = o.get("count_16mg").getAsInt();
            }
            return courseStart;
        }
    }
}
