/*
 * Sends Directives in three modes: with no result, with one result, or sticky with progress
 * updates followed by a final result. Each mode branches on Directive.inProcess(). The in-process
 * path builds a self request with the callback, stickiness and timeout set, and stores the
 * directive in skillParamCache under the request id. It then hands both the request and the cache
 * to CallDirectiveSelfAdapter. The cross-process path first runs formatDirective so that a live
 * parameter object travels as marshalled bytes, then calls CallDirectiveAdapter with a fresh
 * callable. Anonymous converters turn each CallException into a DispatchException and decode
 * result bytes into the type the caller asked for.
 */
package com.calrorex.skill;

import android.os.Handler;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.call.BaseDirectiveCallable;
import com.calrorex.call.BaseDirectiveStickyCallable;
import com.calrorex.call.DirectiveCallable;
import com.calrorex.call.DirectiveStickyCallable;
import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.call.RequestCreator;
import com.calrorex.marshall.Marshaller;
import com.calrorex.master.SkillParamCache;
import com.calrorex.master.adapter.CallDirectiveAdapter;
import com.calrorex.master.adapter.CallDirectiveSelfAdapter;
import com.calrorex.master.adapter.DFConverter;
import com.calrorex.master.adapter.DFPConverter;
import com.calrorex.master.adapter.FConverter;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.skill.exception.DispatchException;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;

import java.io.IOException;

public class DirectiveDispatcher {

    /**
     * Shared IPC channel that every per-call callable built here wraps.
     */
    private final IPCByMasterCallable callable;

    private final SkillParamCache skillParamCache;
    private final Handler mainThreadHandler;
    /**
     * Written as the requester type into every request context this dispatcher creates.
     */
    private final String requestType;

    public DirectiveDispatcher(IPCByMasterCallable callable,
                               SkillParamCache skillParamCache,
                               Handler mainThreadHandler,
                               String requestType) {
        this.callable = callable;
        this.skillParamCache = skillParamCache;
        this.mainThreadHandler = mainThreadHandler;
        this.requestType = requestType;
    }

    /**
     * A new context is built on each call, always under the name "skills", so calls share no
     * request state.
     */
    private ParcelRequestContext createRequestContext() {
        return new ParcelRequestContext.Builder("skills")
                .setRequesterType(requestType)
                .build();
    }

    /**
     * Used only by the cross-process non-sticky paths, where no Request is built here and the
     * config builder is not touched after construction.
     */
    private DirectiveCallable createDirectiveCallable() {
        ParcelRequestContext requestContext = createRequestContext();
        ParcelRequestConfig.Builder requestConfigBuilder =
                new ParcelRequestConfig.Builder();

        return createDirectiveCallable(requestContext, requestConfigBuilder);
    }

    private DirectiveCallable createDirectiveCallable(ParcelRequestContext requestContext,
                                                      ParcelRequestConfig.Builder builder) {
        return new BaseDirectiveCallable(callable, mainThreadHandler,
                requestContext, builder);
    }

    /**
     * Used only by the cross-process sticky path. The in-process sticky path uses the plain
     * directive callable and marks stickiness in its request config instead.
     */
    private DirectiveStickyCallable createDirectiveStickyCallable() {
        ParcelRequestContext requestContext = createRequestContext();
        ParcelRequestConfig.Builder configBuilder = new ParcelRequestConfig.Builder();

        return createDirectiveStickyCallable(requestContext, configBuilder);
    }

    private DirectiveStickyCallable createDirectiveStickyCallable(
            ParcelRequestContext requestContext, ParcelRequestConfig.Builder configBuilder) {
        return new BaseDirectiveStickyCallable(callable, mainThreadHandler,
                requestContext, configBuilder);
    }

