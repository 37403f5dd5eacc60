/*
 * Holds one report interval in seconds and carries it across processes as a single int in a
 * Parcelable. The private constructor leaves Builder and CREATOR as the only ways to get an
 * instance, and nothing changes the interval after that. The value is not checked, so zero or a
 * negative interval passes through as given.
 */
package com.calrorex.analytics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How {@link Analytics} reports the events it records: every so many seconds.
 */
public class Strategy implements Parcelable {

    public static final Creator<Strategy> CREATOR = new Creator<Strategy>() {
        @Override
        public Strategy createFromParcel(Parcel in) {
            return new Strategy(in);
        }

        @Override
        public Strategy[] newArray(int size) {
            return new Strategy[size];
        }
    };

    /**
     * Stays 0 only until build or the parcel constructor sets it.
     */
    private int mReportIntervalSeconds;

    private Strategy() {
    }

    protected Strategy(Parcel in) {
        mReportIntervalSeconds = in.readInt();
    }

    public int getReportIntervalSeconds() {
        return mReportIntervalSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mReportIntervalSeconds);
    }

    @Override
    public String toString() {
        return "Strategy{" +
                "reportIntervalSeconds=" + mReportIntervalSeconds +
                '}';
    }

    public static class Builder {

        private final int mReportIntervalSeconds;

        public Builder(int reportIntervalSeconds) {
            mReportIntervalSeconds = reportIntervalSeconds;
        }

        public Strategy build() {
            Strategy strategy = new Strategy();
            strategy.mReportIntervalSeconds = mReportIntervalSeconds;

            return strategy;
        }

    }

}
