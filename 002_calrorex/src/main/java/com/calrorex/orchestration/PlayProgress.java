/*
 * Progress report for playing an orchestration, holding only the progress string of BaseProgress,
 * which must be "began", "playing" or "ended". It adds no fields, so its Parcel form is the base
 * string alone, written by BaseProgress.writeToParcel.
 */
package com.calrorex.orchestration;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of playing an orchestration: its tracks are being readied ("began"), play ("playing"),
 * or the main track has ended ("ended").
 */
public class PlayProgress extends BaseProgress {

    public static final String PROGRESS_BEGAN = "began";
    public static final String PROGRESS_PLAYING = "playing";
    public static final String PROGRESS_ENDED = "ended";

    public static final Parcelable.Creator<PlayProgress> CREATOR
            = new Parcelable.Creator<PlayProgress>() {
        @Override
        public PlayProgress createFromParcel(Parcel in) {
            return new PlayProgress(in);
        }

        @Override
        public PlayProgress[] newArray(int size) {
            return new PlayProgress[size];
        }
    };

    protected PlayProgress(Parcel in) {
        super(in);
    }

    public PlayProgress(Builder builder) {
        super(builder);
    }

    @Override
    protected String[] legalProgresses() {
        // Called from the BaseProgress constructor before this object is set up, so the array is
        // built from constants only.
        return new String[]{
                PROGRESS_BEGAN,
                PROGRESS_PLAYING,
                PROGRESS_ENDED,
        };
    }

    @Override
    public String toString() {
        return "PlayProgress{" +
                "progress='" + getProgress() + '\'' +
                '}';
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        public Builder(String progress) {
            super(progress);
        }

        @Override
        public PlayProgress build() {
            // Throws IllegalArgumentException for any other progress; for example, "paused" gives
            // "Illegal progress paused for PlayProgress".
            return new PlayProgress(this);
        }

    }

}
