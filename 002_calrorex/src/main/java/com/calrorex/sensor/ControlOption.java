/*
 * Immutable Parcelable pair of a sensor id and a command. It is made through Builder, which
 * rejects null or empty values, or rebuilt from a Parcel in the order writeToParcel writes it.
 * Only the Builder path checks its input; the Parcel constructor keeps whatever strings it reads.
 */
package com.calrorex.sensor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A command for one sensor, the param of "/sensor/control". Which commands a sensor takes is up to
 * the sensor.
 */
public class ControlOption implements Parcelable {

    /**
     * Android's Parcel machinery calls this to rebuild options and arrays of options. It must stay
     * public, static and named CREATOR.
     */
    public static final Creator<ControlOption> CREATOR = new Creator<ControlOption>() {
        @Override
        public ControlOption createFromParcel(Parcel in) {
            return new ControlOption(in);
        }

        @Override
        public ControlOption[] newArray(int size) {
            return new ControlOption[size];
        }
    };

    private final String mSensorId;
    private final String mCommand;

    private ControlOption(Builder builder) {
        mSensorId = builder.mSensorId;
        mCommand = builder.mCommand;
    }

    /**
     * Reads the sensor id first and then the command. This order must match writeToParcel, or the
     * two values come back swapped.
     */
    protected ControlOption(Parcel in) {
        mSensorId = in.readString();
        mCommand = in.readString();
    }

    public String getSensorId() {
        return mSensorId;
    }

    public String getCommand() {
        return mCommand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSensorId);
        dest.writeString(mCommand);
    }

    @Override
    public String toString() {
        return "ControlOption{" +
                "sensorId='" + mSensorId + '\'' +
                ", command='" + mCommand + '\'' +
                '}';
    }

    /**
     * The only public way to make an option. Both values are checked here, so build itself never
     * throws.
     */
    public static class Builder {

        private final String mSensorId;
        private final String mCommand;

        public Builder(String sensorId, String command) {
            // TextUtils.isEmpty is true for null as well as for an empty string. Either case
            // throws IllegalArgumentException before any field is assigned.
            if (TextUtils.isEmpty(sensorId)) {
                throw new IllegalArgumentException(
                        "Illegal sensorId argument which is null or empty.");
            }
            if (TextUtils.isEmpty(command)) {
                throw new IllegalArgumentException(
                        "Illegal command argument which is null or empty.");
            }

            mSensorId = sensorId;
            mCommand = command;
        }

        public ControlOption build() {
            return new ControlOption(this);
        }

    }

}
