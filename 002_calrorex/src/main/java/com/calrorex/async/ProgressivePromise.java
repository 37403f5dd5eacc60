/*
 * Promise that also delivers progress values of type P. The overrides only narrow return types, so
 * a chain such as promise.done(a).progress(b) keeps progress available.
 */
package com.calrorex.async;

public interface ProgressivePromise<D, F extends Throwable, P> extends Promise<D, F> {

    @Override
    ProgressivePromise<D, F, P> done(DoneCallback<? super D> callback);

    @Override
    ProgressivePromise<D, F, P> fail(FailCallback<? super F> callback);

    @Override
    ProgressivePromise<D, F, P> always(AlwaysCallback<? super D, ? super F> callback);

    @Override
    ProgressivePromise<D, F, P> cancelled(CancelledCallback callback);

    ProgressivePromise<D, F, P> progress(ProgressCallback<? super P> callback);

}
