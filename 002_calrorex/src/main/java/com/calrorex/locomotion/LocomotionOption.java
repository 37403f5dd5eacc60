/*
 * Immutable description of one base motion that crosses the parcel as seven primitives in a fixed
 * order. Instances come only from Builder.build or CREATOR, because the no-argument constructor is
 * private. To vary one field of an existing option, copy it with Builder(LocomotionOption), call
 * the setter and build again. LocomotionOptionList carries a series of them as one param.
 */
package com.calrorex.locomotion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One motion of the robot's base: moving along a direction and turning, by a distance and an
 * angle, at a speed or within a duration. A zero value means unset. The duration is in ms, as the
 * durations of an orchestration; a positive turning speed turns clockwise and a negative one
 * counter-clockwise (LocomotionManager.turn(boolean)).
 */
public class LocomotionOption implements Parcelable {

    public static final Creator<LocomotionOption> CREATOR = new Creator<LocomotionOption>() {
        @Override
        public LocomotionOption createFromParcel(Parcel in) {
            return new LocomotionOption(in);
        }

        @Override
        public LocomotionOption[] newArray(int size) {
            return new LocomotionOption[size];
        }
    };

    private float mMovingAngle;
    private float mMovingDistance;
    private float mMovingSpeed;
    private float mTurningAngle;
    private float mTurningSpeed;
    /**
     * Held as a long and written with writeLong, so durations beyond the int range survive the
     * parcel.
     */
    private long mDuration;
    /**
     * An int passed through unchanged, and no value of it is checked or named in this class.
     */
    private int mTurningAxis;

    /**
     * Private, so that only Builder.build can fill the fields directly after construction.
     */
    private LocomotionOption() {
    }

    /**
     * Read order must match writeToParcel: the moving angle, distance and speed, the turning angle
     * and speed, the duration, the turning axis.
     */
    protected LocomotionOption(Parcel in) {
        mMovingAngle = in.readFloat();
        mMovingDistance = in.readFloat();
        mMovingSpeed = in.readFloat();
        mTurningAngle = in.readFloat();
        mTurningSpeed = in.readFloat();
        // The duration is read as a long, and reading it as an int would shift every later field.
        mDuration = in.readLong();
        mTurningAxis = in.readInt();
    }

    public float getMovingAngle() {
        return mMovingAngle;
    }

    public float getMovingDistance() {
        return mMovingDistance;
    }

    public float getMovingSpeed() {
        return mMovingSpeed;
    }

    public float getTurningAngle() {
        return mTurningAngle;
    }

    public float getTurningSpeed() {
        return mTurningSpeed;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getTurningAxis() {
        return mTurningAxis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the parcel constructor: five floats, one long and one int.
        dest.writeFloat(mMovingAngle);
        dest.writeFloat(mMovingDistance);
        dest.writeFloat(mMovingSpeed);
        dest.writeFloat(mTurningAngle);
        dest.writeFloat(mTurningSpeed);
        dest.writeLong(mDuration);
        dest.writeInt(mTurningAxis);
    }

    @Override
    public String toString() {
        return "LocomotionOption{" +
                "movingAngle=" + mMovingAngle +
                ", movingDistance=" + mMovingDistance +
                ", movingSpeed=" + mMovingSpeed +
                ", turningAngle=" + mTurningAngle +
                ", turningSpeed=" + mTurningSpeed +
                ", duration=" + mDuration +
                ", turningAxis=" + mTurningAxis +
                '}';
    }

    public static class Builder {

        private float mMovingAngle;
        private float mMovingDistance;
        private float mMovingSpeed;
        private float mTurningAngle;
        private float mTurningSpeed;
        private long mDuration;
        private int mTurningAxis;

        public Builder() {
        }

        /**
         * Copies all seven fields, giving a builder that rebuilds the same option until a setter
         * changes one of them.
         */
        public Builder(LocomotionOption option) {
            mMovingAngle = option.mMovingAngle;
            mMovingDistance = option.mMovingDistance;
            mMovingSpeed = option.mMovingSpeed;
            mTurningAngle = option.mTurningAngle;
            mTurningSpeed = option.mTurningSpeed;
            mDuration = option.mDuration;
            mTurningAxis = option.mTurningAxis;
        }

        /**
         * No setter checks its value, so negatives, NaN and zero are all stored and parcelled as
         * given.
         */
        public Builder setMovingAngle(float movingAngle) {
            mMovingAngle = movingAngle;
            return this;
        }

        public Builder setMovingDistance(float movingDistance) {
            mMovingDistance = movingDistance;
            return this;
        }

        public Builder setMovingSpeed(float movingSpeed) {
            mMovingSpeed = movingSpeed;
            return this;
        }

        public Builder setTurningAngle(float turningAngle) {
            mTurningAngle = turningAngle;
            return this;
        }

        public Builder setTurningSpeed(float turningSpeed) {
            mTurningSpeed = turningSpeed;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setTurningAxis(int turningAxis) {
            mTurningAxis = turningAxis;
            return this;
        }

        /**
         * Each build makes a new option from the builder's current values, so one builder can
         * produce several options and later setter calls leave the earlier ones unchanged.
         */
        public LocomotionOption build() {
            LocomotionOption option = new LocomotionOption();
            option.mMovingAngle = mMovingAngle;
            option.mMovingDistance = mMovingDistance;
            option.mMovingSpeed = mMovingSpeed;
            option.mTurningAngle = mTurningAngle;
            option.mTurningSpeed = mTurningSpeed;
            option.mDuration = mDuration;
            option.mTurningAxis = mTurningAxis;

            return option;
        }

    }

}
