/*
 * Describes the robot's locomotor as an empty flag and a default turning speed, passed through a
 * parcel. EMPTY is the shared instance with the flag set and a speed of 0, while Builder always
 * produces a non-empty device. So only EMPTY or a parcel can yield an empty one.
 */
package com.calrorex.locomotion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The robot's locomotor (its moving base). The empty device is the answer of a robot that has
 * none.
 */
public class LocomotionDevice implements Parcelable {

    public static final Creator<LocomotionDevice> CREATOR = new Creator<LocomotionDevice>() {
        @Override
        public LocomotionDevice createFromParcel(Parcel in) {
            return new LocomotionDevice(in);
        }

        @Override
        public LocomotionDevice[] newArray(int size) {
            return new LocomotionDevice[size];
        }
    };

    /**
     * isEmpty, not the zero speed, is what tells this instance apart.
     */
    public static final LocomotionDevice EMPTY = new LocomotionDevice(true, 0);

    private final boolean mEmpty;
    private final float mDefaultTurningSpeed;

    private LocomotionDevice(boolean empty, float defaultTurningSpeed) {
        mEmpty = empty;
        mDefaultTurningSpeed = defaultTurningSpeed;
    }

    /**
     * Read order must match writeToParcel: the empty flag, then the default turning speed.
     */
    protected LocomotionDevice(Parcel in) {
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel stores.
        mEmpty = in.readByte() != 0;
        mDefaultTurningSpeed = in.readFloat();
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    public float getDefaultTurningSpeed() {
        return mDefaultTurningSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mEmpty ? 1 : 0));
        dest.writeFloat(mDefaultTurningSpeed);
    }

    @Override
    public String toString() {
        return "LocomotionDevice{" +
                "empty=" + mEmpty +
                ", defaultTurningSpeed=" + mDefaultTurningSpeed +
                '}';
    }

    public static class Builder {

        /**
         * Stays 0 when setDefaultTurningSpeed is never called.
         */
        private float mDefaultTurningSpeed;

        public Builder setDefaultTurningSpeed(float defaultTurningSpeed) {
            mDefaultTurningSpeed = defaultTurningSpeed;
            return this;
        }

        /**
         * The empty flag is fixed to false, so a built device with a speed of 0 still reports
         * isEmpty as false.
         */
        public LocomotionDevice build() {
            return new LocomotionDevice(false, mDefaultTurningSpeed);
        }

    }

}
