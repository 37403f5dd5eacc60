/*
 * A progress report of an express: the emotion Uri on the face and which loop of it, written after
 * the BaseProgress fields when parcelled. "expressing" is its only legal progress, and Builder
 * gathers both values for build() to copy into the new instance.
 */
package com.calrorex.emotion;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * 表情表达进度：正在表达的表情，及其第几遍。
 */
public class ExpressingProgress extends BaseProgress {

    public static final String PROGRESS_EXPRESSING = "expressing";

    public static final Parcelable.Creator<ExpressingProgress> CREATOR
            = new Parcelable.Creator<ExpressingProgress>() {
        @Override
        public ExpressingProgress createFromParcel(Parcel in) {
            return new ExpressingProgress(in);
        }

        @Override
        public ExpressingProgress[] newArray(int size) {
            return new ExpressingProgress[size];
        }
    };

    /**
     * Neither field is final, because build() sets them after the constructor has passed the
     * builder to BaseProgress; through the public constructor alone they stay null and 0.
     */
    private Uri emotionUri;
    private int loop;

    /**
     * Read order must match writeToParcel: base fields first, then emotionUri, then loop.
     */
    protected ExpressingProgress(Parcel in) {
        super(in);
        // Uri's class loader is passed so the parcel can find the Uri class when rebuilding the
        // value.
        emotionUri = in.readParcelable(Uri.class.getClassLoader());
        loop = in.readInt();
    }

    public ExpressingProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(emotionUri, flags);
        dest.writeInt(loop);
    }

    public Uri getEmotionUri() {
        return emotionUri;
    }

    /**
     * @return the loop now shown, counted from 1
     */
    public int getLoop() {
        return loop;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_EXPRESSING,
        };
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        private Uri emotionUri;
        /**
         * 0 until setLoop is called.
         */
        private int loop;

        public Builder(String progress) {
            super(progress);
        }

        public Builder setEmotionUri(Uri emotionUri) {
            this.emotionUri = emotionUri;
            return this;
        }

        public Builder setLoop(int loop) {
            this.loop = loop;
            return this;
        }

        @Override
        public ExpressingProgress build() {
            ExpressingProgress progress = new ExpressingProgress(this);
            progress.emotionUri = emotionUri;
            progress.loop = loop;

            return progress;
        }

    }

}