    /**
     * The marshaller matters only on the cross-process path. There it may be null, in which case
     * the directive is sent unformatted.
     */
    public Promise<Void, DispatchException> dispatchDirective(Directive directive,
                                                              Marshaller marshaller) {
        if (directive.inProcess()) {
            return dispatchDirectiveInternally(directive);
        } else {
            return dispatchDirectiveExternally(directive, marshaller);
        }
    }

    private Promise<Void, DispatchException> dispatchDirectiveInternally(Directive directive) {
        ParcelRequestContext requestContext = createRequestContext();
        ParcelRequestConfig.Builder requestConfigBuilder =
                new ParcelRequestConfig.Builder();
        // The same context and config builder go into the callable and, below, into the request.
        // The timeout is read from the callable's configuration before the config is built.
        DirectiveCallable callable = createDirectiveCallable(
                requestContext, requestConfigBuilder);
        // This mode asks for a callback, is not sticky, and reuses the callable's timeout.
        Request request = RequestCreator.createSelfRequest(requestContext,
                requestConfigBuilder
                        .setHasCallback(true)
                        .setStickily(false)
                        .setTimeout(callable.getConfiguration().getTimeout())
                        .build(),
                directive);

        // The directive is stored under the new request id before the call starts. The adapter
        // receives the same cache, so the directive object itself is passed rather than parcelled.
        skillParamCache.addDirective(request.getId(), directive);
        return new CallDirectiveSelfAdapter(callable, skillParamCache)
                .call(request, new FConverter<DispatchException>() {
                    @Override
                    public DispatchException convertFail(CallException e) {
                        // Keeps the call's code, message and param, and chains the CallException
                        // as the cause.
                        return new DispatchException(e.getCode(), e.getMessage(), e.getParam(), e);
                    }
                });
    }

    private Promise<Void, DispatchException> dispatchDirectiveExternally(Directive directive,
                                                                         Marshaller marshaller) {
        // With a null marshaller a directive carrying only a live object goes out unconverted.
        // Otherwise formatDirective may throw IllegalArgumentException before any promise exists.
        Directive l2rDirective = null == marshaller ? directive
                : formatDirective(directive, marshaller);
        return new CallDirectiveAdapter(createDirectiveCallable())
                .call(l2rDirective, new FConverter<DispatchException>() {
                    @Override
                    public DispatchException convertFail(CallException e) {
                        return new DispatchException(e.getCode(), e.getMessage(), e.getParam(), e);
                    }
                });
    }

    /**
     * D is returned raw when clazz is DirectiveResult, otherwise it is decoded with the supplied
     * marshaller.
     */
    @SuppressWarnings("unchecked")
    public <T> Promise<T, DispatchException> dispatchDirectiveForResult(
            Directive directive, Class<T> clazz, Marshaller marshaller) {
        if (directive.inProcess()) {
            return dispatchDirectiveForResultInternally(directive, clazz, marshaller);
        } else {
            return dispatchDirectiveForResultExternally(directive, clazz, marshaller);
        }
    }

    /**
     * The marshaller is used only inside convertDone. A null marshaller throws
     * NullPointerException there whenever clazz is not DirectiveResult and a result arrives.
     */
    private <T> Promise<T, DispatchException> dispatchDirectiveForResultInternally(
            Directive directive, final Class<T> clazz, final Marshaller marshaller) {
        ParcelRequestContext requestContext = createRequestContext();
        ParcelRequestConfig.Builder requestConfigBuilder =
                new ParcelRequestConfig.Builder();
        DirectiveCallable callable = createDirectiveCallable(
                requestContext, requestConfigBuilder);
        Request request = RequestCreator.createSelfRequest(requestContext,
                requestConfigBuilder
                        .setHasCallback(true)
                        .setStickily(false)
                        .setTimeout(callable.getConfiguration().getTimeout())
                        .build(),
                directive);
        skillParamCache.addDirective(request.getId(), directive);
        return new CallDirectiveSelfAdapter(callable, skillParamCache)
                .call(request, new DFConverter<T, DispatchException>() {
                    @Override
                    public T convertDone(DirectiveResult result) throws DispatchException {
                        try {
                            // A null result resolves the promise with null instead of failing.
                            if (null == result) {
                                return null;
                            }
                            // Asking for DirectiveResult.class returns the raw result. Any other
                            // class decodes its bytes, for example unmarshall(bytes, String.class)
                            // when clazz is String.class.
                            return clazz.equals(DirectiveResult.class)
                                    ? (T) result
                                    : marshaller.unmarshall(result.getParamBytes(), clazz);
                        } catch (IOException e) {
                            // -11 marks a failed decode of the result bytes, as distinct from
                            // codes copied from a CallException.
                            throw new DispatchException(-11,
                                    e.getMessage(), e);
                        }
                    }

                    @Override
                    public DispatchException convertFail(CallException e) {
                        return new DispatchException(e.getCode(), e.getMessage(), e.getParam(), e);
                    }
                });
    }

