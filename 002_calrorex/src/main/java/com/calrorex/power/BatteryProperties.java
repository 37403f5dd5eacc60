/*
 * An immutable battery snapshot built through Builder, which requires the level and leaves
 * charging false unless it is set. It crosses a Parcel as two ints, the level and then the
 * charging flag. The Parcel constructor reads them in that same order.
 */
package com.calrorex.power;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The battery's state: its level in percent and whether it is charging.
 */
public class BatteryProperties implements Parcelable {

    public static final Creator<BatteryProperties> CREATOR = new Creator<BatteryProperties>() {
        @Override
        public BatteryProperties createFromParcel(Parcel in) {
            return new BatteryProperties(in);
        }

        @Override
        public BatteryProperties[] newArray(int size) {
            return new BatteryProperties[size];
        }
    };

    private final int mLevel;
    private final boolean mCharging;

    /**
     * Copies the builder's values, so later calls on the same builder do not change an object
     * already built.
     */
    private BatteryProperties(Builder builder) {
        mLevel = builder.mLevel;
        mCharging = builder.mCharging;
    }

    protected BatteryProperties(Parcel in) {
        mLevel = in.readInt();
        // The flag travels as an int: writeToParcel writes 1 for true and 0 for false, and any
        // non-zero value reads back as true.
        mCharging = in.readInt() != 0;
    }

    /**
     * @return the charge left, 0 to 100
     */
    public int getLevel() {
        return mLevel;
    }

    public boolean isCharging() {
        return mCharging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLevel);
        dest.writeInt(mCharging ? 1 : 0);
    }

    @Override
    public String toString() {
        return "BatteryProperties{" +
                "level=" + mLevel +
                ", charging=" + mCharging +
                '}';
    }

    public static class Builder {

        private final int mLevel;
        /**
         * Not final and false by default, so a builder without a setCharging call yields a
         * not-charging state.
         */
        private boolean mCharging;

        public Builder(int level) {
            mLevel = level;
        }

        public Builder setCharging(boolean charging) {
            mCharging = charging;
            return this;
        }

        public BatteryProperties build() {
            return new BatteryProperties(this);
        }

    }

}
