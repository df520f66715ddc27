/*
 * An id and title pair that travels in a Parcel. Only title can be read or changed in code; id has
 * no accessor and is set only by the Parcel constructor, which reads it back as writeToParcel
 * wrote it.
 */
package com.app.aknekutan.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Workplace implements Parcelable {

    private int id;
    private String title;

    public String getTitle() {
        return title;
    }

    /**
     * A Workplace made with the no-argument constructor and this setter keeps id 0, and
     * writeToParcel still writes that 0.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads id then title, the same order writeToParcel writes them.
     */
    private Workplace(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public Workplace() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Workplace> CREATOR = new Creator<Workplace>() {
        @Override
        public Workplace createFromParcel(Parcel in) {
            return new Workplace(in);
        }

        @Override
        public Workplace[] newArray(int size) {
            return new Workplace[size];
        }
    };
}
