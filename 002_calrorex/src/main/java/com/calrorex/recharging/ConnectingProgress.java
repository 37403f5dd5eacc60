/*
 * A progress report of a station connect that adds a percent to the fields BaseProgress keeps. The
 * Builder passes the progress name to the base builder and collects the percent. build sets the
 * percent on the new object after construction. In a Parcel, the base fields come first and the
 * percent follows.
 */
package com.calrorex.recharging;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a connect to the charging station: how much of it is done.
 */
public class ConnectingProgress extends BaseProgress {

    public static final String PROGRESS_CONNECTING = "connecting";

    public static final Parcelable.Creator<ConnectingProgress> CREATOR
            = new Parcelable.Creator<ConnectingProgress>() {
        @Override
        public ConnectingProgress createFromParcel(Parcel in) {
            return new ConnectingProgress(in);
        }

        @Override
        public ConnectingProgress[] newArray(int size) {
            return new ConnectingProgress[size];
        }
    };

    /**
     * Not final because build assigns it after the constructor runs. It stays 0 when setPercent is
     * never called or when the public constructor is used directly.
     */
    private int percent;

    /**
     * Read order must match writeToParcel: base fields first, then percent.
     */
    protected ConnectingProgress(Parcel in) {
        super(in);
        percent = in.readInt();
    }

    public ConnectingProgress(Builder builder) {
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
        // Only "connecting" is listed as a progress name of this type.
        return new String[]{
                PROGRESS_CONNECTING,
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
        public ConnectingProgress build() {
            ConnectingProgress progress = new ConnectingProgress(this);
            // Set here because the constructor that takes the builder fills only the base fields.
            progress.percent = percent;

            return progress;
        }

    }

}
