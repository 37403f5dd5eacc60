/*
 * Parcelable request for a navigation, holding one destination Location. Builder is the only way
 * to create one in code, and it refuses a null destination. CREATOR rebuilds one from a Parcel,
 * where the destination is written and read as a nested Parcelable.
 */
package com.calrorex.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where to navigate to: a destination on the current map, reached with its heading.
 */
public class NavigationOption implements Parcelable {

    public static final Creator<NavigationOption> CREATOR = new Creator<NavigationOption>() {
        @Override
        public NavigationOption createFromParcel(Parcel in) {
            return new NavigationOption(in);
        }

        @Override
        public NavigationOption[] newArray(int size) {
            return new NavigationOption[size];
        }
    };

    private final Location mDestination;

    private NavigationOption(Builder builder) {
        mDestination = builder.mDestination;
    }

    protected NavigationOption(Parcel in) {
        // Location's own class loader is passed so readParcelable can find the Location class and
        // its CREATOR when unmarshalling.
        mDestination = in.readParcelable(Location.class.getClassLoader());
    }

    public Location getDestination() {
        return mDestination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to the nested Location unchanged.
        dest.writeParcelable(mDestination, flags);
    }

    @Override
    public String toString() {
        return "NavigationOption{" +
                "destination=" + mDestination +
                '}';
    }

    public static class Builder {

        private final Location mDestination;

        public Builder(Location destination) {
            // Only this path checks for null; an option read from a Parcel takes whatever was
            // written.
            if (destination == null) {
                throw new IllegalArgumentException("Illegal destination argument which is null.");
            }

            mDestination = destination;
        }

        public NavigationOption build() {
            return new NavigationOption(this);
        }

    }

}
