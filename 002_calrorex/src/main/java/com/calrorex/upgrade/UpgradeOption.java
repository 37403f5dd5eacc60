/*
 * Parcelable wrapper around one FirmwarePackageGroup, built through Builder and passed to
 * UpgradeController.upgrade. The group is written as a nested Parcelable, so it carries its own
 * class name when parceled.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The packages to install. The upgrade service refuses a group of no packages.
 */
public class UpgradeOption implements Parcelable {

    public static final Creator<UpgradeOption> CREATOR = new Creator<UpgradeOption>() {
        @Override
        public UpgradeOption createFromParcel(Parcel in) {
            return new UpgradeOption(in);
        }

        @Override
        public UpgradeOption[] newArray(int size) {
            return new UpgradeOption[size];
        }
    };

    private final FirmwarePackageGroup mFirmwarePackageGroup;

    private UpgradeOption(Builder builder) {
        // Keeps the builder's reference with no copy; FirmwarePackageGroup offers no way to change
        // its list.
        mFirmwarePackageGroup = builder.mFirmwarePackageGroup;
    }

    protected UpgradeOption(Parcel in) {
        // readParcelable reads the class name that writeParcelable wrote and needs a class loader
        // that can find FirmwarePackageGroup; a group written as null comes back null.
        mFirmwarePackageGroup = in.readParcelable(FirmwarePackageGroup.class.getClassLoader());
    }

    public FirmwarePackageGroup getFirmwarePackageGroup() {
        return mFirmwarePackageGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mFirmwarePackageGroup, flags);
    }

    @Override
    public String toString() {
        return "UpgradeOption{" +
                "firmwarePackageGroup=" + mFirmwarePackageGroup +
                '}';
    }

    public static class Builder {

        private final FirmwarePackageGroup mFirmwarePackageGroup;

        /**
         * The group is not checked here, so null or an empty group both build.
         */
        public Builder(FirmwarePackageGroup firmwarePackageGroup) {
            mFirmwarePackageGroup = firmwarePackageGroup;
        }

        public UpgradeOption build() {
            return new UpgradeOption(this);
        }

    }

}
