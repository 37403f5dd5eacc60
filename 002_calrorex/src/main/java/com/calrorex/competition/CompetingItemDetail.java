/*
 * A parcelable, immutable description of one competing item and the call paths that take it. It is
 * built with the nested Builder and rebuilt from a Parcel on the receiving side. Both constructors
 * wrap the call path list as unmodifiable, and the builder path copies it first. As a result,
 * neither later builder edits nor callers of getCallPathList can change an instance.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A competing item as its service declares it: the item id and the call paths that take it.
 */
public class CompetingItemDetail implements Parcelable {

    /**
     * Lets Parcel readers such as createTypedArrayList rebuild details with the Parcel
     * constructor.
     */
    public static final Creator<CompetingItemDetail> CREATOR = new Creator<CompetingItemDetail>() {
        @Override
        public CompetingItemDetail createFromParcel(Parcel in) {
            return new CompetingItemDetail(in);
        }

        @Override
        public CompetingItemDetail[] newArray(int size) {
            return new CompetingItemDetail[size];
        }
    };

    private final String mService;
    private final String mItemId;
    private final List<String> mCallPathList;

    private CompetingItemDetail(Builder builder) {
        mService = builder.mService;
        mItemId = builder.mItemId;
        // The copy detaches the instance from the builder, so call paths added after build do not
        // show up here.
        mCallPathList = Collections.unmodifiableList(new ArrayList<>(builder.mCallPathList));
    }

    /**
     * Read order must match writeToParcel: service, item id, call paths.
     */
    protected CompetingItemDetail(Parcel in) {
        mService = in.readString();
        mItemId = in.readString();
        // The list read back is wrapped the same way as in the builder path, so an unparcelled
        // detail is read-only too.
        mCallPathList = Collections.unmodifiableList(in.createStringArrayList());
    }

    public String getService() {
        return mService;
    }

    public String getItemId() {
        return mItemId;
    }

    public List<String> getCallPathList() {
        return mCallPathList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mService);
        dest.writeString(mItemId);
        // Written as a string list so that createStringArrayList reads it back in the same order.
        dest.writeStringList(mCallPathList);
    }

    @Override
    public String toString() {
        return "CompetingItemDetail{" +
                "service='" + mService + '\'' +
                ", itemId='" + mItemId + '\'' +
                ", callPathList=" + mCallPathList +
                '}';
    }

    /**
     * Service and item id are fixed when the builder is made. Only call paths accumulate, in call
     * order.
     */
    public static class Builder {

        private final String mService;
        private final String mItemId;
        private final List<String> mCallPathList = new ArrayList<>();

        public Builder(String service, String itemId) {
            mService = service;
            mItemId = itemId;
        }

        /**
         * Returns the builder so calls can be chained. A path added twice is kept twice, because a
         * plain list is used.
         */
        public Builder addCallPath(String path) {
            mCallPathList.add(path);
            return this;
        }

        public CompetingItemDetail build() {
            return new CompetingItemDetail(this);
        }

    }

}
