/*
 * Immutable Parcelable record of a sensor's id and type, made through Builder or rebuilt from a
 * Parcel that holds the id followed by the type. Builder checks neither value, so either may be
 * null, and Parcel strings carry null intact. equals is not overridden, so two devices with the
 * same id are still different keys.
 */
package com.calrorex.sensor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sensor of the robot, known by its id, and of a type such as "imu" or "touch".
 */
public class SensorDevice implements Parcelable {

    /**
     * Android's Parcel machinery calls createFromParcel to rebuild a device written by
     * writeToParcel.
     */
    public static final Creator<SensorDevice> CREATOR = new Creator<SensorDevice>() {
        @Override
        public SensorDevice createFromParcel(Parcel in) {
            return new SensorDevice(in);
        }

        @Override
        public SensorDevice[] newArray(int size) {
            return new SensorDevice[size];
        }
    };

    private final String mId;
    private final String mType;

    private SensorDevice(Builder builder) {
        mId = builder.mId;
        mType = builder.mType;
    }

    /**
     * Reads the id and then the type, the same order writeToParcel writes them. Changing one order
     * without the other swaps the fields.
     */
    protected SensorDevice(Parcel in) {
        mId = in.readString();
        mType = in.readString();
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
    }

    @Override
    public String toString() {
        return "SensorDevice{" +
                "id='" + mId + '\'' +
                ", type='" + mType + '\'' +
                '}';
    }

    public static class Builder {

        private final String mId;
        private final String mType;

        public Builder(String id, String type) {
            mId = id;
            mType = type;
        }

        public SensorDevice build() {
            return new SensorDevice(this);
        }

    }

}
