/*
 * Wraps one named service behind a ServiceProxyImpl and exposes typed calls on it. Async calls
 * send the param through ParcelableParam.create, settle a deferred through ParcelableAnswers, and
 * let a cancel of the promise cancel the call. syncCall instead waits for the response and reads
 * it directly. The public overloads only fix the generic types and pass nulls for a missing param,
 * result class or progress class to callFor or callStickilyFor.
 */
package com.calrorex.master.adapter;

import android.os.Parcelable;

import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.context.RobotContext;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.service.ServiceProxyImpl;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;

/**
 * Calls the paths of one service with Parcelable params and results, on behalf of a context and,
 * if given, in a competition session. Results and progress are read as the given classes.
 */
public class ParcelableCallAdapter extends CallAdapter {

    /**
     * Built once per adapter, so every call goes to the same service with the same context and
     * session.
     */
    private final ServiceProxyImpl mService;

    public ParcelableCallAdapter(RobotContext context, String service) {
        this(context, service, null);
    }

    public ParcelableCallAdapter(RobotContext context, String service,
                                 CompetitionSession session) {
        // A null session is passed on as is, as the two-argument constructor does.
        mService = new ServiceProxyImpl.Builder(service, context)
                .setCompetitionSession(session)
                .build();
    }

    public <E extends Throwable> Promise<Void, E> call(
            String path, FConverter<E> fConverter) {
        // With no param and no result class, the promise resolves with null once the service
        // answers.
        return callFor(path, null, null, fConverter);
    }

    public <E extends Throwable> Promise<Void, E> call(
            String path, Parcelable param, FConverter<E> fConverter) {
        return callFor(path, param, null, fConverter);
    }

    public <T extends Parcelable, E extends Throwable> Promise<T, E> call(
            String path, Class<T> resultClass, FConverter<E> fConverter) {
        return callFor(path, null, resultClass, fConverter);
    }

    public <T extends Parcelable, E extends Throwable> Promise<T, E> call(
            String path, Parcelable param, Class<T> resultClass, FConverter<E> fConverter) {
        return callFor(path, param, resultClass, fConverter);
    }

    /**
     * Generics are loose here. The public overloads make T match resultClass, and
     * ParcelableAnswers casts the read Parcelable to T without a check. No progress class is given
     * because these calls are not sticky.
     */
    private <T, E extends Throwable> Promise<T, E> callFor(
            String path, Parcelable param, Class<? extends Parcelable> resultClass,
            FConverter<E> fConverter) {
        ProgressiveDeferredObject<T, E, Void> deferred = new ProgressiveDeferredObject<>();
        cancelWith(deferred, mService.call(path, ParcelableParam.create(param),
                settle(deferred, new ParcelableAnswers<T, E, Void>(resultClass, null, fConverter))));
        return deferred;
    }

    public <E extends Throwable, P extends Parcelable> ProgressivePromise<Void, E, P> callStickily(
            String path, Parcelable param, Class<P> progressClass, FConverter<E> fConverter) {
        return callStickilyFor(path, param, null, progressClass, fConverter);
    }

    public <D extends Parcelable, E extends Throwable, P extends Parcelable>
    ProgressivePromise<D, E, P> callStickily(String path, Parcelable param, Class<D> resultClass,
                                             Class<P> progressClass, FConverter<E> fConverter) {
        return callStickilyFor(path, param, resultClass, progressClass, fConverter);
    }

    private <D, E extends Throwable, P> ProgressivePromise<D, E, P> callStickilyFor(
            String path, Parcelable param, Class<? extends Parcelable> resultClass,
            Class<? extends Parcelable> progressClass, FConverter<E> fConverter) {
        ProgressiveDeferredObject<D, E, P> deferred = new ProgressiveDeferredObject<>();
        // Same as callFor but through callStickily, with a progress class so that each progress
        // param is read as P.
        cancelWith(deferred, mService.callStickily(path, ParcelableParam.create(param),
                settle(deferred, new ParcelableAnswers<D, E, P>(
                        resultClass, progressClass, fConverter))));
        return deferred;
    }

    /**
     * Blocks until the answer; must not run on the main thread.
     */
    public <T extends Parcelable> T syncCall(String path, Class<T> resultClass)
            throws CallException {
        return syncCall(path, null, resultClass);
    }

    public <T extends Parcelable> T syncCall(String path, Parcelable param, Class<T> resultClass)
            throws CallException {
        // mService.call without a callback returns the response itself. A result that is not of
        // resultClass ends as a CallException thrown by read.
        return read(mService.call(path, ParcelableParam.create(param)).getParam(), resultClass);
    }

    private static <T extends Parcelable> T read(Param param, Class<T> clazz)
            throws CallException {
        try {
            return ParcelableParam.from(param, clazz).getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            // Any unreadable result is reported as CODE_INTERNAL_ERROR with the parser's message
            // appended, and the original exception is kept as the cause.
            throw new CallException(CallException.CODE_INTERNAL_ERROR,
                    "Illegal result. " + e.getMessage(), e);
        }
    }

    /**
     * Reads results and progress as their classes; no result class means no result.
     */
    private static class ParcelableAnswers<D, E extends Throwable, P> implements Answers<D, E, P> {

        private final Class<? extends Parcelable> mResultClass;
        private final Class<? extends Parcelable> mProgressClass;
        private final com.calrorex.master.adapter.FConverter<E> mFConverter;

        ParcelableAnswers(Class<? extends Parcelable> resultClass,
                          Class<? extends Parcelable> progressClass,
                          com.calrorex.master.adapter.FConverter<E> fConverter) {
            mResultClass = resultClass;
            mProgressClass = progressClass;
            mFConverter = fConverter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public D convertDone(Param param) throws E {
            // A null result class means a Void call: the result param is not read at all, and the
            // promise resolves with null.
            return mResultClass == null ? null : (D) readOrFail(param, mResultClass);
        }

        @SuppressWarnings("unchecked")
        @Override
        public P convertProgress(Param param) throws E {
            // Uses the progress class given to callStickilyFor; the answers built by callFor have
            // none.
            return (P) readOrFail(param, mProgressClass);
        }

        @Override
        public E convertFail(CallException e) {
            return mFConverter.convertFail(e);
        }

        private Object readOrFail(Param param, Class<? extends Parcelable> clazz) throws E {
            try {
                return read(param, clazz);
            } catch (CallException e) {
                // Trace of a bad result: read throws a CallException with CODE_INTERNAL_ERROR, and
                // convertFail turns it into E. This throw then reaches settle's catch, which
                // rejects the deferred when E is checked and rethrows when E is unchecked.
                throw convertFail(e);
            }
        }

    }

}
