/*
 * Runs a keyed set of tasks at once and reduces their promises to one Void promise. Tasks are
 * added with put before start. start counts them, hooks a done and a fail callback on each, then
 * starts them. Each success lowers the pending count and the last one resolves the promise; any
 * failure rejects it, and later outcomes are ignored because the promise settles only once.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs tasks side by side. Resolves when all resolve, rejects on the first failure.
 */
public class AsyncTaskParallel<F extends Throwable> {

    /**
     * LinkedHashMap keeps insertion order, so tasks start in the order they were put; a repeated
     * key replaces the earlier task.
     */
    private final Map<String, AsyncTask<?, ? extends F>> mTasks = new LinkedHashMap<>();
    private final DeferredObject<Void, F> mDeferred;

    /**
     * On the first failure, also cancel the other tasks.
     */
    private final boolean mFailFast;

    private int mPending;

    public AsyncTaskParallel() {
        this(new Handler(Looper.getMainLooper()), false);
    }

    public AsyncTaskParallel(Handler handler, boolean failFast) {
        mDeferred = new DeferredObject<>(handler);
        mFailFast = failFast;
        // Cancelling the combined promise, directly or through cancel(), also cancels every task.
        mDeferred.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                cancelTasks();
            }
        });
    }

    public void put(String key, AsyncTask<?, ? extends F> task) {
        mTasks.put(key, task);
    }

    public synchronized void start() {
        // With no tasks the promise resolves at once. For example, three tasks set the count to 3,
        // and only the third success brings it to 0.
        mPending = mTasks.size();
        if (mPending == 0) {
            mDeferred.resolve(null);
            return;
        }

        for (AsyncTask<?, ? extends F> task : mTasks.values()) {
            task.promise().done(new DoneCallback<Object>() {
                @Override
                public void onDone(Object result) {
                    synchronized (AsyncTaskParallel.this) {
                        if (--mPending == 0) {
                            mDeferred.resolve(null);
                        }
                    }
                }
            }).fail(new FailCallback<F>() {
                @Override
                public void onFail(F e) {
                    mDeferred.reject(e);
                    if (mFailFast) {
                        cancelTasks();
                    }
                }
            });
            task.start();
        }
    }

    public Promise<Void, F> promise() {
        return mDeferred;
    }

    /**
     * Cancels the promise and every task still pending, also after the promise has failed.
     */
    public void cancel() {
        mDeferred.cancel();
        cancelTasks();
    }

    private void cancelTasks() {
        for (AsyncTask<?, ? extends F> task : mTasks.values()) {
            task.promise().cancel();
        }
    }

}
