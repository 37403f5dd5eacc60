/*
 * Bridges transport callbacks to deferreds. settle builds a StickyResponseCallback that reads each
 * progress, response and failure through an Answers object, then reports, resolves or rejects the
 * deferred with the result. cancelWith ties the deferred's cancel to the call's Cancelable.
 * Subclasses create the deferred, pass settle's callback into the call, hand the returned
 * Cancelable to cancelWith and return the deferred as the promise. Answers carries the readers for
 * result and progress as well as the failure conversion.
 */
package com.calrorex.master.adapter;

import com.calrorex.async.CancelledCallback;
import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.StickyResponseCallback;

/**
 * Base of the adapters that turn calls into promises: the call's progress, result and failure
 * settle a deferred, and cancelling the deferred cancels the call.
 */
public abstract class CallAdapter {

    /**
     * Makes the deferred settle as the call's answers say.
     */
    protected static <D, E extends Throwable, P> StickyResponseCallback settle(
            final ProgressiveDeferredObject<D, E, P> deferred, final Answers<D, E, P> answers) {
        return new StickyResponseCallback() {
            @Override
            public void onProgress(Request request, Response response) {
                try {
                    // A checked failure thrown while reading the progress param becomes a
                    // rejection instead of a report.
                    deferred.report(answers.convertProgress(response.getParam()));
                } catch (Throwable e) {
                    rejectWith(e);
                }
            }

            @Override
            public void onResponse(Request request, Response response) {
                try {
                    deferred.resolve(answers.convertDone(response.getParam()));
                } catch (Throwable e) {
                    rejectWith(e);
                }
            }

            @Override
            public void onFailure(Request request, CallException e) {
                // Failures are converted with no try: whatever convertFail returns is the
                // rejection, and anything it throws leaves this callback.
                deferred.reject(answers.convertFail(e));
            }

            /**
             * Rejects with the converter's own failure; an unchecked one is not a failure of the
             * call and goes on.
             */
            @SuppressWarnings("unchecked")
            private void rejectWith(Throwable e) {
                // Unchecked exceptions and errors are rethrown out of the transport callback. Only
                // checked throwables, which the converters declare as E, reject the deferred, and
                // the cast to E is not checked at run time.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                if (e instanceof Error) {
                    throw (Error) e;
                }
                deferred.reject((E) e);
            }
        };
    }

    /**
     * Cancels the call when the deferred is cancelled.
     */
    protected static void cancelWith(ProgressiveDeferredObject<?, ?, ?> deferred,
                                     final Cancelable cancelable) {
        // Only the cancel direction is wired, so settling the deferred does not touch the call.
        deferred.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                cancelable.cancel();
            }
        });
    }

    /**
     * Reads a call's answers.
     */
    protected interface Answers<D, E extends Throwable, P> extends
            com.calrorex.master.adapter.FConverter<E> {

        /**
         * Reads the final response's param into the promise's result.
         */
        D convertDone(Param param) throws E;

        /**
         * Reads one progress param, once for each onProgress of a sticky call.
         */
        P convertProgress(Param param) throws E;

    }

    /**
     * Turns a failed call into a typed failure.
     */
    public interface FConverter<E extends Throwable> extends
            com.calrorex.master.adapter.FConverter<E> {
    }

}
