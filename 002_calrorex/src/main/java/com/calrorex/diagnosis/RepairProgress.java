/*
 * A progress report of how far a repair has got, written after the BaseProgress fields when
 * parcelled; "repairing" is its only legal progress. Builder collects the percent, and build()
 * copies it into the instance the constructor makes.
 */
package com.calrorex.diagnosis;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a repair: how much of it is done.
 */
public class RepairProgress extends BaseProgress {

    public static final String PROGRESS_REPAIRING = "repairing";

    public static final Parcelable.Creator<RepairProgress> CREATOR
            = new Parcelable.Creator<RepairProgress>() {
        @Override
        public RepairProgress createFromParcel(Parcel in) {
            return new RepairProgress(in);
        }

        @Override
        public RepairProgress[] newArray(int size) {
            return new RepairProgress[size];
        }
    };

    /**
     * Not final, because build() fills it in after the constructor runs; through the public
     * constructor alone it stays 0.
     */
    private int percent;

    /**
     * Read order must match writeToParcel: base fields first, then percent.
     */
    protected RepairProgress(Parcel in) {
        super(in);
        percent = in.readInt();
    }

    public RepairProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(percent);
    }

    /**
     * @return how much of the repair is done, 0 to 100
     */
    public int getPercent() {
        return percent;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_REPAIRING,
        };
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        /**
         * Starts at 0 until setPercent is called.
         */
        private int percent;

        public Builder(String progress) {
            super(progress);
        }

        /**
         * Stores the value as given; for example, setPercent(40) followed by build() yields
         * getPercent() of 40.
         */
        public Builder setPercent(int percent) {
            this.percent = percent;
            return this;
        }

        @Override
        public RepairProgress build() {
            RepairProgress progress = new RepairProgress(this);
            progress.percent = percent;

            return progress;
        }

    }

}
