/*
 * Immutable light description that holds only an id, created through Builder or read back from a
 * parcel by CREATOR. The id is written as a single string, so writeToParcel and the parcel
 * constructor must stay in step if fields are added.
 */
package com.calrorex.light;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A light of the robot, known by its id.
 */
public class LightDevice implements Parcelable {

    public static final Creator<LightDevice> CREATOR = new Creator<LightDevice>() {
        @Override
        public LightDevice createFromParcel(Parcel in) {
            return new LightDevice(in);
        }

        @Override
        public LightDevice[] newArray(int size) {
            return new LightDevice[size];
        }
    };

    private final String mId;

    /**
     * Private, so outside code gets instances only from Builder.build or CREATOR.
     */
    private LightDevice(Builder builder) {
        mId = builder.mId;
    }

    protected LightDevice(Parcel in) {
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
        return "LightDevice{" +
                "id='" + mId + '\'' +
                '}';
    }

    public static class Builder {

        private final String mId;

        /**
         * The id is not checked, so a null id is kept and parcels as a null string.
         */
        public Builder(String id) {
            mId = id;
        }

        public LightDevice build() {
            return new LightDevice(this);
        }

    }

}
