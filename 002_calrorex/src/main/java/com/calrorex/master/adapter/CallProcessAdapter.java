/*
 * Defines the callback shapes used on the serving side: a callable that starts the work and
 * returns its promise, and a converter that maps the work's failure to a CallException, which is
 * sent back as the call's failure.
 */
package com.calrorex.master.adapter;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.transport.message.CallException;

/**
 * Base of the adapters that serve a call with a promise: its result, progress and failure become
 * the answers of the request.
 */
public abstract class CallProcessAdapter {

    /**
     * Starts the work of a call.
     */
    public interface Callable<T, E extends Throwable> {

        /**
         * Throwing CallException here fails the call at once, before any promise exists.
         */
        Promise<T, E> call() throws CallException;

    }

    /**
     * Starts the work of a sticky call, which reports progress.
     */
    public interface ProgressiveCallable<T, E extends Throwable, P> {

        ProgressivePromise<T, E, P> call() throws CallException;

    }

    /**
     * Turns the work's failure into the failure of the call.
     */
    public interface FConverter<E extends Throwable> {

        CallException convertFail(E e);

    }

}
