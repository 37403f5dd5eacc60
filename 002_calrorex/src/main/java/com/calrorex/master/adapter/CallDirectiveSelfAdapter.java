/*
 * Calls with an already built Request instead of a Directive, for directives dispatched from this
 * process whose directive is held in the SkillParamCache. Every overload goes through the same
 * private method. It sends the request with mCallable.call and, once the deferred settles, removes
 * the cached directive under the request's id.
 */
package com.calrorex.master.adapter;

import com.calrorex.async.AlwaysCallback;
import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.call.DirectiveCallable;
import com.calrorex.master.SkillParamCache;
import com.calrorex.transport.message.Request;

/**
 * Sends the request of a directive dispatched from this process. The directive waits in the
 * SkillParamCache under the request id until the call ends, so that a skill of this process gets
 * it whole.
 */
public class CallDirectiveSelfAdapter extends CallAdapter {

    private final DirectiveCallable mCallable;
    private final SkillParamCache mSkillParamCache;

    public CallDirectiveSelfAdapter(DirectiveCallable callable, SkillParamCache skillParamCache) {
        mCallable = callable;
        mSkillParamCache = skillParamCache;
    }

    public <E extends Throwable> Promise<Void, E> call(
            Request request, com.calrorex.master.adapter.FConverter<E> fConverter) {
        // All three overloads take the same route and differ only in the converter wrapped into
        // DirectiveAnswers.
        return callStickily(request,
                new CallDirectiveAdapter.DirectiveAnswers<Void, E, Void>(fConverter));
    }

    public <T, E extends Throwable> Promise<T, E> call(
            Request request, DFConverter<T, E> dfConverter) {
        return callStickily(request,
                new CallDirectiveAdapter.DirectiveAnswers<T, E, Void>(dfConverter));
    }

    public <D, E extends Throwable, P> ProgressivePromise<D, E, P> callStickily(
            Request request, DFPConverter<D, E, P> dfpConverter) {
        return callStickily(request,
                new CallDirectiveAdapter.DirectiveAnswers<D, E, P>(dfpConverter));
    }

    private <D, E extends Throwable, P> ProgressivePromise<D, E, P> callStickily(
            final Request request, CallDirectiveAdapter.DirectiveAnswers<D, E, P> answers) {
        ProgressiveDeferredObject<D, E, P> deferred = new ProgressiveDeferredObject<>();
        // The cleanup is registered before the request is sent, so it is in place whichever answer
        // settles the deferred first. It runs on resolve and reject alike and ignores the values.
        deferred.always(new AlwaysCallback<D, E>() {
            @Override
            public void onAlways(int state, D resolved, E rejected) {
                mSkillParamCache.removeDirective(request.getId());
            }
        });
        // Unlike CallDirectiveAdapter, the request goes out as given, with no ParcelableParam
        // built here.
        cancelWith(deferred, mCallable.call(request, settle(deferred, answers)));
        return deferred;
    }

}
