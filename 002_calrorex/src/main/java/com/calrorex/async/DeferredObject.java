/*
 * Makes the protected settle methods of AbstractPromise public, so the code that owns the object
 * settles it and hands promise() to others. Its constructors only choose where callbacks run: on a
 * given executor, on a Handler's thread, or on the main thread.
 */
package com.calrorex.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Deferred settled by its owner; callbacks run on the executor, which defaults to the main
 * thread's Handler. Safe to settle from any thread.
 */
public class DeferredObject<D, F extends Throwable> extends AbstractPromise<D, F> {

    public DeferredObject(Executor executor) {
        super(executor);
    }

    public DeferredObject(final Handler handler) {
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
    public DeferredObject() {
        this(new Handler(Looper.getMainLooper()));
    }

    /**
     * Widened to public; the behaviour is unchanged.
     */
    @Override
    public boolean resolve(D result) {
        return super.resolve(result);
    }

    @Override
    public boolean reject(F fail) {
        return super.reject(fail);
    }

    public Promise<D, F> promise() {
        return this;
    }

}
