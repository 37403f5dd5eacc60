/*
 * A progress report that carries the id of the part under diagnosis on top of what BaseProgress
 * holds; "diagnosing" is its only legal progress. Instances come from Builder or from a parcel,
 * where this class appends its one field after the base fields.
 */
package com.calrorex.diagnosis;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a diagnosis: the part being diagnosed.
 */
public class DiagnosisProgress extends BaseProgress {

    public static final String PROGRESS_DIAGNOSING = "diagnosing";

    public static final Parcelable.Creator<DiagnosisProgress> CREATOR
            = new Parcelable.Creator<DiagnosisProgress>() {
        @Override
        public DiagnosisProgress createFromParcel(Parcel in) {
            return new DiagnosisProgress(in);
        }

        @Override
        public DiagnosisProgress[] newArray(int size) {
            return new DiagnosisProgress[size];
        }
    };

    /**
     * Not final, because the constructor only hands the builder to BaseProgress and build() sets
     * this field afterwards.
     */
    private String partId;

    /**
     * Read order must match writeToParcel: base fields first, then partId.
     */
    protected DiagnosisProgress(Parcel in) {
        super(in);
        partId = in.readString();
    }

    public DiagnosisProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(partId);
    }

    public String getPartId() {
        return partId;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_DIAGNOSING,
        };
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private String partId;

        public Builder(String progress) {
            super(progress);
        }

        /**
         * Any string, null included, is stored as given.
         */
        public Builder setPartId(String partId) {
            this.partId = partId;
            return this;
        }

        @Override
        public DiagnosisProgress build() {
            DiagnosisProgress progress = new DiagnosisProgress(this);
            // Copied after construction, so a progress made directly through the public
            // constructor leaves partId null.
            progress.partId = partId;

            return progress;
        }

    }

}
