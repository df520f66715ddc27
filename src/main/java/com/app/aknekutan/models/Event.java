/*
 * Represents a calendar event that ORMLite stores, Android passes as a Parcelable and the
 * deserializer parses from server JSON, plus a comparator that orders events by date. The
 * deserializer scales the date from seconds to milliseconds and falls back to 0 or null on bad
 * fields. The parcel methods carry the local key as well as the server fields.
 */
package com.app.aknekutan.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.Comparator;

import org.joda.time.DateTime;

import timber.log.Timber;

@DatabaseTable(tableName = "Events")
public class Event implements Parcelable {

    public static final String ID = "id";

    @DatabaseField(generatedId = true)
    private long _id;

    @DatabaseField
    private int id;

    /**
     * SerializedName maps the JSON key type_id here for plain Gson parsing; the custom
     * deserializer reads type_id itself.
     */
    @SerializedName("type_id")
    @DatabaseField
    private int type;

    @DatabaseField
    private long date;

    /**
     * Not a DatabaseField, so it is not persisted; a row loaded from the database has a null title
     * until it is set.
     */
    private String title;

    /**
     * Reads in the same order writeToParcel writes, including the generated _id, so a parceled
     * copy keeps its database key.
     */
    private Event(Parcel in) {
        _id = in.readLong();
        id = in.readInt();
        type = in.readInt();
        date = in.readLong();
        title = in.readString();
    }

    public Event() {
    }

    public long get_Id() {
        return _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeLong(date);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public static class EventJsonDeserializer implements JsonDeserializer<Event>{
        @Override
        public Event deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            Event event = new Event();
            event.setId(getInt(jsonObject, "id"));
            event.setType(getInt(jsonObject, "type_id"));
            // Converts seconds to milliseconds; a missing date gives 0 from getLong, and so 0
            // here.
            event.setDate(getLong(jsonObject, "date") * 1000L);
            event.setTitle(getString(jsonObject, "title"));

            return event;
        }
        
        private int getInt(JsonObject obj, String name){
            try {
                return obj.get(name).getAsInt();
            } catch (Exception e) {
                Timber.e(e);
                return 0;
            }
        }
        private long getLong(JsonObject obj, String name){
            try {
                return obj.get(name).getAsLong();
            } catch (Exception e) {
                Timber.e(e);
                return 0L;
            }
        }
        /**
         * Returns null on failure, where Doctor's helper returns an empty string, so callers of
         * getTitle must allow null.
         */
        private String getString(JsonObject obj, String name){
            try {
                return obj.get(name).getAsString();
            }catch (Exception e){
                Timber.e(e);
                return null;
            }
        }
    }

    /**
     * Orders events by ascending date. Wrapping each date in a Joda DateTime compares the same
     * millisecond values, so events with equal dates compare as 0.
     */
    public static class EventComparator implements Comparator<Event>{

        @Override
        public int compare(Event o1, Event o2) {
            return new DateTime(o1.getDate()).compareTo(new DateTime(o2.getDate()));
        }
    }
}
