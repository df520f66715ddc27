/*
 * An id and title pair that Profile carries. It has no setters, so its fields are filled only by
 * Gson through the public no-argument constructor or from a Parcel through CREATOR.
 */
package com.app.aknekutan.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Severity implements Parcelable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads id then title, the same order writeToParcel writes them.
     */
    private Severity(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public Severity() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the Parcel is a file descriptor.
        return 0;
    }

    public static final Creator<Severity> CREATOR = new Creator<Severity>() {
        @Override
        public Severity createFromParcel(Parcel in) {
            return new Severity(in);
        }

        @Override
        public Severity[] newArray(int size) {
            return new Severity[size];
        }
    };
}
