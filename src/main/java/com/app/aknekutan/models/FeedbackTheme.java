/*
 * Carries a feedback theme id and title between Android components as a Parcelable.
 */
package com.app.aknekutan.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackTheme implements Parcelable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads id and then title, the same order writeToParcel writes them; the two methods must stay
     * in step.
     */
    private FeedbackTheme(Parcel in) {
        id = in.readInt();
        title = in.readString();
    }

    public FeedbackTheme() {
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

    /**
     * Lets Android rebuild themes from a Parcel and allocate typed arrays.
     */
    public static final Creator<FeedbackTheme> CREATOR = new Creator<FeedbackTheme>() {
        @Override
        public FeedbackTheme createFromParcel(Parcel in) {
            return new FeedbackTheme(in);
        }

        @Override
        public FeedbackTheme[] newArray(int size) {
            return new FeedbackTheme[size];
        }
    };
}
