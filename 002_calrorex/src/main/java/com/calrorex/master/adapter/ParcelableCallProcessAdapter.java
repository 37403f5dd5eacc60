/*
 * Serves an incoming call from a promise. The callable starts the work, and answer wires the
 * promise's done and fail to the Responder and the request's cancel to the promise. Sticky work
 * first has its progress sent through reportTo. The onCall variants answer with the result wrapped
 * by ParcelableParam.create, and the onVoidReturnCall variants answer with an empty success.
 */
package com.calrorex.master.adapter;

import android.os.Parcelable;

import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Responder;

/**
 * Serves a call with a promise of Parcelable result and progress. Cancelling the request cancels
 * the promise.
 */
public class ParcelableCallProcessAdapter extends CallProcessAdapter {

    public <T extends Parcelable, E extends Throwable> void onCall(
            Responder responder, Callable<T, E> callable, FConverter<E> fConverter) {
        try {
            // A CallException from starting the work is answered directly, and no cancel hook is
            // set because there is no promise.
            answer(responder, callable.call(), true, fConverter);
        } catch (CallException e) {
            responder.respondFailure(e);
        }
    }

    public <T extends Parcelable, E extends Throwable, P extends Parcelable> void onCall(
            Responder responder, ProgressiveCallable<T, E, P> callable,
            FConverter<E> fConverter) {
        try {
            // Progress is routed to the responder before done and fail are wired; reportTo returns
            // the promise that progress hands back.
            answer(responder, reportTo(responder, callable.call()), true, fConverter);
        } catch (CallException e) {
            responder.respondFailure(e);
        }
    }

    public <E extends Throwable> void onVoidReturnCall(
            Responder responder, Callable<Void, E> callable, FConverter<E> fConverter) {
        try {
            // withResult is false, so the Void result is never cast or wrapped.
            answer(responder, callable.call(), false, fConverter);
        } catch (CallException e) {
            responder.respondFailure(e);
        }
    }

    public <E extends Throwable, P extends Parcelable> void onVoidReturnCall(
            Responder responder, ProgressiveCallable<Void, E, P> callable,
            FConverter<E> fConverter) {
        try {
            answer(responder, reportTo(responder, callable.call()), false, fConverter);
        } catch (CallException e) {
            responder.respondFailure(e);
        }
    }

    private static <T, E extends Throwable, P extends Parcelable> Promise<T, E> reportTo(
            final Responder responder, ProgressivePromise<T, E, P> promise) {
        return promise.progress(new ProgressCallback<P>() {
            @Override
            public void onProgress(P progress) {
                responder.respondProgress(ParcelableParam.create(progress));
            }
        });
    }

    private static <T, E extends Throwable> void answer(
            final Responder responder, final Promise<T, E> promise, final boolean withResult,
            final FConverter<E> fConverter) {
        // The cancel hook is set before done and fail are wired, so a cancel of the request can
        // reach the promise from the start.
        responder.setCancelable(new Cancelable() {
            @Override
            public void cancel() {
                promise.cancel();
            }
        });
        promise.done(new DoneCallback<T>() {
            @Override
            public void onDone(T result) {
                if (withResult) {
                    // The cast holds because only onCall, whose T extends Parcelable, passes
                    // withResult as true.
                    responder.respondSuccess(ParcelableParam.create((Parcelable) result));
                } else {
                    responder.respondSuccess();
                }
            }
        }).fail(new FailCallback<E>() {
            @Override
            public void onFail(E e) {
                // The converter chooses the code and message the caller sees.
                responder.respondFailure(fConverter.convertFail(e));
            }
        });
    }

}
