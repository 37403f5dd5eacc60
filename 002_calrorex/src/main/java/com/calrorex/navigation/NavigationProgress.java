/*
 * Progress report for a running navigation, whose only legal value is "navigating". It adds the
 * robot's current Location and the remaining distance to the progress string kept by BaseProgress.
 * Builder collects the two fields, and build sets them on the instance after BaseProgress has
 * checked the progress value.
 */
package com.calrorex.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a navigation: where the robot is now, and the distance left to the destination in
 * metres.
 */
public class NavigationProgress extends BaseProgress {

    public static final String PROGRESS_NAVIGATING = "navigating";

    public static final Parcelable.Creator<NavigationProgress> CREATOR
            = new Parcelable.Creator<NavigationProgress>() {
        @Override
        public NavigationProgress createFromParcel(Parcel in) {
            return new NavigationProgress(in);
        }

        @Override
        public NavigationProgress[] newArray(int size) {
            return new NavigationProgress[size];
        }
    };

    /**
     * Not final, because build assigns it after the constructor returns.
     */
    private Location mLocation;
    private float mRemainingDistance;

    /**
     * Read order must match writeToParcel: base fields first, then the location and the remaining
     * distance.
     */
    protected NavigationProgress(Parcel in) {
        super(in);
        mLocation = in.readParcelable(Location.class.getClassLoader());
        mRemainingDistance = in.readFloat();
    }

    /**
     * Only the progress value comes from the builder here; called directly, location stays null
     * and the distance 0, so Builder.build is the path that fills them.
     */
    public NavigationProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mLocation, flags);
        dest.writeFloat(mRemainingDistance);
    }

    public Location getLocation() {
        return mLocation;
    }

    public float getRemainingDistance() {
        return mRemainingDistance;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_NAVIGATING,
        };
    }

    @Override
    public String toString() {
        return "NavigationProgress{" +
                "progress='" + getProgress() + '\'' +
                ", location=" + mLocation +
                ", remainingDistance=" + mRemainingDistance +
                '}';
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private Location mLocation;
        /**
         * Defaults to 0 when setRemainingDistance is never called.
         */
        private float mRemainingDistance;

        public Builder(String progress) {
            super(progress);
        }

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

        public Builder setRemainingDistance(float remainingDistance) {
            mRemainingDistance = remainingDistance;
            return this;
        }

        @Override
        public NavigationProgress build() {
            // The constructor throws IllegalArgumentException for any progress other than
            // "navigating", so the fields are only set on an accepted value.
            NavigationProgress progress = new NavigationProgress(this);
            progress.mLocation = mLocation;
            progress.mRemainingDistance = mRemainingDistance;

            return progress;
        }

    }

}
