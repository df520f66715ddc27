/*
 * Holds a photo timeline entity, parsed by TimelineItem.getTimelineItemPhoto through
 * PhotoJsonDeserializer. The deserializer reads id, description and imageUrl directly and converts
 * both timestamps from seconds to milliseconds.
 */
package com.app.aknekutan.models;

import com.app.aknekutan.utils.JsonUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class TimelineItemPhoto {

    private int id;
    /**
     * This annotation only affects Gson's reflective parsing. PhotoJsonDeserializer reads the
     * date_created key itself.
     */
    @SerializedName("date_created")
    private long dateCreated;
    private String description;
    private String imageUrl;
    private long date;

    public int getId() {
        return id;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getDate() {
        return date;
    }

    public static class PhotoJsonDeserializer implements JsonDeserializer<TimelineItemPhoto> {

        @Override
        public TimelineItemPhoto deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            JsonObject o = json.getAsJsonObject();
            TimelineItemPhoto photo = new TimelineItemPhoto();
            // id, date_created, description and imageUrl must be present and non-null. getAsInt
            // and getAsString throw on a JSON null, and a missing key makes get return null. Only
            // date is read through JsonUtil.getLong.
            photo.id = o.get("id").getAsInt();
            photo.dateCreated = o.get("date_created").getAsLong() * 1000;
            photo.description = o.get("description").getAsString();
            // The date is converted from seconds to milliseconds in the same way as date_created.
            photo.date = JsonUtil.getLong(o, "date") * 1000;
            photo.imageUrl = o.get("imageUrl").getAsString();
            return photo;
        }
    }
}
