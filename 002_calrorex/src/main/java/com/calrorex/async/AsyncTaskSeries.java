/*
 * Chains tasks so that each starts only after the previous one resolves. startNext, which is
 * synchronized, takes the task at mNext and hooks it: its success calls startNext again and its
 * failure rejects the series. Then it starts the task, and running out of tasks resolves the
 * series. Once the series has settled, the next call to startNext stops the chain.
 */
package com.calrorex.async;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks one after another: each starts when the previous one resolves. The first failure
 * rejects the series and the rest are not started.
 */
public class AsyncTaskSeries<F extends Throwable> {

    private final List<AsyncTask<?, ? extends F>> mTasks = new ArrayList<>();
    private final DeferredObject<Void, F> mDeferred = new DeferredObject<>();

    /**
     * Index of the next task to start; tasks appended after start are picked up as long as the
     * chain has not yet reached the end.
     */
    private int mNext;
    private volatile AsyncTask<?, ? extends F> mRunning;

    public AsyncTaskSeries() {
        // Cancelling the series promise directly also stops the running task.
        mDeferred.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                cancelRunning();
            }
        });
    }

    public void append(AsyncTask<?, ? extends F> task) {
        mTasks.add(task);
    }

    public void start() {
        startNext();
    }

    private synchronized void startNext() {
        if (!mDeferred.isPending()) {
            return;
        }
        if (mNext == mTasks.size()) {
            mDeferred.resolve(null);
            return;
        }

        AsyncTask<?, ? extends F> task = mTasks.get(mNext++);
        // Kept so that cancel can reach the task in flight; it still points at the last task after
        // the series ends.
        mRunning = task;
        task.promise().done(new DoneCallback<Object>() {
            @Override
            public void onDone(Object result) {
                startNext();
            }
        }).fail(new FailCallback<F>() {
            @Override
            public void onFail(F e) {
                mDeferred.reject(e);
            }
        });
        task.start();
    }

    public Promise<Void, F> promise() {
        return mDeferred;
    }

    public void cancel() {
        mDeferred.cancel();
        cancelRunning();
    }

    private void cancelRunning() {
        AsyncTask<?, ? extends F> running = mRunning;
        if (running != null) {
            running.promise().cancel();
        }
    }

}
