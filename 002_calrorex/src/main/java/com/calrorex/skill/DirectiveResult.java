/*
 * Parcelable pair of a byte array and the content type it is read by. CREATOR reads the bytes and
 * then the string, the same order writeToParcel writes them, and passes both to the public
 * constructor.
 */
package com.calrorex.skill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a skill answers to a directive, or reports as its progress: bytes of a content type.
 */
public class DirectiveResult implements Parcelable {

    public static final Creator<DirectiveResult> CREATOR = new Creator<DirectiveResult>() {
        @Override
        public DirectiveResult createFromParcel(Parcel in) {
            // createByteArray returns null when a null array was written, so a null payload
            // survives the trip.
            return new DirectiveResult(in.createByteArray(), in.readString());
        }

        @Override
        public DirectiveResult[] newArray(int size) {
            return new DirectiveResult[size];
        }
    };

    private final byte[] mParamBytes;
    private final String mContentType;

    public DirectiveResult(byte[] paramBytes, String contentType) {
        // The array is stored by reference, not copied, and getParamBytes returns that same array,
        // so writes through either reach the result.
        mParamBytes = paramBytes;
        mContentType = contentType;
    }

    public byte[] getParamBytes() {
        return mParamBytes;
    }

    public String getContentType() {
        return mContentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mParamBytes);
        dest.writeString(mContentType);
    }

}
