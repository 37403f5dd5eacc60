/*
 * Wraps one string, which may be null, for a Parcel as a call param or result. It is written with
 * writeString and read back by CREATOR with readString, which keeps a null as null.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A string passed as a call param or result.
 */
public class StringValue implements Parcelable {

    public static final Creator<StringValue> CREATOR = new Creator<StringValue>() {
        @Override
        public StringValue createFromParcel(Parcel in) {
            return new StringValue(in.readString());
        }

        @Override
        public StringValue[] newArray(int size) {
            return new StringValue[size];
        }
    };

    private final String mValue;

    public StringValue(String value) {
        mValue = value;
    }

    public String get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mValue);
    }

    @Override
    public String toString() {
        // The value prints bare, without quotes, so a null shows as the word null.
        return "StringValue{" + mValue + '}';
    }

}
