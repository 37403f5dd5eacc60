/*
 * Maps a track type string to a TrackPlayer for that type.
 */
package com.calrorex.orchestration;

/**
 * Creates the player of one track type; callers fix the option type.
 */
public interface TrackPlayerFactory {

    TrackPlayer createPlayer(String type);
}
