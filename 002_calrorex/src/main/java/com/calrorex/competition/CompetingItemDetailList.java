/*
 * A parcelable wrapper that lets all the competing item details of one service travel as a single
 * object. The list is always read-only. The list constructor copies and wraps its input, and the
 * Parcel constructor wraps what it reads. writeToParcel pairs writeTypedList with
 * createTypedArrayList and CompetingItemDetail.CREATOR, so element order survives the trip.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The competing items one service declares, as answered to the master.
 */
public class CompetingItemDetailList implements Parcelable {

    /**
     * Used by Parcel readers to rebuild a whole list through the Parcel constructor.
     */
    public static final Creator<CompetingItemDetailList> CREATOR =
            new Creator<CompetingItemDetailList>() {
                @Override
                public CompetingItemDetailList createFromParcel(Parcel in) {
                    return new CompetingItemDetailList(in);
                }

                @Override
                public CompetingItemDetailList[] newArray(int size) {
                    return new CompetingItemDetailList[size];
                }
            };

    private final List<CompetingItemDetail> mCompetingItemDetailList;

    /**
     * An empty list, for a service that declares no competing items.
     */
    public CompetingItemDetailList() {
        this(Collections.<CompetingItemDetail>emptyList());
    }

    public CompetingItemDetailList(List<CompetingItemDetail> competingItemDetailList) {
        // Copying first means later changes to the caller's list do not reach this instance.
        mCompetingItemDetailList = Collections.unmodifiableList(
                new ArrayList<>(competingItemDetailList));
    }

    protected CompetingItemDetailList(Parcel in) {
        // Each element is rebuilt with CompetingItemDetail.CREATOR, in the order writeTypedList
        // wrote them.
        mCompetingItemDetailList = Collections.unmodifiableList(
                in.createTypedArrayList(CompetingItemDetail.CREATOR));
    }

    public List<CompetingItemDetail> getCompetingItemDetailList() {
        return mCompetingItemDetailList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes each detail through its own writeToParcel, so the element format is owned by
        // CompetingItemDetail.
        dest.writeTypedList(mCompetingItemDetailList);
    }

    @Override
    public String toString() {
        return "CompetingItemDetailList{" +
                "competingItemDetailList=" + mCompetingItemDetailList +
                '}';
    }

}
