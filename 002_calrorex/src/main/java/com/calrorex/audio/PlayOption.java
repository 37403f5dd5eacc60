/*
 * Parcelable description of one playback request: audio Uri, stream type and start offset. The
 * constructors are protected, so code outside the package and its subclasses gets instances
 * through Builder, which checks its arguments, or through CREATOR when reading a Parcel.
 */
package com.calrorex.audio;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PlayOption implements Parcelable {

    /**
     * 提示音流
     */
    public static final int STREAM_NOTIFICATION = 0;

    /**
     * 主人对话语音流
     */
    public static final int STREAM_SPEECH = 1;

    /**
     * 音乐流
     */
    public static final int STREAM_MUSIC = 2;

    /**
     * CREATOR is the static field that Android's Parcelable machinery looks up to rebuild
     * instances from a Parcel.
     */
    public static final Creator<PlayOption> CREATOR = new Creator<PlayOption>() {

        @Override
        public PlayOption createFromParcel(Parcel in) {
            return new PlayOption(in);
        }

        @Override
        public PlayOption[] newArray(int size) {
            return new PlayOption[size];
        }

    };

    private Uri audioUri;
    private int streamType;
    /**
     * Stays 0 unless a Builder sets it; the class itself fixes no unit for it.
     */
    private long offsetTime;

    protected PlayOption(Uri uri, int streamType) {
        audioUri = uri;
        this.streamType = streamType;
    }

    protected PlayOption(Parcel in) {
        // Fields are read in the same order writeToParcel writes them (Uri, int, long); changing
        // only one of the two orders corrupts the decoded values.
        audioUri = in.readParcelable(Uri.class.getClassLoader());
        streamType = in.readInt();
        offsetTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 signals that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(audioUri, i);
        parcel.writeInt(streamType);
        parcel.writeLong(offsetTime);
    }

    public Uri getAudioUri() {
        return audioUri;
    }

    public int getStreamType() {
        return streamType;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    @Override
    public String toString() {
        return "PlayOption{" +
                "audioUri=" + audioUri +
                ", streamType=" + streamType +
                ", offsetTime=" + offsetTime +
                '}';
    }

    public static class Builder {

        private Uri audioUri;
        private int streamType;
        private long offsetTime;

        public Builder(Uri uri, int streamType) {
            if (null == uri) {
                throw new IllegalArgumentException("Argument audioUri is null.");
            }

            // Accepts only 0 to 2, the STREAM_* range; for example, 3 or -1 throws.
            if (streamType < STREAM_NOTIFICATION || streamType > STREAM_MUSIC) {
                throw new IllegalArgumentException(
                        "Illegal streamType argument." +
                                " See PlayOption.STREAM_* constants."
                );
            }

            audioUri = uri;
            this.streamType = streamType;
        }

        public Builder setOffsetTime(long offsetTime) {
            if (offsetTime < 0) {
                throw new IllegalArgumentException("Argument offsetTime < 0.");
            }

            this.offsetTime = offsetTime;
            return this;
        }

        /**
         * Copies an existing option without re-running the Uri and stream checks, so its values
         * carry over as they are.
         */
        public Builder(PlayOption option) {
            this.audioUri = option.audioUri;
            this.streamType = option.streamType;
            this.offsetTime = option.offsetTime;
        }

        public PlayOption build() {
            // offsetTime is assigned after construction because the constructor takes only the Uri
            // and the stream type.
            PlayOption option = new PlayOption(audioUri, streamType);
            option.offsetTime = offsetTime;
            return option;
        }

    }

}
