/*
 * Immutable, parcelable description of one downloadable package: the firmware it is for, the
 * version it installs and its size in bytes. Builder checks the name and the size, and the Parcel
 * constructor restores the three fields in the order they were written. FirmwarePackageGroup holds
 * a list of these.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A package that installs a version of a firmware, of a size in bytes to download.
 */
public class FirmwarePackage implements Parcelable {

    public static final Creator<FirmwarePackage> CREATOR = new Creator<FirmwarePackage>() {
        @Override
        public FirmwarePackage createFromParcel(Parcel in) {
            return new FirmwarePackage(in);
        }

        @Override
        public FirmwarePackage[] newArray(int size) {
            return new FirmwarePackage[size];
        }
    };

    private final String mFirmwareName;
    private final String mVersion;
    private final long mSize;

    /**
     * Private, so every package built in code has passed the Builder's checks.
     */
    private FirmwarePackage(Builder builder) {
        mFirmwareName = builder.mFirmwareName;
        mVersion = builder.mVersion;
        mSize = builder.mSize;
    }

    /**
     * Read order must match writeToParcel: firmware name, version, size.
     */
    protected FirmwarePackage(Parcel in) {
        mFirmwareName = in.readString();
        mVersion = in.readString();
        mSize = in.readLong();
    }

    public String getFirmwareName() {
        return mFirmwareName;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Never negative when built through Builder; 0 if setSize was never called.
     */
    public long getSize() {
        return mSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: name, version, size.
        dest.writeString(mFirmwareName);
        dest.writeString(mVersion);
        dest.writeLong(mSize);
    }

    @Override
    public String toString() {
        return "FirmwarePackage{" +
                "firmwareName='" + mFirmwareName + '\'' +
                ", version='" + mVersion + '\'' +
                ", size=" + mSize +
                '}';
    }

    public static class Builder {

        private final String mFirmwareName;
        private final String mVersion;
        /**
         * Not final, unlike the other two fields: it stays 0 until setSize is called.
         */
        private long mSize;

        public Builder(String firmwareName, String version) {
            // Both null and "" throw here; the version is not checked.
            if (TextUtils.isEmpty(firmwareName)) {
                throw new IllegalArgumentException(
                        "Illegal firmwareName argument which is empty.");
            }

            mFirmwareName = firmwareName;
            mVersion = version;
        }

        public Builder setSize(long size) {
            // 0 is allowed and only negatives fail: setSize(0) keeps 0, while setSize(-1) throws
            // and leaves the earlier size in place.
            if (size < 0) {
                throw new IllegalArgumentException("Illegal size argument which is negative.");
            }

            mSize = size;
            return this;
        }

        /**
         * Each call makes a new package from the current fields, so setSize and build again gives
         * a second package with the new size.
         */
        public FirmwarePackage build() {
            return new FirmwarePackage(this);
        }

    }

}
