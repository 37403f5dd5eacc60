/*
 * Holds an event id and carries it across processes as a Parcelable. The no-argument constructor
 * is private, so code outside the class makes events only through Builder or from a parcel. The id
 * never changes afterwards, and it is null if the builder was given null.
 */
package com.calrorex.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event recorded by {@link Analytics}, named by its id.
 */
public class Event implements Parcelable {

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

    private String mId;

    private Event() {
    }

    protected Event(Parcel in) {
        mId = in.readString();
    }

    public String getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
    }

    @Override
    public String toString() {
        return "Event{" +
                "id='" + mId + '\'' +
                '}';
    }

    public static class Builder {

        private final String mId;

        public Builder(String id) {
            mId = id;
        }

        /**
         * Each build makes a new Event with the builder's id, so one builder can produce several
         * equal events.
         */
        public Event build() {
            Event event = new Event();
            event.mId = mId;

            return event;
        }

    }

}
