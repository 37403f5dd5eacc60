/*
 * An immutable, parcelable verdict built through Builder. The part id and faulty flag are copied
 * once from the builder, or read back from a parcel in the order writeToParcel wrote them.
 */
package com.calrorex.diagnosis;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The verdict on one part: faulty or not.
 */
public class Diagnosis implements Parcelable {

    public static final Creator<Diagnosis> CREATOR = new Creator<Diagnosis>() {
        @Override
        public Diagnosis createFromParcel(Parcel in) {
            return new Diagnosis(in);
        }

        @Override
        public Diagnosis[] newArray(int size) {
            return new Diagnosis[size];
        }
    };

    private final String mPartId;
    private final boolean mFaulty;

    private Diagnosis(Builder builder) {
        mPartId = builder.mPartId;
        mFaulty = builder.mFaulty;
    }

    protected Diagnosis(Parcel in) {
        mPartId = in.readString();
        // The flag travels as an int, 1 for faulty and 0 otherwise, so any non-zero value reads as
        // faulty.
        mFaulty = in.readInt() != 0;
    }

    public String getPartId() {
        return mPartId;
    }

    public boolean isFaulty() {
        return mFaulty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPartId);
        dest.writeInt(mFaulty ? 1 : 0);
    }

    @Override
    public String toString() {
        return "Diagnosis{" +
                "partId='" + mPartId + '\'' +
                ", faulty=" + mFaulty +
                '}';
    }

    public static class Builder {

        private final String mPartId;
        /**
         * False unless setFaulty is called, so a built Diagnosis is not faulty by default.
         */
        private boolean mFaulty;

        /**
         * The part id is kept as given, null or empty included.
         */
        public Builder(String partId) {
            mPartId = partId;
        }

        public Builder setFaulty(boolean faulty) {
            mFaulty = faulty;
            return this;
        }

        public Diagnosis build() {
            return new Diagnosis(this);
        }

    }

}
