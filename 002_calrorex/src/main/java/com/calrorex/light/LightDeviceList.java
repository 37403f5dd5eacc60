/*
 * Parcelable holder for the list of LightDevice that the device-list call returns, which
 * LightManager's device getter unwraps with getDeviceList. The list is copied and wrapped
 * read-only, and it is parcelled as a typed list of LightDevice.
 */
package com.calrorex.light;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The light devices answered by "/light/device/list".
 */
public class LightDeviceList implements Parcelable {

    public static final Creator<LightDeviceList> CREATOR = new Creator<LightDeviceList>() {
        @Override
        public LightDeviceList createFromParcel(Parcel in) {
            return new LightDeviceList(in);
        }

        @Override
        public LightDeviceList[] newArray(int size) {
            return new LightDeviceList[size];
        }
    };

    private final List<LightDevice> mDeviceList;

    public LightDeviceList(List<LightDevice> deviceList) {
        mDeviceList = Collections.unmodifiableList(new ArrayList<>(deviceList));
    }

    protected LightDeviceList(Parcel in) {
        // A null list in the parcel comes back as null, which unmodifiableList rejects with
        // NullPointerException, while any other list is rebuilt entry by entry through
        // LightDevice.CREATOR.
        mDeviceList = Collections.unmodifiableList(in.createTypedArrayList(LightDevice.CREATOR));
    }

    public List<LightDevice> getDeviceList() {
        return mDeviceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mDeviceList);
    }

    @Override
    public String toString() {
        return "LightDeviceList{" +
                "deviceList=" + mDeviceList +
                '}';
    }

}
