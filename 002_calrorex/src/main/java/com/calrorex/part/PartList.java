/*
 * Holds an unmodifiable snapshot of parts for a Parcel. The public constructor copies the caller's
 * list before wrapping it, so later changes to that list do not show here. Parts are written as a
 * typed list, without class names, and read back through Part.CREATOR.
 */
package com.calrorex.part;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parts answered by "/part/list" and "/part/list/ByType".
 */
public class PartList implements Parcelable {

    public static final Creator<PartList> CREATOR = new Creator<PartList>() {
        @Override
        public PartList createFromParcel(Parcel in) {
            return new PartList(in);
        }

        @Override
        public PartList[] newArray(int size) {
            return new PartList[size];
        }
    };

    private final List<Part> mPartList;

    public PartList(List<Part> partList) {
        mPartList = Collections.unmodifiableList(new ArrayList<>(partList));
    }

    protected PartList(Parcel in) {
        // The list created from the Parcel is wrapped directly, with no copy, because no other
        // code holds a reference to it.
        mPartList = Collections.unmodifiableList(in.createTypedArrayList(Part.CREATOR));
    }

    public List<Part> getPartList() {
        return mPartList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mPartList);
    }

}
