/*
 * Names a body posture and parcels it as that one string. Posture does not override equals, so a
 * posture read from a Parcel is a new object. Match it against RESET by comparing getName, not by
 * ==.
 */
package com.calrorex.motion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The posture the body is in, named after the action that left it there; RESET is the one the
 * reset action ("action://calrorex/reset") leaves.
 */
public class Posture implements Parcelable {

    public static final Posture RESET = new Posture("reset");

    public static final Creator<Posture> CREATOR = new Creator<Posture>() {
        @Override
        public Posture createFromParcel(Parcel in) {
            return new Posture(in.readString());
        }

        @Override
        public Posture[] newArray(int size) {
            return new Posture[size];
        }
    };

    private final String mName;

    /**
     * Any name is accepted, including null, which writeString and readString carry through.
     */
    public Posture(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }

    @Override
    public String toString() {
        return "Posture{" +
                "name='" + mName + '\'' +
                '}';
    }

}
