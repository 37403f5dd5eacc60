/*
 * Parcelable holder for a series of LocomotionOption sent as one param. The list is copied at
 * construction, wrapped read-only, and crosses the parcel as a typed list rebuilt through
 * LocomotionOption.CREATOR.
 */
package com.calrorex.locomotion;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A series of locomotion options, the param of "/locomotor/locomote".
 */
public class LocomotionOptionList implements Parcelable {

    public static final Creator<LocomotionOptionList> CREATOR = new Creator<LocomotionOptionList>() {
        @Override
        public LocomotionOptionList createFromParcel(Parcel in) {
            return new LocomotionOptionList(in);
        }

        @Override
        public LocomotionOptionList[] newArray(int size) {
            return new LocomotionOptionList[size];
        }
    };

    private final List<LocomotionOption> mOptionList;

    public LocomotionOptionList(List<LocomotionOption> optionList) {
        // The copy cuts the link to the caller's list, so adding to that list afterwards does not
        // change this series, and a null list throws NullPointerException here.
        mOptionList = Collections.unmodifiableList(new ArrayList<>(optionList));
    }

    protected LocomotionOptionList(Parcel in) {
        mOptionList = Collections.unmodifiableList(in.createTypedArrayList(LocomotionOption.CREATOR));
    }

    public List<LocomotionOption> getOptionList() {
        // This is the read-only view, so add or remove on it throws UnsupportedOperationException.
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
        return "LocomotionOptionList{" +
                "optionList=" + mOptionList +
                '}';
    }

}
