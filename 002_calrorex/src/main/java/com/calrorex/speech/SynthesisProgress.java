/*
 * Progress report of a synthesis: a BaseProgress whose only legal stage is "speaking", plus a
 * count of characters spoken. Builder sets the count after constructing the object. The parcel
 * form appends the count after the base fields.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * Progress of a synthesis: how many characters of the text are spoken.
 */
public class SynthesisProgress extends BaseProgress {

    public static final String PROGRESS_SPEAKING = "speaking";

    public static final Parcelable.Creator<SynthesisProgress> CREATOR
            = new Parcelable.Creator<SynthesisProgress>() {
        @Override
        public SynthesisProgress createFromParcel(Parcel in) {
            return new SynthesisProgress(in);
        }

        @Override
        public SynthesisProgress[] newArray(int size) {
            return new SynthesisProgress[size];
        }
    };

    /**
     * Not final, because build assigns it after construction. A progress built without
     * setSpokenLength reports 0.
     */
    private int mSpokenLength;

    /**
     * Read order must match writeToParcel: base fields first, then the spoken length.
     */
    protected SynthesisProgress(Parcel in) {
        super(in);
        mSpokenLength = in.readInt();
    }

    /**
     * Passes only what BaseProgress needs. The spoken length is set later by build, so calling
     * this constructor directly leaves it 0.
     */
    public SynthesisProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, so it must also be read last, after super(in).
        dest.writeInt(mSpokenLength);
    }

    /**
     * @return the number of characters of the text spoken so far
     */
    public int getSpokenLength() {
        return mSpokenLength;
    }

    /**
     * Only PROGRESS_SPEAKING is accepted as the progress name for this type.
     */
    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_SPEAKING,
        };
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private int mSpokenLength;

        public Builder(String progress) {
            super(progress);
        }

        public Builder setSpokenLength(int spokenLength) {
            mSpokenLength = spokenLength;
            return this;
        }

        @Override
        public SynthesisProgress build() {
            SynthesisProgress progress = new SynthesisProgress(this);
            progress.mSpokenLength = mSpokenLength;

            return progress;
        }

    }

}
