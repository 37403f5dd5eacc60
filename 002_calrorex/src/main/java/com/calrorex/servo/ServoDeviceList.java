/*
 * Parcelable read-only list of servo devices. The public constructor copies the caller's list
 * before wrapping it, so later changes to that list do not show. The Parcel constructor wraps the
 * list rebuilt by ServoDevice.CREATOR. Mutators on the list from getDeviceList throw
 * UnsupportedOperationException.
 */
package com.calrorex.servo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The servo devices answered by "/servo/device/list".
 */
public class ServoDeviceList implements Parcelable {

    public static final Creator<ServoDeviceList> CREATOR = new Creator<ServoDeviceList>() {
        @Override
        public ServoDeviceList createFromParcel(Parcel in) {
            return new ServoDeviceList(in);
        }

        @Override
        public ServoDeviceList[] newArray(int size) {
            return new ServoDeviceList[size];
        }
    };

    private final List<ServoDevice> mDeviceList;

    public ServoDeviceList(List<ServoDevice> deviceList) {
        // A null argument throws NullPointerException from the copy.
        mDeviceList = Collections.unmodifiableList(new ArrayList<>(deviceList));
    }

    protected ServoDeviceList(Parcel in) {
        mDeviceList = Collections.unmodifiableList(in.createTypedArrayList(ServoDevice.CREATOR));
    }

    public List<ServoDevice> getDeviceList() {
        return mDeviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count and then each device by its writeToParcel; createTypedArrayList reads
        // them back in that order.
        dest.writeTypedList(mDeviceList);
    }

    @Override
    public String toString() {
        return "ServoDeviceList{" +
                "deviceList=" + mDeviceList +
                '}';
    }

}
