/*
 * An immutable parcelable that holds one recognized text string. The Builder rejects null, and the
 * Parcel form is that single string.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a recognition heard, as text.
 */
public class RecognitionResult implements Parcelable {

    public static final Creator<RecognitionResult> CREATOR = new Creator<RecognitionResult>() {
        @Override
        public RecognitionResult createFromParcel(Parcel in) {
            return new RecognitionResult(in);
        }

        @Override
        public RecognitionResult[] newArray(int size) {
            return new RecognitionResult[size];
        }
    };

    private final String mText;

    /**
     * Private, so outside this class a result comes only from the Builder or from a Parcel.
     */
    private RecognitionResult(String text) {
        mText = text;
    }

    protected RecognitionResult(Parcel in) {
        // Reads the one string that writeToParcel writes, so the two must change together.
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
        // The text is shown in single quotes, so an empty result prints as text=''.
        return "RecognitionResult{" +
                "text='" + mText + '\'' +
                '}';
    }

    public static class Builder {

        private final String mText;

        /**
         * @throws IllegalArgumentException if text is null
         */
        public Builder(String text) {
            if (text == null) {
                throw new IllegalArgumentException("Illegal text argument which is null.");
            }

            mText = text;
        }

        public RecognitionResult build() {
            return new RecognitionResult(mText);
        }

    }

}
