/*
 * Base task whose promise also carries progress: subclasses call report while working, and callers
 * attach progress callbacks through promise(). The single deferred is handed to AsyncTask and also
 * kept here, so report and promise() act on the same object the task settles.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class ProgressiveAsyncTask<D, F extends Throwable, P> extends AsyncTask<D, F> {

    private final ProgressiveDeferredObject<D, F, P> mDeferred;

    private ProgressiveAsyncTask(Executor executor, ProgressiveDeferredObject<D, F, P> deferred) {
        super(executor, deferred);

        mDeferred = deferred;
    }

    public ProgressiveAsyncTask(Executor executor) {
        this(executor, new ProgressiveDeferredObject<D, F, P>(executor));
    }

    public ProgressiveAsyncTask(final Handler handler) {
        // Wraps the handler as an Executor, so every command is posted to the handler's looper.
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
    public ProgressiveAsyncTask() {
        this(new Handler(Looper.getMainLooper()));
    }

    protected boolean report(P progress) {
        return mDeferred.report(progress);
    }

    /**
     * Narrows the return type, so callers can attach progress callbacks without a cast.
     */
    @Override
    public ProgressivePromise<D, F, P> promise() {
        return mDeferred;
    }

}
