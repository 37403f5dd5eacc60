/*
 * Parcelable reading of one sensor: its id and an array of float values. It is built through
 * Builder or rebuilt from a Parcel holding the id and then the array. Builder clones the values it
 * is given. The event keeps the builder's array by reference, and getValues returns that same
 * array, so writes through it change the event.
 */
package com.calrorex.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A reading of one sensor: its id and the values it read.
 */
public class SensorEvent implements Parcelable {

    public static final Creator<SensorEvent> CREATOR = new Creator<SensorEvent>() {
        @Override
        public SensorEvent createFromParcel(Parcel in) {
            return new SensorEvent(in);
        }

        @Override
        public SensorEvent[] newArray(int size) {
            return new SensorEvent[size];
        }
    };

    private final String mSensorId;
    private final float[] mValues;

    /**
     * The array is taken by reference. Two events built from one builder without a setValues call
     * between them share one array.
     */
    private SensorEvent(Builder builder) {
        mSensorId = builder.mSensorId;
        mValues = builder.mValues;
    }

    /**
     * Reads in write order, id then values. createFloatArray returns null if a null array was
     * written.
     */
    protected SensorEvent(Parcel in) {
        mSensorId = in.readString();
        mValues = in.createFloatArray();
    }

    public String getSensorId() {
        return mSensorId;
    }

    public float[] getValues() {
        return mValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSensorId);
        dest.writeFloatArray(mValues);
    }

    @Override
    public String toString() {
        return "SensorEvent{" +
                "sensorId='" + mSensorId + '\'' +
                ", values=" + Arrays.toString(mValues) +
                '}';
    }

    public static class Builder {

        private final String mSensorId;
        /**
         * Defaults to an empty array, so an event built without setValues has zero values rather
         * than null.
         */
        private float[] mValues = new float[0];

        public Builder(String sensorId) {
            mSensorId = sensorId;
        }

        public Builder setValues(float... values) {
            // Cloned so that later changes to the caller's array, such as one built as {1f, 2f},
            // do not reach the event. Passing a null array throws NullPointerException here.
            mValues = values.clone();
            return this;
        }

        public SensorEvent build() {
            return new SensorEvent(this);
        }

    }

}
