/*
 * Extends BaseProgress with an int percent, set by the Builder and appended to the Parcel after
 * the base fields. The constructor taking a Builder passes it only to the base class, so build
 * assigns the percent to the new object afterwards. CREATOR reads the base fields and then the
 * percent, and legalProgresses admits only PROGRESS_LOCATING.
 */
package com.calrorex.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a self-locating: how much of the robot's surroundings has been matched to the
 * current map, in percent.
 */
public class LocatingProgress extends BaseProgress {

    public static final String PROGRESS_LOCATING = "locating";

    public static final Parcelable.Creator<LocatingProgress> CREATOR
            = new Parcelable.Creator<LocatingProgress>() {
        @Override
        public LocatingProgress createFromParcel(Parcel in) {
            return new LocatingProgress(in);
        }

        @Override
        public LocatingProgress[] newArray(int size) {
            return new LocatingProgress[size];
        }
    };

    /**
     * Not final because build sets it after construction; it stays 0 when setPercent is never
     * called.
     */
    private int mPercent;

    /**
     * Read order must match writeToParcel: base fields first, then the percent.
     */
    protected LocatingProgress(Parcel in) {
        super(in);
        mPercent = in.readInt();
    }

    public LocatingProgress(Builder builder) {
        // Leaves mPercent at 0; only build copies the Builder's percent.
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first, since the Parcel constructor calls super(in)
        // before reading the percent.
        super.writeToParcel(dest, flags);
        dest.writeInt(mPercent);
    }

    public int getPercent() {
        return mPercent;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_LOCATING,
        };
    }

    @Override
    public String toString() {
        return "LocatingProgress{" +
                "progress='" + getProgress() + '\'' +
                ", percent=" + mPercent +
                '}';
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private int mPercent;

        public Builder(String progress) {
            super(progress);
        }

        /**
         * No range check is made, so values outside 0 to 100 are carried as given.
         */
        public Builder setPercent(int percent) {
            mPercent = percent;
            return this;
        }

        @Override
        public LocatingProgress build() {
            LocatingProgress progress = new LocatingProgress(this);
            // Needed because the constructor does not read the Builder's percent. For example,
            // setPercent(40).build() gives getPercent() == 40, while new LocatingProgress(builder)
            // alone gives 0.
            progress.mPercent = mPercent;

            return progress;
        }

    }

}