    private <T> Promise<T, DispatchException> dispatchDirectiveForResultExternally(
            Directive directive, final Class<T> clazz, final Marshaller marshaller) {
        // formatDirective runs unconditionally here, unlike the no-result path. A null marshaller
        // with a live parameter object throws NullPointerException.
        Directive l2rDirective = formatDirective(directive, marshaller);
        return new CallDirectiveAdapter(createDirectiveCallable())
                .call(l2rDirective, new DFConverter<T, DispatchException>() {
                    @Override
                    public T convertDone(DirectiveResult result) throws DispatchException {
                        try {
                            if (null == result) {
                                return null;
                            }
                            return clazz.equals(DirectiveResult.class)
                                    ? (T) result
                                    : marshaller.unmarshall(result.getParamBytes(), clazz);
                        } catch (IOException e) {
                            throw new DispatchException(-11,
                                    e.getMessage(), e);
                        }
                    }

                    @Override
                    public DispatchException convertFail(CallException e) {
                        return new DispatchException(e.getCode(), e.getMessage(), e.getParam(), e);
                    }
                });
    }

    /**
     * D is the type of the final result and P the type of each progress update. Each is decoded
     * separately by its own class argument.
     */
    public <D, P> ProgressivePromise<D, DispatchException, P> dispatchDirectiveForStickyResult(
            Directive directive,
            Class<D> clazzR,
            Class<P> clazzP,
            Marshaller marshaller) {
        if (directive.inProcess()) {
            return dispatchDirectiveForStickyResultInternally(
                    directive,
                    clazzR,
                    clazzP,
                    marshaller);
        } else {
            return dispatchDirectiveForStickyResultExternally(directive, clazzR, clazzP, marshaller);
        }
    }

    private <D, P> ProgressivePromise<D, DispatchException, P> dispatchDirectiveForStickyResultInternally(
            Directive directive, final Class<D> clazzR, final Class<P> clazzP,
            final Marshaller marshaller) {
        ParcelRequestContext requestContext = createRequestContext();
        ParcelRequestConfig.Builder requestConfigBuilder =
                new ParcelRequestConfig.Builder();
        DirectiveCallable callable = createDirectiveCallable(
                requestContext, requestConfigBuilder);
        // Stickily is set to true so the self request can deliver several progress results before
        // the final one.
        Request request = RequestCreator.createSelfRequest(requestContext,
                requestConfigBuilder
                        .setHasCallback(true)
                        .setStickily(true)
                        .setTimeout(callable.getConfiguration().getTimeout())
                        .build(),
                directive);
        skillParamCache.addDirective(request.getId(), directive);
        return new CallDirectiveSelfAdapter(callable, skillParamCache)
                .callStickily(request, new DFPConverter<D, DispatchException, P>() {
                    @Override
                    public P convertProgress(DirectiveResult result) throws DispatchException {
                        // Progress results follow the same rule as final ones. A null result gives
                        // null, a DirectiveResult class returns the raw result, and anything else
                        // is decoded with clazzP.
                        try {
                            if (null == result) {
                                return null;
                            }
                            return clazzP.equals(DirectiveResult.class)
                                    ? (P) result
                                    : marshaller.unmarshall(result.getParamBytes(),
                                    clazzP);
                        } catch (IOException e) {
                            throw new DispatchException(-11,
                                    e.getMessage(), e);
                        }
                    }

                    @Override
                    public D convertDone(DirectiveResult result) throws DispatchException {
                        try {
                            if (null == result) {
                                return null;
                            }
                            return clazzR.equals(DirectiveResult.class)
                                    ? (D) result
                                    : marshaller.unmarshall(result.getParamBytes(), clazzR);
                        } catch (IOException e) {
                            // Same -11 code as the progress path, so callers cannot tell from the
                            // code alone which stage failed to decode.
                            throw new DispatchException(-11,
                                    e.getMessage(), e);
                        }
                    }

                    @Override
                    public DispatchException convertFail(CallException e) {
                        return new DispatchException(e.getCode(), e.getMessage(), e.getParam(), e);
                    }
                });
    }

