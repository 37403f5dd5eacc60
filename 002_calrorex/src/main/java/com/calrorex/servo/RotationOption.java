/*
 * Parcelable description of one servo rotation, built through Builder or read back from a Parcel.
 * Builder keeps the same five fields and copies them into a new option in build, so one builder
 * can make several options, and later setter calls leave built ones unchanged. The copying Builder
 * constructor starts from an existing option. Nothing checks ranges: angle, speed and duration
 * pass through as given.
 */
package com.calrorex.servo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rotation of one servo: to an absolute angle or by a relative one, at a speed or within a
 * duration. A zero speed or duration means unset.
 */
public class RotationOption implements Parcelable {

    public static final Creator<RotationOption> CREATOR = new Creator<RotationOption>() {
        @Override
        public RotationOption createFromParcel(Parcel in) {
            return new RotationOption(in);
        }

        @Override
        public RotationOption[] newArray(int size) {
            return new RotationOption[size];
        }
    };

    /**
     * Fields are not final, but only build and the Parcel constructor assign them and there are no
     * setters, so an option does not change after it is created.
     */
    private String mServoId;
    private float mAngle;
    private boolean mAngleAbsolute;
    private float mSpeed;
    private long mDuration;

    private RotationOption() {
    }

    /**
     * Read order must match writeToParcel: servo id, angle, absolute flag, speed, duration.
     */
    protected RotationOption(Parcel in) {
        mServoId = in.readString();
        mAngle = in.readFloat();
        // The flag travels as one byte, written as 1 for true and 0 for false; any nonzero byte
        // reads back as true.
        mAngleAbsolute = in.readByte() != 0;
        mSpeed = in.readFloat();
        mDuration = in.readLong();
    }

    public String getServoId() {
        return mServoId;
    }

    public float getAngle() {
        return mAngle;
    }

    public boolean isAngleAbsolute() {
        return mAngleAbsolute;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mServoId);
        dest.writeFloat(mAngle);
        // Parcel has no boolean write here, so the flag is packed into a byte that the Parcel
        // constructor reads at this same position.
        dest.writeByte((byte) (mAngleAbsolute ? 1 : 0));
        dest.writeFloat(mSpeed);
        dest.writeLong(mDuration);
    }

    @Override
    public String toString() {
        return "RotationOption{" +
                "servoId='" + mServoId + '\'' +
                ", angle=" + mAngle +
                ", angleAbsolute=" + mAngleAbsolute +
                ", speed=" + mSpeed +
                ", duration=" + mDuration +
                '}';
    }

    public static class Builder {

        private String mServoId;
        /**
         * Fields not set keep Java defaults: angle 0, relative (false), speed 0 and duration 0,
         * and zero speed and duration mean unset.
         */
        private float mAngle;
        private boolean mAngleAbsolute;
        private float mSpeed;
        private long mDuration;

        /**
         * The id is not checked; the TLV parser passes null when its map has no servo id.
         */
        public Builder(String servoId) {
            mServoId = servoId;
        }

        /**
         * Copies every field. For example, from an option with servo "s1", angle 90, absolute
         * true, speed 0 and duration 500, setDuration(1000).build() gives s1, 90, true, 0, 1000.
         */
        public Builder(RotationOption rotationOption) {
            mServoId = rotationOption.mServoId;
            mAngle = rotationOption.mAngle;
            mAngleAbsolute = rotationOption.mAngleAbsolute;
            mSpeed = rotationOption.mSpeed;
            mDuration = rotationOption.mDuration;
        }

        public Builder setAngle(float angle) {
            mAngle = angle;
            return this;
        }

        public Builder setAngleAbsolute(boolean angleAbsolute) {
            mAngleAbsolute = angleAbsolute;
            return this;
        }

        public Builder setSpeed(float speed) {
            mSpeed = speed;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public RotationOption build() {
            // Builds field by field into a fresh option, so the result holds its own values and is
            // unaffected by later calls on this builder.
            RotationOption option = new RotationOption();
            option.mServoId = mServoId;
            option.mAngle = mAngle;
            option.mAngleAbsolute = mAngleAbsolute;
            option.mSpeed = mSpeed;
            option.mDuration = mDuration;

            return option;
        }

    }

}
