/*
 * Parcelable, read-only list of NavMap values. The public constructor takes a snapshot of the
 * given list. The Parcel path rebuilds each NavMap through NavMap.CREATOR, and writeToParcel
 * writes them with writeTypedList, so the two sides stay paired.
 */
package com.calrorex.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The navigation maps answered by "/navigation/map/list".
 */
public class NavMapList implements Parcelable {

    public static final Creator<NavMapList> CREATOR = new Creator<NavMapList>() {
        @Override
        public NavMapList createFromParcel(Parcel in) {
            return new NavMapList(in);
        }

        @Override
        public NavMapList[] newArray(int size) {
            return new NavMapList[size];
        }
    };

    private final List<NavMap> mNavMapList;

    public NavMapList(List<NavMap> navMapList) {
        // Copying first means later changes to the caller's list don't show here; a null list
        // throws NullPointerException from the ArrayList copy.
        mNavMapList = Collections.unmodifiableList(new ArrayList<>(navMapList));
    }

    protected NavMapList(Parcel in) {
        mNavMapList = Collections.unmodifiableList(in.createTypedArrayList(NavMap.CREATOR));
    }

    /**
     * Returns the same unmodifiable view each time; add or remove on it throws
     * UnsupportedOperationException.
     */
    public List<NavMap> getNavMapList() {
        return mNavMapList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mNavMapList);
    }

    @Override
    public String toString() {
        return "NavMapList{" +
                "navMapList=" + mNavMapList +
                '}';
    }

}