    private <D, P> ProgressivePromise<D, DispatchException, P> dispatchDirectiveForStickyResultExternally(
            Directive directive, final Class<D> clazzR, final Class<P> clazzP,
            final Marshaller marshaller) {
        Directive l2rDirective = formatDirective(directive, marshaller);
        // The sticky callable is created fresh for each call, just like the non-sticky callables.
        return new CallDirectiveAdapter(createDirectiveStickyCallable())
                .callStickily(l2rDirective, new DFPConverter<D, DispatchException, P>() {
                    @Override
                    public P convertProgress(DirectiveResult result) throws DispatchException {
                        try {
                            if (null == result) {
                                return null;
                            }
                            return clazzP.equals(DirectiveResult.class)
                                    ? (P) result
                                    : marshaller.unmarshall(result.getParamBytes(),
                                    clazzP);
                        } catch (IOException e) {
                            throw new DispatchException(-11,
                                    e.getMessage(), e);
                        }
                    }

                    @Override
                    public D convertDone(DirectiveResult result) throws DispatchException {
                        try {
                            if (null == result) {
                                return null;
                            }
                            return clazzR.equals(DirectiveResult.class)
                                    ? (D) result
                                    : marshaller.unmarshall(result.getParamBytes(), clazzR);
                        } catch (IOException e) {
                            throw new DispatchException(-11,
                                    e.getMessage(), e);
                        }
                    }

                    @Override
                    public DispatchException convertFail(CallException e) {
                        return new DispatchException(e.getCode(), e.getMessage(), e.getParam(), e);
                    }
                });
    }

    /**
     * Returns a copy whose live parameter object has been replaced by marshalled bytes under the
     * same content type. Without that, the cross-process call would carry no parameter, because
     * paramObj is not parcelled.
     */
    private Directive formatDirective(Directive directive, Marshaller marshaller) {
        Directive formatted;
        if (null != directive.getParamObj()) {//转换后拷贝，以防动态调整引用
            try {
                // setParam(null, ...) clears the copied object first. Otherwise setParamBytes
                // would find both set and throw IllegalStateException.
                formatted = Directive.Builder.from(directive)
                        .setParam(null, directive.getContentType())
                        .setParamBytes(marshaller.marshall(directive.getParamObj()),
                                directive.getContentType())
                        .build();
            } catch (IOException e) {
                // A marshalling failure is thrown synchronously as IllegalArgumentException rather
                // than reported through the returned promise.
                throw new IllegalArgumentException("dispatchDirective error: " +
                        "failed to marshall !!!", e);
            }
        } else {
            // With no live object the same instance is returned, whether it already holds bytes or
            // has no parameter.
            formatted = directive;
        }
        return formatted;
    }
}
