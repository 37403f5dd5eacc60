/*
 * Writable side of a progressive promise: resolve or reject settles it once, while report may
 * deliver many progress values before that.
 */
package com.calrorex.async;

public interface ProgressiveDeferred<D, F extends Throwable, P> extends ProgressivePromise<D, F, P> {

    boolean resolve(D result);

    boolean reject(F fail);

    /**
     * @return false once the deferred is settled
     */
    boolean report(P progress);

    ProgressivePromise<D, F, P> promise();

}
