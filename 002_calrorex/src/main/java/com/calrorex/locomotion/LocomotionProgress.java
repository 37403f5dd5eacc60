/*
 * Parcelable progress report for a locomotion series: BaseProgress carries the progress string,
 * limited to PROGRESS_LOCOMOTING, and this subclass adds which option is running and how far it
 * has moved and turned. Builder.build passes itself to BaseProgress and then copies its three
 * fields, and CREATOR rebuilds an instance from a parcel with the base fields read first.
 */
package com.calrorex.locomotion;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a locomotion, also the param of the event "event.action.locomotion.LOCOMOTION": the
 * index of the running option in its series, and how far that option has moved and turned.
 */
public class LocomotionProgress extends BaseProgress {

    public static final String PROGRESS_LOCOMOTING = "locomoting";

    public static final Parcelable.Creator<LocomotionProgress> CREATOR
            = new Parcelable.Creator<LocomotionProgress>() {
        @Override
        public LocomotionProgress createFromParcel(Parcel in) {
            return new LocomotionProgress(in);
        }

        @Override
        public LocomotionProgress[] newArray(int size) {
            return new LocomotionProgress[size];
        }
    };

    private int mOptionIndex;
    private float mMovedDistance;
    private float mTurnedAngle;

    /**
     * Read order must match writeToParcel: base fields first, then the option index, the moved
     * distance and the turned angle.
     */
    protected LocomotionProgress(Parcel in) {
        super(in);
        mOptionIndex = in.readInt();
        mMovedDistance = in.readFloat();
        mTurnedAngle = in.readFloat();
    }

    /**
     * Fills only the base fields, so the option index, moved distance and turned angle stay 0
     * unless build sets them afterwards.
     */
    public LocomotionProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calling super first keeps the base fields ahead of the int and the two floats, which is
        // the order the parcel constructor reads back.
        super.writeToParcel(dest, flags);
        dest.writeInt(mOptionIndex);
        dest.writeFloat(mMovedDistance);
        dest.writeFloat(mTurnedAngle);
    }

    public int getOptionIndex() {
        return mOptionIndex;
    }

    public float getMovedDistance() {
        return mMovedDistance;
    }

    public float getTurnedAngle() {
        return mTurnedAngle;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_LOCOMOTING,
        };
    }

    @Override
    public String toString() {
        return "LocomotionProgress{" +
                "progress='" + getProgress() + '\'' +
                ", optionIndex=" + mOptionIndex +
                ", movedDistance=" + mMovedDistance +
                ", turnedAngle=" + mTurnedAngle +
                '}';
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private int mOptionIndex;
        private float mMovedDistance;
        private float mTurnedAngle;

        /**
         * The progress string goes to the base builder, and the three subclass fields start at 0
         * until they are set.
         */
        public Builder(String progress) {
            super(progress);
        }

        public Builder setOptionIndex(int optionIndex) {
            mOptionIndex = optionIndex;
            return this;
        }

        public Builder setMovedDistance(float movedDistance) {
            mMovedDistance = movedDistance;
            return this;
        }

        public Builder setTurnedAngle(float turnedAngle) {
            mTurnedAngle = turnedAngle;
            return this;
        }

        @Override
        public LocomotionProgress build() {
            // The fields are set after construction because the constructor only hands the builder
            // to BaseProgress, which knows nothing of them.
            LocomotionProgress progress = new LocomotionProgress(this);
            progress.mOptionIndex = mOptionIndex;
            progress.mMovedDistance = mMovedDistance;
            progress.mTurnedAngle = mTurnedAngle;

            return progress;
        }

    }

}
