/*
 * Represents one timeline event, built by TimelineItemJsonDeserializer. The deserializer reads id,
 * type and the creation time, and keeps the entity object as unparsed JSON text. Each typed getter
 * parses that text on demand with a Gson that has that entity's own deserializer registered. A
 * getter returns null when the item's type is not its kind.
 */
package com.app.aknekutan.models;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import timber.log.Timber;

public class TimelineItem {

    /**
     * These are the values of type. Each typed getter parses jsonEntity only when type equals its
     * constant.
     */
    public static final String TYPE_PACK_BUY = "pack_buy";
    public static final String TYPE_COURSE_START = "course_start";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_ANALYSIS = "analysis";
    public static final String TYPE_DRUG_MISSED = "drug_missed";

    private long _id;
    private int id;
    private long dateCreated;
    private String type;
    /**
     * Raw JSON text of the entity object, parsed only by the typed getters. It is set to an empty
     * string when entity was not a JSON object.
     */
    private String jsonEntity;

    public int getId() {
        return id;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getType() {
        return type;
    }

    /**
     * Builds a new Gson on every call, so each call parses jsonEntity again and returns a new
     * object.
     */
    public TimelineItemCourseStart getCourseStartEvent() {
        if (TYPE_COURSE_START.equals(type)) {
            return new GsonBuilder()
                    .registerTypeAdapter(TimelineItemCourseStart.class, new TimelineItemCourseStart.CourseStartJsonDeserializer())
                    .create()
                    .fromJson(jsonEntity, TimelineItemCourseStart.class);
        } else return null;
    }

    public TimelineItemPhoto getTimelineItemPhoto() {
        if (TYPE_PHOTO.equals(type)) {
            return new GsonBuilder()
                    .registerTypeAdapter(TimelineItemPhoto.class, new TimelineItemPhoto.PhotoJsonDeserializer())
                    .create()
                    .fromJson(jsonEntity, TimelineItemPhoto.class);
        } else return null;
    }

    /**
     * Tells whether there is entity JSON to parse. It is false when the deserializer stored an
     * empty string because entity was not an object.
     */
    public boolean isEntityExist() {
        return jsonEntity != null && !jsonEntity.isEmpty();
    }

    public Analysis getAnalysis() {
        if (TYPE_ANALYSIS.equals(type)) {
            return new GsonBuilder()
                    .registerTypeAdapter(Analysis.class, new Analysis.AnalysisJsonDeserializer())
                    .create()
                    .fromJson(jsonEntity, Analysis.class);
        } else return null;
    }

    public static class TimelineItemJsonDeserializer implements JsonDeserializer<TimelineItem> {

        @Override
        public TimelineItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            TimelineItem item = new TimelineItem();
            // The keys id, type and date_created must be present, because JsonObject.get returns
            // null for a missing key and the following getAs call would then throw.
            item.id = o.get("id").getAsInt();
            item.type = o.get("type").getAsString();
            // date_created arrives in seconds and is stored in milliseconds. For example,
            // 1500000000 becomes 1500000000000.
            item.dateCreated = o.get("date_created").getAsLong() * 1000;
            // getAsJsonObject throws ClassCastException when entity is JSON null or not an object.
            // In that case the item is kept with an empty entity instead of failing the whole
            // parse.
            try {
                item.jsonEntity = o.getAsJsonObject("entity").toString();
            } catch (ClassCastException e) {
                Timber.e(e);
                item.jsonEntity = "";
            }
            return item;
        }
    }

}
