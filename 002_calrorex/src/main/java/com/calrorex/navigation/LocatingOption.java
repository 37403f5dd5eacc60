/*
 * Holds one optional initial location and parcels it as a nullable Parcelable. The Builder is the
 * only public way to build one, and with nothing set the option has a null location. CREATOR reads
 * the Parcel through the protected constructor, which must match writeToParcel.
 */
package com.calrorex.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How to locate the robot on the current map: from an initial location that the caller knows,
 * or, with none, from where the navigator last was.
 */
public class LocatingOption implements Parcelable {

    public static final Creator<LocatingOption> CREATOR = new Creator<LocatingOption>() {
        @Override
        public LocatingOption createFromParcel(Parcel in) {
            return new LocatingOption(in);
        }

        @Override
        public LocatingOption[] newArray(int size) {
            return new LocatingOption[size];
        }
    };

    private final Location mInitialLocation;

    private LocatingOption(Builder builder) {
        mInitialLocation = builder.mInitialLocation;
    }

    protected LocatingOption(Parcel in) {
        // Location's class loader lets the Parcel find the class written by writeParcelable; a
        // null written there reads back as null.
        mInitialLocation = in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * @return the initial location, or null for none
     */
    public Location getInitialLocation() {
        return mInitialLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mInitialLocation, flags);
    }

    @Override
    public String toString() {
        return "LocatingOption{" +
                "initialLocation=" + mInitialLocation +
                '}';
    }

    public static class Builder {

        /**
         * Stays null unless set, which gives the option without an initial location.
         */
        private Location mInitialLocation;

        public Builder setInitialLocation(Location initialLocation) {
            mInitialLocation = initialLocation;
            return this;
        }

        public LocatingOption build() {
            return new LocatingOption(this);
        }

    }

}
