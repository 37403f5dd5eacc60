/*
 * Parcelable holder of the one text to be spoken, carried across processes as a single string.
 * Builder refuses null or empty text, while the parcel constructor takes whatever string was
 * written.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What to speak: the param of "/speech/synthesize".
 */
public class SynthesisOption implements Parcelable {

    /**
     * Lets the binder rebuild options on the receiving side, one by one or as arrays.
     */
    public static final Creator<SynthesisOption> CREATOR = new Creator<SynthesisOption>() {
        @Override
        public SynthesisOption createFromParcel(Parcel in) {
            return new SynthesisOption(in);
        }

        @Override
        public SynthesisOption[] newArray(int size) {
            return new SynthesisOption[size];
        }
    };

    private final String mText;

    /**
     * Private, so in code only Builder, which checks the text, can create an option.
     */
    private SynthesisOption(String text) {
        mText = text;
    }

    /**
     * Reads back the one string that writeToParcel wrote. Nothing is checked here, so a parcel may
     * yield null text.
     */
    protected SynthesisOption(Parcel in) {
        mText = in.readString();
    }

    public String getText() {
        return mText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    @Override
    public String toString() {
        return "SynthesisOption{" +
                "text='" + mText + '\'' +
                '}';
    }

    public static class Builder {

        private final String mText;

        /**
         * @throws IllegalArgumentException if text is null or empty: there is nothing to speak
         */
        public Builder(String text) {
            // TextUtils.isEmpty is true for both null and "", so both are rejected before any
            // option exists.
            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException("Illegal text argument which is null or empty.");
            }

            mText = text;
        }

        public SynthesisOption build() {
            return new SynthesisOption(mText);
        }

    }

}
