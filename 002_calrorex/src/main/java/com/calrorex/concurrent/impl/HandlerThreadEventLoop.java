/*
 * Backs EventLoop with one HandlerThread and a Handler on its looper. Posted tasks queue on that
 * looper, and inEventLoop compares loopers.
 */
package com.calrorex.concurrent.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.calrorex.concurrent.EventLoop;

/**
 * An {@link EventLoop} on its own HandlerThread, started by the constructor.
 */
public class HandlerThreadEventLoop implements EventLoop {

    private final HandlerThread mThread;
    private final Handler mHandler;

    public HandlerThreadEventLoop() {
        mThread = new HandlerThread("HandlerThreadEventLoop");
        // A daemon, so the loop never keeps a process (or a JVM running the app) alive by itself.
        mThread.setDaemon(true);
        mThread.start();
        // getLooper waits until the started thread has prepared its looper, which is why start
        // must come first.
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    @Override
    public boolean inEventLoop() {
        // On a thread without a looper, myLooper returns null, so the answer is false.
        return Looper.myLooper() == mThread.getLooper();
    }
}
