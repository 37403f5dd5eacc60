/*
 * Progress of an audio play that can be parcelled: the base progress fields plus the play
 * position. Builder creates it, and CREATOR rebuilds it from a Parcel.
 */
package com.calrorex.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.parcelable.BaseProgress;

/**
 * 音频播放进度：已播放到的位置。
 */
public class PlayProgress extends BaseProgress {

    /**
     * The only progress name that legalProgresses allows.
     */
    public static final String PROGRESS_PLAYING = "playing";

    public static final Parcelable.Creator<PlayProgress> CREATOR
            = new Parcelable.Creator<PlayProgress>() {
        @Override
        public PlayProgress createFromParcel(Parcel in) {
            return new PlayProgress(in);
        }

        @Override
        public PlayProgress[] newArray(int size) {
            return new PlayProgress[size];
        }
    };

    /**
     * Not final, because Builder.build sets it after the base constructor has run.
     */
    private long position;

    /**
     * Read order must match writeToParcel: base fields first, then position.
     */
    protected PlayProgress(Parcel in) {
        super(in);
        position = in.readLong();
    }

    /**
     * Leaves position at 0; only Builder.build fills it in.
     */
    public PlayProgress(Builder builder) {
        super(builder);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(position);
    }

    /**
     * @return ms from the audio's start to where it now plays
     */
    public long getPosition() {
        return position;
    }

    @Override
    protected String[] legalProgresses() {
        return new String[]{
                PROGRESS_PLAYING,
        };
    }

    public static class Builder extends BaseProgress.GenericBuilder<Builder> {

        /**
         * Stays 0 when setPosition is never called.
         */
        private long position;

        public Builder(String progress) {
            super(progress);
        }

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        @Override
        public PlayProgress build() {
            PlayProgress progress = new PlayProgress(this);
            // Set after construction because PlayProgress(Builder) does not read it; for example,
            // setPosition(1500) gives getPosition() 1500.
            progress.position = position;

            return progress;
        }

    }

}
