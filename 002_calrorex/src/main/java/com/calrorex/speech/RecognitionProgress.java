/*
 * A BaseProgress that adds one field, the recognized text. Instances come either from the Builder,
 * which sets the text after construction, or from a Parcel, where the text is read after the base
 * fields. legalProgresses names the two stages this type offers.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a recognition: listening once the microphone is open, then recognizing with the
 * text heard so far.
 */
public class RecognitionProgress extends BaseProgress {

    public static final String PROGRESS_LISTENING = "listening";
    public static final String PROGRESS_RECOGNIZING = "recognizing";

    public static final Parcelable.Creator<RecognitionProgress> CREATOR
            = new Parcelable.Creator<RecognitionProgress>() {
        @Override
        public RecognitionProgress createFromParcel(Parcel in) {
            return new RecognitionProgress(in);
        }

        @Override
        public RecognitionProgress[] newArray(int size) {
            return new RecognitionProgress[size];
        }
    };

    private String mText;

    /**
     * Read order must match writeToParcel: base fields first, then the text.
     */
    protected RecognitionProgress(Parcel in) {
        super(in);
        mText = in.readString();
    }

    /**
     * Sets only the base fields. mText stays null until build assigns it, so a progress made
     * through this constructor alone returns null from getText.
     */
    public RecognitionProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first and the text last, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mText);
    }

    /**
     * @return the text heard so far; "" while listening
     */
    public String getText() {
        return mText;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_LISTENING,
                PROGRESS_RECOGNIZING,
        };
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        /**
         * Defaults to "", so a progress built without setText, as while listening, has empty text
         * rather than null. setText(null) still stores null.
         */
        private String mText = "";

        public Builder(String progress) {
            super(progress);
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        @Override
        public RecognitionProgress build() {
            RecognitionProgress progress = new RecognitionProgress(this);
            // Assigned after construction through the private field, which the enclosing class can
            // reach from its nested Builder.
            progress.mText = mText;

            return progress;
        }

    }

}
