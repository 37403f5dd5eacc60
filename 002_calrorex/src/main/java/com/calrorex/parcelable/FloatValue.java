/*
 * Parcelable wrapper for one float, so a bare number can travel where a Parcelable is required.
 */
package com.calrorex.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A float passed as a call param or result.
 */
public class FloatValue implements Parcelable {

    public static final Creator<FloatValue> CREATOR = new Creator<FloatValue>() {
        @Override
        public FloatValue createFromParcel(Parcel in) {
            // Reads the single float written by writeToParcel; nothing else is in this object's
            // Parcel form.
            return new FloatValue(in.readFloat());
        }

        @Override
        public FloatValue[] newArray(int size) {
            return new FloatValue[size];
        }
    };

    private final float mValue;

    public FloatValue(float value) {
        mValue = value;
    }

    /**
     * Returns the value unchanged; NaN and the infinities pass through the Parcel as written.
     */
    public float get() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mValue);
    }

    @Override
    public String toString() {
        return "FloatValue{" + mValue + '}';
    }

}
