/*
 * Carries a city's id and title and lets it cross Android parcels, writing and reading the two
 * fields in the same order; toString gives only the title.
 */
package com.app.aknekutan.models;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title, which is what a new doctor's city is sent as.
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * Reads id and then title, the order writeToParcel writes them; changing one order without the
     * other would mix the fields up.
     */
    private City(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public City() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // 0 flags no special contents such as file descriptors.
        return 0;
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
