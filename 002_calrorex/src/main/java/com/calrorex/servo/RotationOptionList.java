/*
 * Parcelable read-only list of rotation options. Both constructors wrap the list with
 * Collections.unmodifiableList, and the public one first copies the caller's list so later changes
 * to it do not leak in. Parceling writes and reads each option in order through RotationOption's
 * own writeToParcel and CREATOR.
 */
package com.calrorex.servo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A series of rotation options, the param of "/servo/rotate".
 */
public class RotationOptionList implements Parcelable {

    public static final Creator<RotationOptionList> CREATOR = new Creator<RotationOptionList>() {
        @Override
        public RotationOptionList createFromParcel(Parcel in) {
            return new RotationOptionList(in);
        }

        @Override
        public RotationOptionList[] newArray(int size) {
            return new RotationOptionList[size];
        }
    };

    private final List<RotationOption> mOptionList;

    public RotationOptionList(List<RotationOption> optionList) {
        // A null argument throws NullPointerException from the copy; an empty list is kept as an
        // empty option list.
        mOptionList = Collections.unmodifiableList(new ArrayList<>(optionList));
    }

    protected RotationOptionList(Parcel in) {
        mOptionList = Collections.unmodifiableList(in.createTypedArrayList(RotationOption.CREATOR));
    }

    public List<RotationOption> getOptionList() {
        return mOptionList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mOptionList);
    }

    @Override
    public String toString() {
        // Printing the wrapped list calls RotationOption.toString on each element in order.
        return "RotationOptionList{" +
                "optionList=" + mOptionList +
                '}';
    }

}
