/*
 * Mapping operators for progressive promises: each progress value of the source is relayed to the
 * new promise, and result, failure and cancellation handling are left to PromiseOperators.
 */
package com.calrorex.async;

/**
 * As {@link PromiseOperators}, forwarding progress unchanged.
 */
public final class ProgressivePromiseOperators {

    private ProgressivePromiseOperators() {
    }

    public static <D1, D2, F extends Throwable, P> ProgressivePromise<D2, F, P> mapDone(
            ProgressivePromise<D1, F, P> promise,
            final Function<? super D1, ? extends D2, ? extends F> function) {
        final ProgressiveDeferredObject<D2, F, P> deferred = new ProgressiveDeferredObject<>();
        // Progress passes through unmapped, since both promises share P.
        promise.progress(new ProgressCallback<P>() {
            @Override
            public void onProgress(P progress) {
                deferred.report(progress);
            }
        });
        PromiseOperators.mapDone(promise, function, deferred);
        return deferred;
    }

}
