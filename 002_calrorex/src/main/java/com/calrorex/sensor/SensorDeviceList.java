/*
 * Parcelable wrapper that carries a list of SensorDevice records across a Parcel and holds it
 * read-only. The public constructor copies the caller's list first, so later changes to that list
 * do not show here. Mutators on the list from getDeviceList throw UnsupportedOperationException.
 */
package com.calrorex.sensor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sensor devices answered by "/sensor/device/list".
 */
public class SensorDeviceList implements Parcelable {

    public static final Creator<SensorDeviceList> CREATOR = new Creator<SensorDeviceList>() {
        @Override
        public SensorDeviceList createFromParcel(Parcel in) {
            return new SensorDeviceList(in);
        }

        @Override
        public SensorDeviceList[] newArray(int size) {
            return new SensorDeviceList[size];
        }
    };

    private final List<SensorDevice> mDeviceList;

    public SensorDeviceList(List<SensorDevice> deviceList) {
        // A null argument throws NullPointerException from the ArrayList copy; an empty list stays
        // an empty device list.
        mDeviceList = Collections.unmodifiableList(new ArrayList<>(deviceList));
    }

    protected SensorDeviceList(Parcel in) {
        mDeviceList = Collections.unmodifiableList(in.createTypedArrayList(SensorDevice.CREATOR));
    }

    public List<SensorDevice> getDeviceList() {
        return mDeviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and then each device through its own writeToParcel.
        // createTypedArrayList in the Parcel constructor reads them back in the same order.
        dest.writeTypedList(mDeviceList);
    }

}
