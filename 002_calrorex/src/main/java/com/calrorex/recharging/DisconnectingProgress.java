/*
 * A progress report of a station disconnect that adds a percent to the fields BaseProgress keeps.
 * The Builder hands the progress name to the base builder and keeps the percent until build. In a
 * Parcel, the base writes its fields first and the percent follows as one int.
 */
package com.calrorex.recharging;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a disconnect from the charging station: how much of it is done.
 */
public class DisconnectingProgress extends BaseProgress {

    public static final String PROGRESS_DISCONNECTING = "disconnecting";

    public static final Parcelable.Creator<DisconnectingProgress> CREATOR
            = new Parcelable.Creator<DisconnectingProgress>() {
        @Override
        public DisconnectingProgress createFromParcel(Parcel in) {
            return new DisconnectingProgress(in);
        }

        @Override
        public DisconnectingProgress[] newArray(int size) {
            return new DisconnectingProgress[size];
        }
    };

    /**
     * Not final because build assigns it after construction. A progress made with the public
     * constructor alone, or built without setPercent, reports 0.
     */
    private int percent;

    /**
     * Read order must match writeToParcel: base fields first, then percent.
     */
    protected DisconnectingProgress(Parcel in) {
        super(in);
        percent = in.readInt();
    }

    public DisconnectingProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(percent);
    }

    /**
     * @return how much is done, 0 to 100
     */
    public int getPercent() {
        return percent;
    }

    @Override
    protected String[] legalProgresses() {
        // Only "disconnecting" is listed as a progress name of this type.
        return new String[]{
                PROGRESS_DISCONNECTING,
        };
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private int percent;

        public Builder(String progress) {
            super(progress);
        }

        public Builder setPercent(int percent) {
            this.percent = percent;
            return this;
        }

        @Override
        public DisconnectingProgress build() {
            DisconnectingProgress progress = new DisconnectingProgress(this);
            // The constructor that takes the builder sets only the base fields, so the percent is
            // copied over here.
            progress.percent = percent;

            return progress;
        }

    }

}
