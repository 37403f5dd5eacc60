/*
 * Wraps a single int so it can cross a Parcel as a call param or result. The value is fixed at
 * construction and written as one int. CREATOR reads that int back into a new instance, so the
 * write and the read each touch exactly one int.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An int passed as a call param or result.
 */
public class IntValue implements Parcelable {

    public static final Creator<IntValue> CREATOR = new Creator<IntValue>() {
        @Override
        public IntValue createFromParcel(Parcel in) {
            return new IntValue(in.readInt());
        }

        @Override
        public IntValue[] newArray(int size) {
            return new IntValue[size];
        }
    };

    private final int mValue;

    public IntValue(int value) {
        mValue = value;
    }

    public int get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mValue);
    }

    @Override
    public String toString() {
        return "IntValue{" + mValue + '}';
    }

}
