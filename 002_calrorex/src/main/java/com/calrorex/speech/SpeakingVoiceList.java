/*
 * An immutable, parcelable list of SpeakingVoice values that is read and written as a typed list.
 */
package com.calrorex.speech;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The voices of a synthesizer, the result of "/speech/synthesis/speaking-voice/list".
 */
public class SpeakingVoiceList implements Parcelable {

    public static final Creator<SpeakingVoiceList> CREATOR = new Creator<SpeakingVoiceList>() {
        @Override
        public SpeakingVoiceList createFromParcel(Parcel in) {
            return new SpeakingVoiceList(in);
        }

        @Override
        public SpeakingVoiceList[] newArray(int size) {
            return new SpeakingVoiceList[size];
        }
    };

    private final List<SpeakingVoice> mSpeakingVoiceList;

    public SpeakingVoiceList(List<SpeakingVoice> speakingVoiceList) {
        // Copies the given list before wrapping it, so later changes to the caller's list do not
        // show here, and the getter can hand it out without copying. A null argument fails in the
        // ArrayList constructor.
        mSpeakingVoiceList = Collections.unmodifiableList(new ArrayList<>(speakingVoiceList));
    }

    protected SpeakingVoiceList(Parcel in) {
        // createTypedArrayList reads the count and items that writeTypedList writes, rebuilding
        // each voice through SpeakingVoice.CREATOR.
        mSpeakingVoiceList = Collections.unmodifiableList(
                in.createTypedArrayList(SpeakingVoice.CREATOR));
    }

    public List<SpeakingVoice> getSpeakingVoiceList() {
        return mSpeakingVoiceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mSpeakingVoiceList);
    }

    @Override
    public String toString() {
        return "SpeakingVoiceList{" +
                "speakingVoiceList=" + mSpeakingVoiceList +
                '}';
    }

}
