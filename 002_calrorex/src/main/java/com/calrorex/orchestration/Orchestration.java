/*
 * Immutable set of tracks, one of them chosen as the main track by its index. Builder gathers
 * tracks in order, so the index refers to the order of the addTrack and addTrackList calls. build
 * hands a copy of that list to the private constructor, which wraps it as unmodifiable.
 */
package com.calrorex.orchestration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks that play in parallel; the orchestration ends when its main track does.
 */
public class Orchestration {

    private final List<Track> mTrackList;
    private final int mMainTrackIndex;

    private Orchestration(List<Track> trackList, int mainTrackIndex) {
        mTrackList = Collections.unmodifiableList(trackList);
        mMainTrackIndex = mainTrackIndex;
    }

    public List<Track> getTrackList() {
        return mTrackList;
    }

    /**
     * @return the index in the track list of the track whose end ends the orchestration
     */
    public int getMainTrackIndex() {
        return mMainTrackIndex;
    }

    @Override
    public String toString() {
        return "Orchestration{" +
                "trackList=" + mTrackList +
                ", mainTrackIndex=" + mMainTrackIndex +
                '}';
    }

    public static class Builder {

        private final List<Track> mTrackList = new ArrayList<>();
        /**
         * Defaults to 0, the first track added, when setMainTrackIndex is never called.
         */
        private int mMainTrackIndex;

        public Builder addTrack(Track track) {
            mTrackList.add(track);
            return this;
        }

        public Builder addTrackList(List<Track> trackList) {
            mTrackList.addAll(trackList);
            return this;
        }

        public Builder setMainTrackIndex(int mainTrackIndex) {
            mMainTrackIndex = mainTrackIndex;
            return this;
        }

        public Orchestration build() {
            // The copy keeps the built Orchestration apart from later changes to this builder, so
            // one builder can make several orchestrations.
            return new Orchestration(new ArrayList<>(mTrackList), mMainTrackIndex);
        }
    }
}
