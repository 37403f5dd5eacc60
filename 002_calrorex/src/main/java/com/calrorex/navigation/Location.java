/*
 * An immutable point and heading on the current map. It is made either by a Builder that takes all
 * three values at once or from a Parcel. Its Parcel form is three floats, x, y and theta, written
 * and read in that order.
 */
package com.calrorex.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place of the robot on the current map: x and y in metres, and the heading theta in radians.
 * Also the param of the event "event.action.navigation.NAVIGATION".
 */
public class Location implements Parcelable {

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    private final float mX;
    private final float mY;
    private final float mTheta;

    private Location(Builder builder) {
        mX = builder.mX;
        mY = builder.mY;
        mTheta = builder.mTheta;
    }

    /**
     * Read order must match writeToParcel: x, y, theta.
     */
    protected Location(Parcel in) {
        mX = in.readFloat();
        mY = in.readFloat();
        mTheta = in.readFloat();
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getTheta() {
        return mTheta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering these writes would swap values on the reading side with no error raised,
        // since a Parcel holds only the floats.
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeFloat(mTheta);
    }

    @Override
    public String toString() {
        return "Location{" +
                "x=" + mX +
                ", y=" + mY +
                ", theta=" + mTheta +
                '}';
    }

    public static class Builder {

        private final float mX;
        private final float mY;
        private final float mTheta;

        /**
         * All three values are required, so the Builder has no setters and no defaults.
         */
        public Builder(float x, float y, float theta) {
            mX = x;
            mY = y;
            mTheta = theta;
        }

        /**
         * Each call makes a new Location from the same values.
         */
        public Location build() {
            return new Location(this);
        }

    }

}
