/*
 * Immutable, parcelable pair of name and version for one installed firmware. Code builds it only
 * through Builder, which requires a non-empty name, or rebuilds it from a Parcel. FirmwareList
 * carries lists of it.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A firmware installed on the robot (a board's program), by name, with its version.
 */
public class Firmware implements Parcelable {

    public static final Creator<Firmware> CREATOR = new Creator<Firmware>() {
        @Override
        public Firmware createFromParcel(Parcel in) {
            return new Firmware(in);
        }

        @Override
        public Firmware[] newArray(int size) {
            return new Firmware[size];
        }
    };

    private final String mName;
    private final String mVersion;

    /**
     * Private, so every Firmware built in code has passed the Builder's name check; the Parcel
     * constructor does not check again.
     */
    private Firmware(Builder builder) {
        mName = builder.mName;
        mVersion = builder.mVersion;
    }

    /**
     * Read order must match writeToParcel: name, version.
     */
    protected Firmware(Parcel in) {
        mName = in.readString();
        mVersion = in.readString();
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts a null version, and readString gives it back as null.
        dest.writeString(mName);
        dest.writeString(mVersion);
    }

    @Override
    public String toString() {
        return "Firmware{" +
                "name='" + mName + '\'' +
                ", version='" + mVersion + '\'' +
                '}';
    }

    /**
     * Name and version are final, so each build of one Builder gives a new Firmware with the same
     * pair.
     */
    public static class Builder {

        private final String mName;
        private final String mVersion;

        public Builder(String name, String version) {
            // TextUtils.isEmpty is true for both null and "", so either one throws; the version is
            // not checked and can be null or empty.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Illegal name argument which is empty.");
            }

            mName = name;
            mVersion = version;
        }

        public Firmware build() {
            return new Firmware(this);
        }

    }

}
