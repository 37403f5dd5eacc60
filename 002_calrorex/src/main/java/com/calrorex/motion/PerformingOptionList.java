/*
 * Wraps a series of performing options as one Parcelable, so a whole series can be sent as a
 * single param. Its list is read-only and keeps the caller's order, which is the order of
 * performing. The Parcel form is the typed list that writeTypedList writes and
 * createTypedArrayList reads back with PerformingOption.CREATOR.
 */
package com.calrorex.motion;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A series of performing options, the param of "/motion/action/perform".
 */
public class PerformingOptionList implements Parcelable {

    public static final Creator<PerformingOptionList> CREATOR =
            new Creator<PerformingOptionList>() {
                @Override
                public PerformingOptionList createFromParcel(Parcel in) {
                    return new PerformingOptionList(in);
                }

                @Override
                public PerformingOptionList[] newArray(int size) {
                    return new PerformingOptionList[size];
                }
            };

    private final List<PerformingOption> mOptionList;

    public PerformingOptionList(List<PerformingOption> optionList) {
        // Copying before wrapping means later changes to the caller's list do not reach this one;
        // a null list throws NullPointerException.
        mOptionList = Collections.unmodifiableList(new ArrayList<>(optionList));
    }

    protected PerformingOptionList(Parcel in) {
        // Must mirror writeTypedList in writeToParcel, element for element.
        mOptionList = Collections.unmodifiableList(
                in.createTypedArrayList(PerformingOption.CREATOR));
    }

    public List<PerformingOption> getOptionList() {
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
        return "PerformingOptionList{" +
                "optionList=" + mOptionList +
                '}';
    }

}
