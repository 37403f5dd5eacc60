/*
 * Wraps a Parcelable param as the byte array the ParcelableMarshaller produces for it, so only
 * those bytes cross a Parcel. create marshals on the sending side and keeps both the bytes and the
 * object. CREATOR restores only the bytes, leaving the object null. from then decodes those bytes
 * into a typed instance, which getParcelable returns.
 */
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.marshall.ParcelableMarshaller;
import com.calrorex.transport.message.Param;

import java.io.IOException;

/**
 * A Parcelable param, carried as the bytes it is written to.
 */
public class ParcelableParam<T extends Parcelable> implements Param, Parcelable {

    public static final Creator<ParcelableParam> CREATOR = new Creator<ParcelableParam>() {
        @Override
        public ParcelableParam createFromParcel(Parcel in) {
            // The decoded object is left null because the target class is unknown here; a receiver
            // calls from with the class to obtain it.
            return new ParcelableParam<>(in.createByteArray(), null);
        }

        @Override
        public ParcelableParam[] newArray(int size) {
            return new ParcelableParam[size];
        }
    };

    /**
     * One shared marshaller serves both the marshall and unmarshall calls.
     */
    private static final ParcelableMarshaller MARSHALLER = new ParcelableMarshaller();

    private final byte[] mBytes;
    private final T mParcelable;

    private ParcelableParam(byte[] bytes, T parcelable) {
        mBytes = bytes;
        mParcelable = parcelable;
    }

    /**
     * @param parcelable the param, or null for none
     */
    public static ParcelableParam create(Parcelable parcelable) {
        try {
            // A null parcelable gives null bytes, which writeByteArray and createByteArray carry
            // as null. The receiver's from then rejects it as having no param.
            return new ParcelableParam<>(
                    parcelable == null ? null : MARSHALLER.marshall(parcelable), parcelable);
        } catch (IOException e) {
            // Marshalling failures surface as an unchecked IllegalArgumentException rather than an
            // IOException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads the param as the given class.
     *
     * @throws InvalidParcelableParamException if there is no param or it is not of that class
     */
    public static <T extends Parcelable> ParcelableParam<T> from(Param param, Class<T> clazz)
            throws InvalidParcelableParamException {
        // A null param, a param of another type, and a ParcelableParam with no bytes all take this
        // branch.
        if (!(param instanceof ParcelableParam) || ((ParcelableParam) param).mBytes == null) {
            throw new InvalidParcelableParamException("No parcelable param. param=" + param);
        }

        try {
            byte[] bytes = ((ParcelableParam) param).mBytes;
            // The same bytes are kept with the decoded object, so the result can be written to a
            // Parcel again unchanged.
            return new ParcelableParam<>(bytes, MARSHALLER.unmarshall(bytes, clazz));
        } catch (IOException e) {
            throw new InvalidParcelableParamException(e.getMessage());
        }
    }

    public T getParcelable() {
        return mParcelable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mBytes);
    }

    @Override
    public String toString() {
        return "ParcelableParam{" + mParcelable + '}';
    }

    public static class InvalidParcelableParamException extends Exception {

        public InvalidParcelableParamException(String message) {
            super(message);
        }

    }

}
