/*
 * A parcelable with no state. Writing writes nothing and reading reads nothing, so any instance
 * round-trips through a Parcel unchanged.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is done for an understood text. Nothing of it is read in the framework: the only one
 * made here is EMPTY, that of a result that has none.
 */
public class SpeechFulfillment implements Parcelable {

    public static final Creator<SpeechFulfillment> CREATOR = new Creator<SpeechFulfillment>() {
        @Override
        public SpeechFulfillment createFromParcel(Parcel in) {
            return new SpeechFulfillment(in);
        }

        @Override
        public SpeechFulfillment[] newArray(int size) {
            return new SpeechFulfillment[size];
        }
    };

    public static final SpeechFulfillment EMPTY = new SpeechFulfillment();

    private SpeechFulfillment() {
    }

    /**
     * Each read from a Parcel makes a new object rather than returning EMPTY, and no equals is
     * defined. A received fulfillment is therefore never == EMPTY.
     */
    protected SpeechFulfillment(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
