/*
 * One progress step of an upgrade, as a Parcelable built on BaseProgress. BaseProgress keeps the
 * progress name that getProgress returns, and this class lists its one allowed name in
 * legalProgresses. Builder sets that name through the generic base builder and adds a firmware
 * name and a percent, which build copies onto the new object after the base constructor runs.
 * Parceling writes the base fields first, then the two extra ones.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of an upgrade: the firmware being installed, and how much of its package is
 * installed, in percent.
 */
public class UpgradeProgress extends BaseProgress {

    /**
     * The only name that legalProgresses returns, so new Builder(PROGRESS_UPGRADING) is the name a
     * builder is meant to start with.
     */
    public static final String PROGRESS_UPGRADING = "upgrading";

    public static final Parcelable.Creator<UpgradeProgress> CREATOR
            = new Parcelable.Creator<UpgradeProgress>() {
        @Override
        public UpgradeProgress createFromParcel(Parcel in) {
            return new UpgradeProgress(in);
        }

        @Override
        public UpgradeProgress[] newArray(int size) {
            return new UpgradeProgress[size];
        }
    };

    /**
     * Not final, because Builder.build sets them after construction while the Parcel constructor
     * sets them directly.
     */
    private String mFirmwareName;
    private int mPercent;

    /**
     * Read order must match writeToParcel: base fields first, then the firmware name and the
     * percent.
     */
    protected UpgradeProgress(Parcel in) {
        // super(in) must run first to read the base fields; otherwise the name and percent would
        // be read from the wrong place.
        super(in);
        mFirmwareName = in.readString();
        mPercent = in.readInt();
    }

    /**
     * Leaves the firmware name null and the percent 0; only Builder.build fills them, so calling
     * this directly with a builder drops both.
     */
    public UpgradeProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, matching the order that the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeString(mFirmwareName);
        dest.writeInt(mPercent);
    }

    public String getFirmwareName() {
        return mFirmwareName;
    }

    /**
     * Stored as given with no range check; setPercent(40) reads back as 40.
     */
    public int getPercent() {
        return mPercent;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_UPGRADING,
        };
    }

    @Override
    public String toString() {
        return "UpgradeProgress{" +
                "progress='" + getProgress() + '\'' +
                ", firmwareName='" + mFirmwareName + '\'' +
                ", percent=" + mPercent +
                '}';
    }

    /**
     * The self-type parameter lets methods inherited from GenericBuilder return this Builder, so
     * calls can be chained.
     */
    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private String mFirmwareName;
        private int mPercent;

        public Builder(String progress) {
            super(progress);
        }

        public Builder setFirmwareName(String firmwareName) {
            mFirmwareName = firmwareName;
            return this;
        }

        public Builder setPercent(int percent) {
            mPercent = percent;
            return this;
        }

        @Override
        public UpgradeProgress build() {
            // The constructor passes only the base state on, so the two fields are set here before
            // the object is returned.
            UpgradeProgress progress = new UpgradeProgress(this);
            progress.mFirmwareName = mFirmwareName;
            progress.mPercent = mPercent;

            return progress;
        }

    }

}
