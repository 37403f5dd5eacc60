/*
 * Parcelable, read-only list of installed Firmware, as answered by "/firmware/list". The public
 * constructor copies the caller's list, and the Parcel path rebuilds each entry with
 * Firmware.CREATOR.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The installed firmware answered by "/firmware/list".
 */
public class FirmwareList implements Parcelable {

    public static final Creator<FirmwareList> CREATOR = new Creator<FirmwareList>() {
        @Override
        public FirmwareList createFromParcel(Parcel in) {
            return new FirmwareList(in);
        }

        @Override
        public FirmwareList[] newArray(int size) {
            return new FirmwareList[size];
        }
    };

    private final List<Firmware> mFirmwareList;

    public FirmwareList(List<Firmware> firmwareList) {
        // Copies the list first so later changes to the caller's list don't show here; a null list
        // throws NullPointerException from the ArrayList constructor.
        mFirmwareList = Collections.unmodifiableList(new ArrayList<>(firmwareList));
    }

    protected FirmwareList(Parcel in) {
        // Read-only, the same as the list from the public constructor.
        mFirmwareList = Collections.unmodifiableList(in.createTypedArrayList(Firmware.CREATOR));
    }

    public List<Firmware> getFirmwareList() {
        return mFirmwareList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the count and each Firmware without a class name, so reading needs
        // Firmware.CREATOR and not a class loader.
        dest.writeTypedList(mFirmwareList);
    }

    @Override
    public String toString() {
        return "FirmwareList{" +
                "firmwareList=" + mFirmwareList +
                '}';
    }

}
