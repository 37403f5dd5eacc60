/*
 * Builds derived promises: each operator subscribes to the source's done and fail, settles a fresh
 * deferred from them, and ties cancellation both ways with linkCancel. Exceptions thrown by a
 * mapping function are split: checked ones become the new promise's failure, unchecked ones
 * propagate out of the callback.
 */
package com.calrorex.async;

/**
 * Map a promise's result or failure into a new promise. Cancelling the new promise cancels the
 * source, and a cancelled source cancels the new promise.
 */
public final class PromiseOperators {

    private PromiseOperators() {
    }

    /**
     * Public entry point; the package-private overload lets ProgressivePromiseOperators supply a
     * progressive deferred.
     */
    public static <D1, D2, F extends Throwable> Promise<D2, F> mapDone(
            Promise<D1, F> promise, Function<? super D1, ? extends D2, ? extends F> function) {
        DeferredObject<D2, F> deferred = new DeferredObject<>();
        mapDone(promise, function, deferred);
        return deferred;
    }

    /**
     * Settles deferred from promise through function, and links their cancellation.
     */
    static <D1, D2, F extends Throwable> void mapDone(
            Promise<D1, F> promise, final Function<? super D1, ? extends D2, ? extends F> function,
            final AbstractPromise<D2, F> deferred) {
        promise.done(new DoneCallback<D1>() {
            @Override
            public void onDone(D1 result) {
                D2 mapped;
                // For example, if result is "42" and function parses it, mapped is 42 and deferred
                // resolves with it; if function throws its declared F, deferred rejects with that
                // F.
                try {
                    mapped = function.apply(result);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable e) {
                    deferred.reject(PromiseOperators.<F>cast(e));
                    return;
                }
                // Resolved outside the try, so an exception from resolve is not caught as a
                // mapping failure.
                deferred.resolve(mapped);
            }
        }).fail(new FailCallback<F>() {
            @Override
            public void onFail(F e) {
                deferred.reject(e);
            }
        });
        linkCancel(promise, deferred);
    }

    public static <D, F1 extends Throwable, F2 extends Throwable> Promise<D, F2> mapFail(
            Promise<D, F1> promise, final Function<? super F1, ? extends F2, ? extends F2> function) {
        final DeferredObject<D, F2> deferred = new DeferredObject<>();
        promise.done(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                deferred.resolve(result);
            }
        }).fail(new FailCallback<F1>() {
            @Override
            public void onFail(F1 e) {
                F2 mapped;
                try {
                    mapped = function.apply(e);
                } catch (RuntimeException | Error t) {
                    throw t;
                } catch (Throwable t) {
                    // A checked throwable from the function becomes the failure itself, so the new
                    // promise is rejected in either case.
                    mapped = PromiseOperators.<F2>cast(t);
                }
                deferred.reject(mapped);
            }
        });
        linkCancel(promise, deferred);
        return deferred;
    }

    /**
     * Only the function's declared exception, a subtype of F, gets past the unchecked catch.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Throwable> F cast(Throwable e) {
        // Erased at runtime, so nothing is checked here; the result is only as correct as the
        // caller's type argument.
        return (F) e;
    }

    /**
     * Two-way link between source and mapped promise. Each promise settles once, so cancelling
     * either one cancels the other and the exchange then stops.
     */
    private static void linkCancel(final Promise<?, ?> source, final Promise<?, ?> mapped) {
        source.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                mapped.cancel();
            }
        });
        mapped.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                source.cancel();
            }
        });
    }

}
