/*
 * Receives the start, complete and stop events MediaPlayManager maps from media_status.
 */
package com.velrerix.cruzr.media_sdk.manager;

/**
 * 功能：视频播放状态的监听
 */
public interface VideoStatusListener {
    public void onVideoStart();

    public void onVideoComplete();

    public void onVideoStop();
}
