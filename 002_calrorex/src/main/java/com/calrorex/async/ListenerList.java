/*
 * Keeps listeners in a copy-on-write list and notifies them by posting one runnable per listener
 * to the handler. Callbacks therefore run on the handler's thread after forEach has returned.
 */
package com.calrorex.async;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners whose callbacks are posted to a Handler. Holds no lock of its own, so callers may use
 * the list itself as their monitor.
 */
public class ListenerList<L> {

    private final Handler mHandler;
    /**
     * Iteration works on a snapshot, so register or unregister during forEach does not disturb it.
     * Duplicates are kept, so a listener registered twice is called twice.
     */
    private final List<L> mListeners = new CopyOnWriteArrayList<>();

    public ListenerList(Handler handler) {
        mHandler = handler;
    }

    public void register(L listener) {
        mListeners.add(listener);
    }

    /**
     * Removes one registration of the listener.
     *
     * @return false when the listener was not registered
     */
    public boolean unregister(L listener) {
        return mListeners.remove(listener);
    }

    public void forEach(final Consumer<L> consumer) {
        for (final L listener : mListeners) {
            // A listener unregistered after this post still receives the queued callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    consumer.accept(listener);
                }
            });
        }
    }

}
