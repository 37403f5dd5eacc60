/*
 * Ties a piece of work to its own promise and an executor. start posts onStart to the executor,
 * the subclass settles the promise through resolve or reject, and callers observe it through
 * promise(). A cancelled callback registered at construction turns a cancel of the promise into a
 * call to onCancel, which is skipped when the task never started.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A unit of work that owns its promise. {@link #onStart()} runs on the executor, and cancelling
 * the promise calls {@link #onCancel()} there, but only once onStart has run.
 */
public abstract class AsyncTask<D, F extends Throwable> {

    private final Executor mExecutor;
    private final AbstractPromise<D, F> mDeferred;

    /**
     * Written and read on the executor.
     */
    private volatile boolean mStarted;

    AsyncTask(Executor executor, AbstractPromise<D, F> deferred) {
        mExecutor = executor;
        mDeferred = deferred;
        // Registered here so it is in place before any caller can cancel; it runs on the executor
        // after the promise is cancelled.
        mDeferred.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                if (mStarted) {
                    onCancel();
                }
            }
        });
    }

    public AsyncTask(Executor executor) {
        this(executor, new DeferredObject<D, F>(executor));
    }

    public AsyncTask(final Handler handler) {
        this(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    /**
     * 使用主线程的 {@link Handler} 执行回调
     */
    public AsyncTask() {
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * Posts {@link #onStart()} to the executor, so it runs after anything queued before, such as
     * the onInterrupt of a task this one replaces. A task settled before then does not start.
     */
    public void start() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If the promise was already cancelled or settled, onStart is skipped and mStarted
                // stays false, so onCancel is not called either.
                if (!mDeferred.isPending()) {
                    return;
                }

                mStarted = true;
                onStart();
            }
        });
    }

    protected abstract void onStart();

    protected void onCancel() {
    }

    protected boolean resolve(D result) {
        return mDeferred.resolve(result);
    }

    protected boolean reject(F fail) {
        return mDeferred.reject(fail);
    }

    public Promise<D, F> promise() {
        return mDeferred;
    }

}
