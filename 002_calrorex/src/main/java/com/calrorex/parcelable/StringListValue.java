/*
 * Wraps a list of strings for a Parcel. The constructor copies the given collection into an
 * ArrayList, and writeToParcel writes it as a string list. CREATOR reads it back with
 * createStringArrayList into a fresh list. The order is the source collection's iteration order.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of strings passed as a call param or result.
 */
public class StringListValue implements Parcelable {

    public static final Creator<StringListValue> CREATOR = new Creator<StringListValue>() {
        @Override
        public StringListValue createFromParcel(Parcel in) {
            return new StringListValue(in.createStringArrayList());
        }

        @Override
        public StringListValue[] newArray(int size) {
            return new StringListValue[size];
        }
    };

    private final List<String> mValue;

    public StringListValue(Collection<String> value) {
        mValue = new ArrayList<>(value);
    }

    /**
     * Returns the held list itself, not a copy, so changes made through it show in later writes.
     */
    public List<String> get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mValue);
    }

    @Override
    public String toString() {
        return "StringListValue{" + mValue + '}';
    }

}
