/*
 * Photos come from the server as JSON through PhotoJsonDeserializer, which turns its second
 * timestamps into milliseconds, are kept in the Photos table, and travel in a Parcel through
 * CREATOR. The Parcel constructor and writeToParcel carry every field, the local _id included, so
 * a photo rebuilt from a Parcel still points at its row.
 */
package com.app.aknekutan.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.aknekutan.utils.JsonUtil;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;

/**
 * A gallery photo, stored locally through ORMLite and passed as a Parcelable; _id is the local
 * generated row key, while id holds the JSON "id". Both dates are in milliseconds, date is 0 when
 * the photo has none.
 */
@DatabaseTable(tableName = "Photos")
public class Photo implements Parcelable {

    @DatabaseField(generatedId = true)
    private long _id;

    @DatabaseField
    private int id;

    @DatabaseField
    private String description;

    @DatabaseField
    private long date;

    @DatabaseField
    @SerializedName("date_created")
    private long dateCreated;

    @DatabaseField
    private String imageUrl;

    /**
     * ORMLite needs this no-argument constructor to create rows before it sets their fields, and
     * Gson uses it when one is present.
     */
    public Photo() {
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public long getDate() {
        return date;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Reads must stay in the same order and types as writeToParcel.
     */
    private Photo(Parcel in) {
        _id = in.readLong();
        id = in.readInt();
        description = in.readString();
        date = in.readLong();
        dateCreated = in.readLong();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeLong(date);
        dest.writeLong(dateCreated);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel machinery finds this static field by the name CREATOR to rebuild photos;
     * newArray gives it typed arrays.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public static class PhotoJsonDeserializer implements JsonDeserializer<Photo> {

        @Override
        public Photo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            Photo photo = new Photo();
            photo.id = o.get("id").getAsInt();
            // Both dates come in seconds and are kept in milliseconds.
            photo.dateCreated = o.get("date_created").getAsLong() * 1000;
            photo.description = o.get("description").getAsString();
            // Only date goes through JsonUtil.getLong. The product is a long, so 1500000000
            // seconds gives 1500000000000 milliseconds without int overflow.
            photo.date = JsonUtil.getLong(o, "date") * 1000;
            photo.imageUrl = o.get("imageUrl").getAsString();
            return photo;
        }
    }
}
