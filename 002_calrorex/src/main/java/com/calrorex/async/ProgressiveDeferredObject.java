/*
 * Deferred object that adds progress reporting to AbstractPromise and serves as its own promise.
 * Progress callbacks are collected only while the deferred is pending. Each report posts one
 * Runnable per registered callback to the executor, and callbacks registered later never see
 * earlier reports. The done, always, fail and cancelled overrides only narrow the return type, so
 * chained calls stay a ProgressivePromise.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class ProgressiveDeferredObject<D, F extends Throwable, P>
        extends AbstractPromise<D, F>
        implements ProgressiveDeferred<D, F, P> {

    /**
     * Read and modified only inside synchronized(this), in report and progress.
     */
    private final List<ProgressCallback<? super P>> mProgressCallbacks = new LinkedList<>();

    public ProgressiveDeferredObject(Executor executor) {
        super(executor);
    }

    public ProgressiveDeferredObject(final Handler handler) {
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
    public ProgressiveDeferredObject() {
        this(new Handler(Looper.getMainLooper()));
    }

    @Override
    public boolean resolve(D result) {
        return super.resolve(result);
    }

    @Override
    public boolean reject(F fail) {
        return super.reject(fail);
    }

    @Override
    public boolean report(final P progress) {
        synchronized (this) {
            // Once the deferred is no longer pending, the progress is dropped and false tells the
            // caller nothing was delivered.
            if (!isPending()) {
                return false;
            }

            // Each callback gets its own Runnable, so with a main-thread executor one report to
            // two callbacks posts two messages. The loop runs under the lock, so a callback being
            // added concurrently waits until this report has been queued.
            for (final ProgressCallback<? super P> callback : mProgressCallbacks) {
                executor().execute(new Runnable() {

                    @Override
                    public void run() {
                        callback.onProgress(progress);
                    }

                });
            }

            return true;
        }
    }

    @Override
    public ProgressivePromise<D, F, P> done(final DoneCallback<? super D> callback) {
        super.done(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> always(
            final AlwaysCallback<? super D, ? super F> callback
    ) {
        super.always(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> fail(final FailCallback<? super F> callback) {
        super.fail(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> cancelled(final CancelledCallback callback) {
        super.cancelled(callback);
        return this;
    }

    @Override
    public ProgressivePromise<D, F, P> progress(final ProgressCallback<? super P> callback) {
        synchronized (this) {
            // A callback offered after the deferred settles is discarded without error, yet this
            // is still returned so chaining continues.
            if (isPending()) {
                mProgressCallbacks.add(callback);
            }

            return this;
        }
    }

    @Override
    public Executor executor() {
        return super.executor();
    }

    @Override
    public ProgressivePromise<D, F, P> promise() {
        // Returns this rather than a separate view, so the deferred and its promise are one
        // object.
        return this;
    }

}
