/*
 * Issues directive calls through a DirectiveCallable. Each call sends the directive, wrapped by
 * ParcelableParam.create, under its action and returns a deferred settled by CallAdapter.settle as
 * the promise. The public overloads differ only in the converter they take, which decides whether
 * the promise carries no result, a converted DirectiveResult, or progress as well.
 * DirectiveAnswers does the reading and is reused by CallDirectiveSelfAdapter.
 */
package com.calrorex.master.adapter;

import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.call.DirectiveCallable;
import com.calrorex.call.DirectiveStickyCallable;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveResult;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Param;

/**
 * Sends a directive to the skills as a Parcelable param, addressed by its action, and reads the
 * skill's answers as DirectiveResults.
 */
public class CallDirectiveAdapter extends CallAdapter {

    /**
     * Used as is for plain calls; callStickily also casts it to DirectiveStickyCallable.
     */
    private final DirectiveCallable mCallable;

    /**
     * @param callable a {@link DirectiveStickyCallable} for {@link #callStickily}
     */
    public CallDirectiveAdapter(DirectiveCallable callable) {
        mCallable = callable;
    }

    public <E extends Throwable> Promise<Void, E> call(
            Directive directive, com.calrorex.master.adapter.FConverter<E> fConverter) {
        // With a plain FConverter the answers resolve with null, so the promise's Void result is
        // always null.
        return call(directive, new DirectiveAnswers<Void, E, Void>(fConverter));
    }

    public <T, E extends Throwable> Promise<T, E> call(
            Directive directive, DFConverter<T, E> dfConverter) {
        return call(directive, new DirectiveAnswers<T, E, Void>(dfConverter));
    }

    public <D, E extends Throwable, P> ProgressivePromise<D, E, P> callStickily(
            Directive directive, DFPConverter<D, E, P> dfpConverter) {
        ProgressiveDeferredObject<D, E, P> deferred = new ProgressiveDeferredObject<>();
        // Requires the constructor's callable to be a DirectiveStickyCallable, or the cast throws
        // ClassCastException here. The settle callback is built before the call, so it is in place
        // when answers arrive.
        cancelWith(deferred, ((DirectiveStickyCallable) mCallable).callStickily(
                directive.getAction(), ParcelableParam.create(directive),
                settle(deferred, new DirectiveAnswers<D, E, P>(dfpConverter))));
        return deferred;
    }

    private <T, E extends Throwable> Promise<T, E> call(
            Directive directive, DirectiveAnswers<T, E, Void> answers) {
        ProgressiveDeferredObject<T, E, Void> deferred = new ProgressiveDeferredObject<>();
        cancelWith(deferred, mCallable.call(directive.getAction(),
                ParcelableParam.create(directive), settle(deferred, answers)));
        return deferred;
    }

    /**
     * Reads a skill's answers with the caller's converter: no result for a plain
     * {@link com.calrorex.master.adapter.FConverter}, and the DirectiveResult (null when the
     * skill sent none) through a {@link DFConverter} or {@link DFPConverter}.
     */
    static class DirectiveAnswers<D, E extends Throwable, P> implements Answers<D, E, P> {

        private final com.calrorex.master.adapter.FConverter<E> mConverter;

        DirectiveAnswers(com.calrorex.master.adapter.FConverter<E> converter) {
            mConverter = converter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public D convertDone(Param param) throws E {
            // The converter's runtime type picks the result: a DFConverter, and so also a
            // DFPConverter, gets the read DirectiveResult, while any other FConverter yields null.
            return mConverter instanceof DFConverter
                    ? ((DFConverter<D, E>) mConverter).convertDone(read(param)) : null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public P convertProgress(Param param) throws E {
            // Assumes the converter is a DFPConverter, as it is on the callStickily paths that
            // pass one. With any other converter the cast throws ClassCastException, which settle
            // rethrows instead of rejecting.
            return ((DFPConverter<D, E, P>) mConverter).convertProgress(read(param));
        }

        @Override
        public E convertFail(CallException e) {
            return mConverter.convertFail(e);
        }

        private static DirectiveResult read(Param param) {
            try {
                // A param that ParcelableParam.from rejects reads as null instead of failing the
                // call, so converters must accept a null result.
                return ParcelableParam.from(param, DirectiveResult.class).getParcelable();
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                return null;
            }
        }

    }

}
