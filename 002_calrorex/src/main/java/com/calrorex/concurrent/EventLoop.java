/*
 * Contract for a single-thread task queue; implementations choose the thread.
 */
package com.calrorex.concurrent;

/**
 * A single thread that runs posted tasks in order.
 */
public interface EventLoop {

    void post(Runnable runnable);

    /**
     * Whether the calling thread is this loop's thread.
     */
    boolean inEventLoop();
}
