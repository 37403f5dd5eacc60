/*
 * An immutable pose reading built through Builder, which takes x, y and theta all at once. It
 * crosses a Parcel as three floats in x, y, theta order. Swapping two reads would not fail; it
 * would silently mix up the coordinates.
 */
package com.calrorex.property;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the odometer of the robot's base tells: the pose it has reckoned, x and y in metres and
 * theta in radians.
 */
public class Odometer implements Parcelable {

    public static final Creator<Odometer> CREATOR = new Creator<Odometer>() {
        @Override
        public Odometer createFromParcel(Parcel in) {
            return new Odometer(in);
        }

        @Override
        public Odometer[] newArray(int size) {
            return new Odometer[size];
        }
    };

    private final float mX;
    private final float mY;
    private final float mTheta;

    private Odometer(Builder builder) {
        mX = builder.mX;
        mY = builder.mY;
        mTheta = builder.mTheta;
    }

    /**
     * The reads follow the write order x, y, theta. A float field added later must be read at the
     * same position where it is written.
     */
    protected Odometer(Parcel in) {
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
        dest.writeFloat(mX);
        dest.writeFloat(mY);
        dest.writeFloat(mTheta);
    }

    @Override
    public String toString() {
        return "Odometer{" +
                "x=" + mX +
                ", y=" + mY +
                ", theta=" + mTheta +
                '}';
    }

    public static class Builder {

        /**
         * All three values are final and required by the constructor, so no coordinate falls back
         * to a default.
         */
        private final float mX;
        private final float mY;
        private final float mTheta;

        public Builder(float x, float y, float theta) {
            mX = x;
            mY = y;
            mTheta = theta;
        }

        public Odometer build() {
            return new Odometer(this);
        }

    }

}
