/*
 * Carries the state of a running light effect through the parcel: BaseProgress holds the progress
 * string, and this subclass adds the light id and loop number. Builder.build passes the builder up
 * to BaseProgress and then copies its own two fields; CREATOR rebuilds an instance from a parcel
 * instead. The only legal progress value is PROGRESS_DISPLAYING.
 */
package com.calrorex.light;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a displayed effect: the light it runs on and the loop it has begun, from 1.
 */
public class DisplayProgress extends BaseProgress {

    public static final String PROGRESS_DISPLAYING = "displaying";

    public static final Parcelable.Creator<DisplayProgress> CREATOR
            = new Parcelable.Creator<DisplayProgress>() {
        @Override
        public DisplayProgress createFromParcel(Parcel in) {
            return new DisplayProgress(in);
        }

        @Override
        public DisplayProgress[] newArray(int size) {
            return new DisplayProgress[size];
        }
    };

    private String mLightId;
    private int mLoop;

    /**
     * Read order must match writeToParcel: base fields first, then light id, then loop.
     */
    protected DisplayProgress(Parcel in) {
        super(in);
        mLightId = in.readString();
        mLoop = in.readInt();
    }

    /**
     * Sets only the base fields, so the light id stays null and the loop stays 0 unless build
     * fills them in afterwards.
     */
    public DisplayProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first, which the parcel constructor relies on when it
        // calls super(in) before reading its own two.
        super.writeToParcel(dest, flags);
        dest.writeString(mLightId);
        dest.writeInt(mLoop);
    }

    public String getLightId() {
        return mLightId;
    }

    public int getLoop() {
        return mLoop;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_DISPLAYING,
        };
    }

    @Override
    public String toString() {
        return "DisplayProgress{" +
                "progress='" + getProgress() + '\'' +
                ", lightId='" + mLightId + '\'' +
                ", loop=" + mLoop +
                '}';
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private String mLightId;
        private int mLoop;

        /**
         * The progress string goes to the base builder, and legalProgresses admits only
         * PROGRESS_DISPLAYING.
         */
        public Builder(String progress) {
            super(progress);
        }

        public Builder setLightId(String lightId) {
            mLightId = lightId;
            return this;
        }

        public Builder setLoop(int loop) {
            mLoop = loop;
            return this;
        }

        @Override
        public DisplayProgress build() {
            DisplayProgress progress = new DisplayProgress(this);
            progress.mLightId = mLightId;
            progress.mLoop = mLoop;

            return progress;
        }

    }

}
