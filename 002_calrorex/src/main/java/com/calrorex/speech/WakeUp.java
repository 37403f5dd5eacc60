/*
 * Parcelable value holding the wake word that woke the robot. It is created through Builder and
 * carried between processes as a single string.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wake-up of the robot: the wake word it heard. The payload of the event
 * "event.action.speech.WAKE_UP".
 */
public class WakeUp implements Parcelable {

    public static final Creator<WakeUp> CREATOR = new Creator<WakeUp>() {
        @Override
        public WakeUp createFromParcel(Parcel in) {
            return new WakeUp(in);
        }

        @Override
        public WakeUp[] newArray(int size) {
            return new WakeUp[size];
        }
    };

    private final String mWakeWord;

    /**
     * Private, so values are made only through Builder or from a parcel.
     */
    private WakeUp(String wakeWord) {
        mWakeWord = wakeWord;
    }

    /**
     * Must read exactly what writeToParcel writes: one string, which may be null.
     */
    protected WakeUp(Parcel in) {
        mWakeWord = in.readString();
    }

    public String getWakeWord() {
        return mWakeWord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mWakeWord);
    }

    @Override
    public String toString() {
        return "WakeUp{" +
                "wakeWord='" + mWakeWord + '\'' +
                '}';
    }

    public static class Builder {

        private final String mWakeWord;

        /**
         * Unlike SynthesisOption.Builder, this makes no check, so a null or empty wake word is
         * accepted.
         */
        public Builder(String wakeWord) {
            mWakeWord = wakeWord;
        }

        public WakeUp build() {
            return new WakeUp(mWakeWord);
        }

    }

}
