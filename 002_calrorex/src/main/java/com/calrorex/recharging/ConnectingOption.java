/*
 * An option object with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so it takes no room in a Parcel. Any field added later must be written and read in the
 * same order in both.
 */
package com.calrorex.recharging;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The param of "/recharging/charging-station/connect". It has no settings yet: build it with
 * {@link Builder}.
 */
public class ConnectingOption implements Parcelable {

    public static final Creator<ConnectingOption> CREATOR = new Creator<ConnectingOption>() {
        @Override
        public ConnectingOption createFromParcel(Parcel in) {
            return new ConnectingOption(in);
        }

        @Override
        public ConnectingOption[] newArray(int size) {
            return new ConnectingOption[size];
        }
    };

    private ConnectingOption(Builder builder) {
    }

    protected ConnectingOption(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The builder holds no state; build always returns a new, empty option.
     */
    public static class Builder {

        public ConnectingOption build() {
            return new ConnectingOption(this);
        }

    }

}
