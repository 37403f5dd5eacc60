/*
 * Receives the start, complete and stop events MediaPlayManager maps from music_status.
 */
package com.velrerix.cruzr.media_sdk.manager;

/**
 * 功能：播放音乐监听
 */
public interface MusicStatusListener {
    public void onMusicStart();
    public void onMusicComplete();
    public void onMusicStop();
}
