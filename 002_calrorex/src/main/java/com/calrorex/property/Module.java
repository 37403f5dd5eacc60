/*
 * An immutable name and version pair, built through Builder because the constructor is private.
 * Both strings may be null. They are written with writeString in name, version order, and the
 * Parcel constructor reads them in the same order, so the two must change together.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A module of the robot's body that the property service lists: its name and the version it
 * runs.
 */
public class Module implements Parcelable {

    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel in) {
            return new Module(in);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };

    private final String mName;
    private final String mVersion;

    private Module(Builder builder) {
        mName = builder.mName;
        mVersion = builder.mVersion;
    }

    protected Module(Parcel in) {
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
        dest.writeString(mName);
        dest.writeString(mVersion);
    }

    @Override
    public String toString() {
        // Quotes wrap both values in the string form, so a null shows as 'null'.
        return "Module{" +
                "name='" + mName + '\'' +
                ", version='" + mVersion + '\'' +
                '}';
    }

    public static class Builder {

        /**
         * The builder takes both values at construction and has no setters, so it only carries
         * them to the private constructor.
         */
        private final String mName;
        private final String mVersion;

        public Builder(String name, String version) {
            mName = name;
            mVersion = version;
        }

        public Module build() {
            return new Module(this);
        }

    }

}
