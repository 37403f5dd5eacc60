/*
 * Parcelable identifier of one servo, made through Builder or read from a Parcel. equals and
 * hashCode both depend only on the id. Devices built separately, or rebuilt from a Parcel,
 * therefore compare equal and hash alike when their ids match.
 */
package com.calrorex.servo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A servo of the robot, known by its id. Two devices with the same id are equal, so a device can
 * key a map, as in ServoEvent.
 */
public class ServoDevice implements Parcelable {

    public static final Creator<ServoDevice> CREATOR = new Creator<ServoDevice>() {
        @Override
        public ServoDevice createFromParcel(Parcel in) {
            return new ServoDevice(in);
        }

        @Override
        public ServoDevice[] newArray(int size) {
            return new ServoDevice[size];
        }
    };

    private final String mId;

    private ServoDevice(Builder builder) {
        mId = builder.mId;
    }

    protected ServoDevice(Parcel in) {
        mId = in.readString();
    }

    public String getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // ServoDevice even with the same id, and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ServoDevice that = (ServoDevice) o;
        // Handles null ids: two devices with null ids are equal, while a null id and a non-null id
        // are not.
        return mId == null ? that.mId == null : mId.equals(that.mId);
    }

    @Override
    public int hashCode() {
        // 0 for a null id keeps hashCode consistent with equals, which treats null ids as equal.
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public String toString() {
        return "ServoDevice{" +
                "id='" + mId + '\'' +
                '}';
    }

    public static class Builder {

        private final String mId;

        public Builder(String id) {
            mId = id;
        }

        public ServoDevice build() {
            return new ServoDevice(this);
        }

    }

}
