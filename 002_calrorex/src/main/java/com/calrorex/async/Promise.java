/*
 * Read side of an asynchronous result: callers attach callbacks that each return the promise for
 * chaining, cancel it, check whether it is pending, or block for its value.
 */
package com.calrorex.async;

/**
 * Result of an asynchronous operation. It settles once: resolved, rejected or cancelled. Callbacks
 * run on the promise's executor, also when they are added after settlement.
 */
public interface Promise<D, F extends Throwable> {

    Promise<D, F> done(DoneCallback<? super D> callback);

    Promise<D, F> fail(FailCallback<? super F> callback);

    /**
     * Called on resolve, reject and cancel.
     */
    Promise<D, F> always(AlwaysCallback<? super D, ? super F> callback);

    Promise<D, F> cancelled(CancelledCallback callback);

    /**
     * @return false if the promise was already settled
     */
    boolean cancel();

    /**
     * True until the promise is resolved, rejected or cancelled.
     */
    boolean isPending();

    /**
     * Blocks until the promise settles.
     */
    D get() throws F, CancelledException;

}
