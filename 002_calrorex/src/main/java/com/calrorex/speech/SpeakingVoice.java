/*
 * An immutable voice, made of an id and a display name. The Builder creates it, and it crosses
 * processes as a Parcel of two strings.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voice a synthesizer speaks in.
 */
public class SpeakingVoice implements Parcelable {

    public static final Creator<SpeakingVoice> CREATOR = new Creator<SpeakingVoice>() {
        @Override
        public SpeakingVoice createFromParcel(Parcel in) {
            return new SpeakingVoice(in);
        }

        @Override
        public SpeakingVoice[] newArray(int size) {
            return new SpeakingVoice[size];
        }
    };

    private final String mId;
    private final String mName;

    /**
     * Private, so outside this class a voice comes only from the Builder, which guarantees a
     * non-empty id, or from a Parcel, which restores whatever was written.
     */
    private SpeakingVoice(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * Read order must match writeToParcel: the id, then the name.
     */
    protected SpeakingVoice(Parcel in) {
        mId = in.readString();
        mName = in.readString();
    }

    public String getId() {
        return mId;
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
        dest.writeString(mId);
        dest.writeString(mName);
    }

    @Override
    public String toString() {
        return "SpeakingVoice{" +
                "id='" + mId + '\'' +
                ", name='" + mName + '\'' +
                '}';
    }

    public static class Builder {

        private final String mId;
        /**
         * Defaults to "", so a voice built without setName has an empty name. setName does not
         * check its argument, so null can be stored.
         */
        private String mName = "";

        /**
         * @throws IllegalArgumentException if id is null or empty
         */
        public Builder(String id) {
            // Both null and "" are rejected. RecognitionResult.Builder, by contrast, accepts empty
            // text.
            if (id == null || id.isEmpty()) {
                throw new IllegalArgumentException("Illegal id argument which is null or empty.");
            }

            mId = id;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public SpeakingVoice build() {
            return new SpeakingVoice(mId, mName);
        }

    }

}
