/*
 * Immutable, parcelable map record holding an id and a display name. Code builds one through
 * Builder, which rejects a null or empty id and defaults the name to an empty string. CREATOR
 * rebuilds one from a Parcel, where the id is not checked again.
 */
package com.calrorex.navigation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A navigation map of the robot, known by its id, with a name to show.
 */
public class NavMap implements Parcelable {

    public static final Creator<NavMap> CREATOR = new Creator<NavMap>() {
        @Override
        public NavMap createFromParcel(Parcel in) {
            return new NavMap(in);
        }

        @Override
        public NavMap[] newArray(int size) {
            return new NavMap[size];
        }
    };

    private final String mId;
    private final String mName;

    /**
     * Copies both values from the builder; the id was already checked in the Builder constructor.
     */
    private NavMap(Builder builder) {
        mId = builder.mId;
        mName = builder.mName;
    }

    /**
     * Read order must match writeToParcel: id, name.
     */
    protected NavMap(Parcel in) {
        mId = in.readString();
        mName = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
    }

    @Override
    public String toString() {
        return "NavMap{" +
                "id='" + mId + '\'' +
                ", name='" + mName + '\'' +
                '}';
    }

    public static class Builder {

        private final String mId;
        private String mName = "";

        public Builder(String id) {
            // TextUtils.isEmpty is true for both null and "", so either one throws here.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("Illegal id argument which is empty.");
            }

            mId = id;
        }

        /**
         * Replaces the empty-string default; a null name is stored as given.
         */
        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public NavMap build() {
            return new NavMap(this);
        }

    }

}
