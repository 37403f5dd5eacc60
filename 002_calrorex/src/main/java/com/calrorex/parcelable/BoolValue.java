/*
 * Parcelable wrapper for one boolean, written as an int so it crosses a Parcel as 1 or 0.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A boolean passed as a call param or result.
 */
public class BoolValue implements Parcelable {

    public static final Creator<BoolValue> CREATOR = new Creator<BoolValue>() {
        @Override
        public BoolValue createFromParcel(Parcel in) {
            // Any nonzero int reads as true, matching the 1 that writeToParcel writes for true.
            return new BoolValue(in.readInt() != 0);
        }

        @Override
        public BoolValue[] newArray(int size) {
            return new BoolValue[size];
        }
    };

    private final boolean mValue;

    /**
     * Immutable after construction; get returns the value as given.
     */
    public BoolValue(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue ? 1 : 0);
    }

    @Override
    public String toString() {
        return "BoolValue{" + mValue + '}';
    }

}
