/*
 * Wraps a list of DisplayOption as one Parcelable so that a whole series travels as a single call
 * param, which LightManager builds from the options given to displayEffectSerially. The list is
 * copied and made read-only on creation, and it crosses the parcel as a typed list of
 * DisplayOption.
 */
package com.calrorex.light;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A series of display options, the param of "/light/effect/display".
 */
public class DisplayOptionList implements Parcelable {

    public static final Creator<DisplayOptionList> CREATOR = new Creator<DisplayOptionList>() {
        @Override
        public DisplayOptionList createFromParcel(Parcel in) {
            return new DisplayOptionList(in);
        }

        @Override
        public DisplayOptionList[] newArray(int size) {
            return new DisplayOptionList[size];
        }
    };

    private final List<DisplayOption> mOptionList;

    public DisplayOptionList(List<DisplayOption> optionList) {
        // Copying before wrapping means later changes to the caller's list do not show here, and a
        // null list throws NullPointerException from the copy.
        mOptionList = Collections.unmodifiableList(new ArrayList<>(optionList));
    }

    protected DisplayOptionList(Parcel in) {
        mOptionList = Collections.unmodifiableList(in.createTypedArrayList(DisplayOption.CREATOR));
    }

    public List<DisplayOption> getOptionList() {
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
        return "DisplayOptionList{" +
                "optionList=" + mOptionList +
                '}';
    }

}
