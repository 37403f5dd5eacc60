/*
 * A parcelable with no state. Writing writes nothing and reading reads nothing, so any instance
 * round-trips through a Parcel unchanged.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How far an understood text is fulfilled. Nothing of it is read in the framework: the only one
 * made here is EMPTY, that of a result that has none.
 */
public class FulfillmentStatus implements Parcelable {

    public static final Creator<FulfillmentStatus> CREATOR = new Creator<FulfillmentStatus>() {
        @Override
        public FulfillmentStatus createFromParcel(Parcel in) {
            return new FulfillmentStatus(in);
        }

        @Override
        public FulfillmentStatus[] newArray(int size) {
            return new FulfillmentStatus[size];
        }
    };

    public static final FulfillmentStatus EMPTY = new FulfillmentStatus();

    private FulfillmentStatus() {
    }

    /**
     * Each read from a Parcel makes a new object rather than returning EMPTY, and no equals is
     * defined. A received status is therefore never == EMPTY.
     */
    protected FulfillmentStatus(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
