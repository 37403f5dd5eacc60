/*
 * Carries a part change across a Parcel as an int type and the Part it concerns. writeToParcel
 * writes the type and then the part, and the Parcel constructor reads them in that same order, so
 * the two must always change together.
 */
package com.calrorex.part;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What happened to a part: type 1 connected, 2 disconnected, 3 its children changed.
 */
public class PartEvent implements Parcelable {

    public static final Creator<PartEvent> CREATOR = new Creator<PartEvent>() {
        @Override
        public PartEvent createFromParcel(Parcel in) {
            return new PartEvent(in);
        }

        @Override
        public PartEvent[] newArray(int size) {
            return new PartEvent[size];
        }
    };

    private final int mType;
    private final Part mPart;

    public PartEvent(int type, Part part) {
        mType = type;
        mPart = part;
    }

    protected PartEvent(Parcel in) {
        mType = in.readInt();
        // The part is read with Part's class loader, so its concrete class can be found on the
        // receiving side.
        mPart = in.readParcelable(Part.class.getClassLoader());
    }

    public int getType() {
        return mType;
    }

    public Part getPart() {
        return mPart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeParcelable(mPart, flags);
    }

    @Override
    public String toString() {
        return "PartEvent{" +
                "type=" + mType +
                ", part=" + mPart +
                '}';
    }

}
