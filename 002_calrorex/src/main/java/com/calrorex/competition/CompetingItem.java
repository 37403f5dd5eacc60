/*
 * A parcelable value that names one competing item by service and item id, plus a session-wide
 * flag. It crosses processes through writeToParcel and CREATOR, which must stay in step field by
 * field. Equality and hashing use only service and item id. Sets and maps of items therefore treat
 * a session-wide copy and a plain copy of the same pair as one entry.
 */
package com.calrorex.competition;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item a competition session claims: an item id declared by a service. Two items are equal
 * when their service and item id are equal.
 */
public class CompetingItem implements Parcelable {

    /**
     * Used by Parcel readers such as createTypedArrayList to rebuild items from their written
     * form.
     */
    public static final Creator<CompetingItem> CREATOR = new Creator<CompetingItem>() {
        @Override
        public CompetingItem createFromParcel(Parcel in) {
            return new CompetingItem(in);
        }

        @Override
        public CompetingItem[] newArray(int size) {
            return new CompetingItem[size];
        }
    };

    private final String mService;
    private final String mItemId;
    /**
     * True for an item of another service that every call of the session takes, although none of
     * the session's call paths is declared for it (e.g. navigating takes the locomotor).
     */
    private final boolean mSessionWide;

    public CompetingItem(String service, String itemId) {
        // Items made through this constructor are never session-wide.
        this(service, itemId, false);
    }

    public CompetingItem(String service, String itemId, boolean sessionWide) {
        mService = service;
        mItemId = itemId;
        mSessionWide = sessionWide;
    }

    /**
     * Read order must match writeToParcel: service, item id, session-wide flag.
     */
    protected CompetingItem(Parcel in) {
        mService = in.readString();
        mItemId = in.readString();
        // The flag travels as a byte, and any nonzero byte reads as true, which matches the 1 or 0
        // written in writeToParcel.
        mSessionWide = in.readByte() != 0;
    }

    public String getService() {
        return mService;
    }

    public String getItemId() {
        return mItemId;
    }

    public boolean isSessionWide() {
        return mSessionWide;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mService);
        dest.writeString(mItemId);
        dest.writeByte((byte) (mSessionWide ? 1 : 0));
    }

    /**
     * The session-wide flag is not compared, so one service and item id pair is one item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CompetingItem that = (CompetingItem) o;
        // A null field equals only another null. For example, two items with a null service and
        // the same item id are equal.
        return (mService == null ? that.mService == null : mService.equals(that.mService))
                && (mItemId == null ? that.mItemId == null : mItemId.equals(that.mItemId));
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, with a null field counting as 0. For example, service null
        // and item id "a" hash to 31 * 0 + "a".hashCode().
        int result = mService == null ? 0 : mService.hashCode();
        result = 31 * result + (mItemId == null ? 0 : mItemId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CompetingItem{" +
                "service='" + mService + '\'' +
                ", itemId='" + mItemId + '\'' +
                ", sessionWide=" + mSessionWide +
                '}';
    }

}
