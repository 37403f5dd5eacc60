/*
 * Progress of a body action with no fields beyond those of BaseProgress, so its Parcel form is the
 * base form alone. Instances come from the Builder or from CREATOR, and legalProgresses admits
 * only PROGRESS_PERFORMING.
 */
package com.calrorex.motion;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a body action.
 */
public class PerformingProgress extends BaseProgress {

    public static final String PROGRESS_PERFORMING = "performing";

    public static final Parcelable.Creator<PerformingProgress> CREATOR
            = new Parcelable.Creator<PerformingProgress>() {
        @Override
        public PerformingProgress createFromParcel(Parcel in) {
            return new PerformingProgress(in);
        }

        @Override
        public PerformingProgress[] newArray(int size) {
            return new PerformingProgress[size];
        }
    };

    protected PerformingProgress(Parcel in) {
        super(in);
    }

    public PerformingProgress(Builder builder) {
        super(builder);
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_PERFORMING,
        };
    }

    @Override
    public String toString() {
        return "PerformingProgress{" +
                "progress='" + getProgress() + '\'' +
                '}';
    }

    /**
     * The self-typed generic argument lets inherited setters return this Builder, so chained calls
     * still end in a build that yields a PerformingProgress.
     */
    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        public Builder(String progress) {
            super(progress);
        }

        @Override
        public PerformingProgress build() {
            return new PerformingProgress(this);
        }

    }

}
