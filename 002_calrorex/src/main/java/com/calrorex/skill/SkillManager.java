/*
 * Gives callers access to skill control held by the master process. The list queries are blocking
 * calls over mCallMasterCallable. Pause and stop are asynchronous and return a Promise. Directives
 * are checked here and then passed to a DirectiveDispatcher along with a marshaller chosen by
 * content type. Lifecycle events reach three inner receivers, which are subscribed only while at
 * least one callback is registered. Each event is moved to the main looper, decoded under the
 * manager's lock and then posted separately to every registered callback. The query, pause/stop
 * and registration methods and the event handlers all lock on the instance, so the callback list
 * and these master calls are serialized.
 */
package com.calrorex.skill;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calrorex.async.AsyncTask;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.call.CallMasterCallable;
import com.calrorex.component.ComponentBaseInfo;
import com.calrorex.context.GlobalContext;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiverContext;
import com.calrorex.event.LocalSubscriber;
import com.calrorex.marshall.Marshaller;
import com.calrorex.marshall.MarshallerFactory;
import com.calrorex.master.Unsafe;
import com.calrorex.master.log.MasterLoggerFactory;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.service.RobotService;
import com.calrorex.skill.exception.DispatchException;
import com.calrorex.skill.exception.SkillOperationException;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Event;
import com.calrorex.transport.message.EventReceiver;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.ulog.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 技能管理器
 */
public class SkillManager {

    public static final String SERVICE = "skill";

    private static final Logger LOGGER = MasterLoggerFactory.getLogger("SkillManager");

    /**
     * Every piece of master-facing plumbing comes from here: the subscriber, the call channel, the
     * marshaller factories, the main-thread handler and the skill param cache.
     */
    private final Unsafe mUnsafe;
    /**
     * Used only to attach and detach the three lifecycle receivers.
     */
    private final LocalSubscriber mSubscriberInternal;
    /**
     * Call channel to the master. The list queries use it as a blocking call, while pause and stop
     * use it with a ResponseCallback.
     */
    private final CallMasterCallable mCallMasterCallable;

    /**
     * Each receiver is created once and reused, so subscribe and unsubscribe always act on the
     * same instances.
     */
    private final SkillStartedReceiver mSkillStartedReceiver = new SkillStartedReceiver();
    private final SkillPausedReceiver mSkillPausedReceiver = new SkillPausedReceiver();
    private final SkillStoppedReceiver mSkillStoppedReceiver = new SkillStoppedReceiver();

    /**
     * Registered callbacks in registration order, guarded by the instance lock. Whether this list
     * is empty decides whether the receivers are subscribed.
     */
    private final LinkedList<SkillLifecycleCallbacks> mSkillLifecycleCallbacks = new LinkedList<>();

    /**
     * Decodes lifecycle event params, which are always parcelable-encoded whatever content type
     * directives use.
     */
    private final Marshaller mParcelableMarshaller;
    /**
     * First hop for incoming events, so decoding and iteration over the callback list run on the
     * main looper rather than in the caller of onReceive.
     */
    private final Handler mHandler;

    /**
     * Does the actual sending of directives; the dispatch methods here only check the directive
     * and pick a marshaller before handing it on.
     */
    private final DirectiveDispatcher mDirectiveDispatcher;

    /**
     * The context is used only to derive the request-context label handed to the dispatcher.
     */
    private SkillManager(RobotContext context) {
        mUnsafe = Unsafe.get();
        mSubscriberInternal = mUnsafe.getSubscriberInternal();
        mCallMasterCallable = mUnsafe.getGlobalCallMasterCallable();

        mParcelableMarshaller = mUnsafe.getMarshallerFactory("content-type/parcelable").create();
        mHandler = new Handler(Looper.getMainLooper());

        // The label is resolved eagerly, so a RobotContext of an unsupported type makes
        // construction fail with IllegalStateException.
        mDirectiveDispatcher = new DirectiveDispatcher(
                mUnsafe.getIpcByMasterCallable(),
                mUnsafe.getSkillParamCache(),
                mUnsafe.getHandlerOnMainThread(),
                resolveRequestContext(context));
    }

    /**
     * Maps the concrete context type to a fixed label. The checks run in order, so a context of
     * several of these types gets the first match: a RobotSkill that is also a GlobalContext
     * yields "skill".
     */
    private String resolveRequestContext(RobotContext context) {
        if (context instanceof RobotSkill) {
            return "skill";
        }

        if (context instanceof RobotService) {
            return "service";
        }

        if (context instanceof EventReceiverContext) {
            return "event-receiver";
        }

        if (context instanceof GlobalContext) {
            return "global-context";
        }

        throw new IllegalStateException("Internal error. Unknown context type.");
    }

    /**
     * 根据指定的技能方法调用意图获取技能方法调用列表。
     *
     * @param directive 待解析的指令
     * @return 解析到的技能方法调用列表
     */
    public List<SkillDirective> resolveSkillDirectives(Directive directive) {
        // Rejects a null directive, or one with neither an action nor a corpus. Having both is
        // allowed here, unlike in dispatchDirective.
        if (null == directive || (TextUtils.isEmpty(directive.getAction()) && TextUtils.isEmpty(directive.getCorpus()))) {
            throw new IllegalArgumentException("resolveSkillDirectives skillIntent error.");
        }

        String path = directive.getAction();
        String corpus = directive.getCorpus();
        // The lock is held across the blocking master call, so concurrent queries on the same
        // manager run one at a time.
        synchronized (this) {
            try {
                // Both keys are always sent; an empty action or corpus goes through as it is.
                Bundle paramBundle = new Bundle();
                paramBundle.putString("skill-call-path", path);
                paramBundle.putString("skill-call-corpus", corpus);

                // Blocking call whose reply param is decoded as a parcelable SkillDirectiveList.
                Response response = mCallMasterCallable.call(
                        "/master/resolve/skill/directives",
                        ParcelableParam.create(paramBundle)
                );

                SkillDirectiveList skillDirectiveList = ParcelableParam.from(
                        response.getParam(),
                        SkillDirectiveList.class
                ).getParcelable();

                return skillDirectiveList.getSkillDirectiveList();
            } catch (CallException e) {
                LOGGER.e(e, "resolve  skill callInfos failed.");
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                LOGGER.e(e, "resolve  skill callInfos failed.");
            }
        }

        // Reached only after a call or decoding failure has been logged. The caller gets an
        // immutable empty list instead of an exception.
        return Collections.emptyList();
    }

    /**
     * 获取已启动的技能列表。
     *
     * @return 已启动的技能列表。
     */
    public List<SkillInfo> getStartedSkills() {
        synchronized (this) {
            try {
                // Same blocking pattern as resolveSkillDirectives but with no request params. Any
                // call or decode failure is logged and leads to the empty list at the end.
                Response response = mCallMasterCallable.call("/master/get/skill/started");
                SkillInfoList skillInfoList = ParcelableParam.from(response.getParam(), SkillInfoList.class).getParcelable();
                return skillInfoList.getSkillInfoList();
            } catch (CallException e) {
                LOGGER.e(e, "Get started skills failed.");
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                LOGGER.e(e, "Get started skills failed.");
            }
        }

        return Collections.emptyList();
    }

    /**
     * 获取暂停中的技能列表
     *
     * @return 暂停中的技能列表
     */
    public List<SkillInfo> getPausedSkills() {
        synchronized (this) {
            try {
                // Same pattern against the paused-skills path.
                Response response = mCallMasterCallable.call("/master/get/skill/paused");
                SkillInfoList skillInfoList = ParcelableParam.from(response.getParam(), SkillInfoList.class).getParcelable();
                return skillInfoList.getSkillInfoList();
            } catch (CallException e) {
                LOGGER.e(e, "Get running skills failed.");
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                LOGGER.e(e, "Get running skills failed.");
            }
        }

        return Collections.emptyList();
    }

    /**
     * 获取正在运行中的技能列表。
     *
     * @return 正在运行的技能列表。
     */
    public List<SkillInfo> getRunningSkills() {
        synchronized (this) {
            try {
                // Same pattern against the running-skills path.
                Response response = mCallMasterCallable.call("/master/get/skill/running");
                SkillInfoList skillInfoList = ParcelableParam.from(response.getParam(), SkillInfoList.class).getParcelable();
                return skillInfoList.getSkillInfoList();
            } catch (CallException e) {
                LOGGER.e(e, "Get running skills failed.");
            } catch (ParcelableParam.InvalidParcelableParamException e) {
                LOGGER.e(e, "Get running skills failed.");
            }
        }

        return Collections.emptyList();
    }

    /**
     * 暂停技能
     *
     * @param packageName 包名
     * @param skillName   技能名
     * @return 技能暂停的结果 {@link Promise}
     */
    public Promise<Void, SkillOperationException> pauseSkill(final String packageName, final String skillName) {
        synchronized (this) {
            // An empty package or skill name throws AssertionError, not IllegalArgumentException,
            // and it is thrown while the lock is held.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(skillName)) {
                throw new AssertionError("packageName or skillName is empty!!!");
            }

            // ComponentBaseInfo takes the skill name first and the package name second.
            return operateSkillLocked(new ComponentBaseInfo(skillName, packageName), "/master/sdk/pause/skill");
        }
    }

    /**
     * 停止技能
     *
     * @param packageName 包名
     * @param skillName   技能名
     * @return 技能停止的结果 {@link Promise}
     */
    public Promise<Void, SkillOperationException> stopSkill(final String packageName, final String skillName) {
        synchronized (this) {
            // Same check as pauseSkill; only the master path differs.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(skillName)) {
                throw new AssertionError("packageName or skillName is empty!!!");
            }

            return operateSkillLocked(new ComponentBaseInfo(skillName, packageName), "/master/sdk/stop/skill");
        }
    }

    /**
     * Named "Locked" because both callers hold the instance lock. It only starts the task; the
     * promise is resolved or rejected later, from the ResponseCallback.
     */
    private Promise<Void, SkillOperationException> operateSkillLocked(final ComponentBaseInfo baseInfo, final String masterPath) {
        AsyncTask<Void, SkillOperationException> task = new AsyncTask<Void, SkillOperationException>() {

            // Handle to the pending master call, kept so that onCancel can abort it.
            Cancelable mCancelable;

            @Override
            protected void onStart() {
                Bundle paramBundle = new Bundle();
                paramBundle.putParcelable("component-base-info", baseInfo);
                mCancelable = mCallMasterCallable.call(
                        masterPath,
                        ParcelableParam.create(paramBundle),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(Request req, Response res) {
                                // Any response counts as success, and its content is ignored.
                                resolve(null);
                            }

                            @Override
                            public void onFailure(Request req, CallException e) {
                                LOGGER.e(e, "operateSkill failed.");
                                // Keeps the call error's code and message, so callers always see a
                                // SkillOperationException.
                                reject(new SkillOperationException(e.getCode(), e.getMessage(), e));
                            }
                        });
            }

            @Override
            protected void onCancel() {
                mCancelable.cancel();
            }
        };

        // The task is started here before its promise is returned, so callers never start the
        // request themselves.
        task.start();
        return task.promise();
    }

    /**
     * 注册技能的生命周期回调，当技能启动、暂停、停止时收到通知。
     *
     * @param callbacks 技能的生命周期回调。
     */
    public void registerSkillLifecycleCallbacks(SkillLifecycleCallbacks callbacks) {
        synchronized (this) {
            if (callbacks == null) {
                throw new IllegalArgumentException("Illegal callbacks argument which is null.");
            }

            // Registering the same callback twice is an error rather than a no-op, so each
            // callback is notified once per event.
            if (mSkillLifecycleCallbacks.contains(callbacks)) {
                throw new IllegalStateException("Illegal state. The callbacks has been registered.");
            }

            // The first registration subscribes all three lifecycle actions; later registrations
            // reuse those subscriptions.
            if (mSkillLifecycleCallbacks.isEmpty()) {
                mSubscriberInternal.subscribe(mSkillStartedReceiver, "calrorex.event.action.SKILL_STARTED");
                mSubscriberInternal.subscribe(mSkillPausedReceiver, "calrorex.event.action.SKILL_PAUSED");
                mSubscriberInternal.subscribe(mSkillStoppedReceiver, "calrorex.event.action.SKILL_STOPPED");
            }

            mSkillLifecycleCallbacks.add(callbacks);
        }
    }

    /**
     * 取消注册技能的生命周期回调。
     *
     * @param callbacks 技能的生命周期回调。
     */
    public void unregisterSkillLifecycleCallbacks(SkillLifecycleCallbacks callbacks) {
        synchronized (this) {
            if (callbacks == null) {
                throw new IllegalArgumentException("Illegal callbacks argument which is null.");
            }

            // Removing a callback that was never registered changes nothing in the list.
            mSkillLifecycleCallbacks.remove(callbacks);

            // Once the list is empty, all three receivers are unsubscribed, so events are no
            // longer decoded while nobody is listening.
            if (mSkillLifecycleCallbacks.isEmpty()) {
                mSubscriberInternal.unsubscribe(mSkillStartedReceiver);
                mSubscriberInternal.unsubscribe(mSkillPausedReceiver);
                mSubscriberInternal.unsubscribe(mSkillStoppedReceiver);
            }
        }
    }

    /**
     * 指令调度
     *
     * @param directive 待发送的指令
     * @return 指令调度的结果 {@link Promise}
     */
    public Promise<Void, DispatchException> dispatchDirective(Directive directive) {
        // Exactly one of action and corpus must be set. Action "a" with corpus "c" is rejected,
        // and so is a directive where both are empty.
        if (TextUtils.isEmpty(directive.getAction()) && TextUtils.isEmpty(directive.getCorpus())) {
            throw new IllegalArgumentException("dispatchDirective error: both action and corpus are empty!!!");
        }

        if (!TextUtils.isEmpty(directive.getAction()) && !TextUtils.isEmpty(directive.getCorpus())) {
            throw new IllegalArgumentException("dispatchDirective error: both action and corpus are not empty!!!");
        }

        // With no payload in either byte or object form, no marshaller is needed and the content
        // type is never looked up.
        if (null == directive.getParamBytes() && null == directive.getParamObj()) {
            return mDirectiveDispatcher.dispatchDirective(directive, null);
        } else {
            // Otherwise the directive's content type must map to a factory known to mUnsafe, and
            // each dispatch creates a fresh marshaller.
            MarshallerFactory marshallerFactory = mUnsafe.getMarshallerFactory(directive.getContentType());

            if (null == marshallerFactory) {
                throw new IllegalArgumentException("dispatchDirective has not contentType: " + directive.getContentType() + ", add it first in Master!");
            }
            return mDirectiveDispatcher.dispatchDirective(directive, marshallerFactory.create());
        }
    }

    /**
     * 指令调度，并获取执行结果
     *
     * @param directive 待发送的指令
     * @param clazz     解码对象的类
     * @param <T>       拟解码对象的类型
     * @return 指令执行结果
     */
    public <T> Promise<T, DispatchException> dispatchDirectiveForResult(
            Directive directive,
            Class<T> clazz
    ) {
        // An action is required here, so a corpus-only directive that dispatchDirective would
        // accept is rejected.
        if (TextUtils.isEmpty(directive.getAction())) {
            throw new IllegalArgumentException("dispatchDirectiveForResultExternally error: directive action are empty!!!");
        }

        if (!TextUtils.isEmpty(directive.getAction()) && !TextUtils.isEmpty(directive.getCorpus())) {
            throw new IllegalArgumentException("dispatchDirectiveForResultExternally error: both action and corpus are not empty!!!");
        }

        // A marshaller is always looked up, even when the directive has no payload; a content type
        // with no factory throws.
        MarshallerFactory marshallerFactory = mUnsafe.getMarshallerFactory(directive.getContentType());

        if (null == marshallerFactory) {
            throw new IllegalArgumentException("dispatchDirectiveForResultExternally has not contentType: " + directive.getContentType() + ", add it first in Master!");
        }
        // clazz is passed through to the dispatcher together with the marshaller to type the
        // result.
        return mDirectiveDispatcher.dispatchDirectiveForResult(directive, clazz, marshallerFactory.create());

    }

    /**
     * 指令调度，并获取执行过程中的进度和执行结果
     *
     * @param directive 待发送的指令
     * @param clazzResult     解码结果的类
     * @param clazzProgress   解码进度的类
     * @param <D>       解码结果数据的类型
     * @param <P>       解码进度数据的类型
     * @return 指令执行进度和结果
     */
    public <D, P> ProgressivePromise<D, DispatchException, P> dispatchDirectiveForStickyResult
    (Directive directive,
     Class<D> clazzResult,
     Class<P> clazzProgress) {
        // Same checks as dispatchDirectiveForResult. The returned promise carries progress values
        // typed by clazzProgress and a result typed by clazzResult.
        if (TextUtils.isEmpty(directive.getAction())) {
            throw new IllegalArgumentException("dispatchDirectiveForStickyResultExternally error: directive action are empty!!!");
        }

        if (!TextUtils.isEmpty(directive.getAction()) && !TextUtils.isEmpty(directive.getCorpus())) {
            throw new IllegalArgumentException("dispatchDirectiveForStickyResultExternally error: both action and corpus are not empty!!!");
        }

        MarshallerFactory marshallerFactory = mUnsafe.getMarshallerFactory(directive.getContentType());

        if (null == marshallerFactory) {
            throw new IllegalArgumentException("dispatchDirective has not contentType: " + directive.getContentType() + ", add it first in Master!");
        }
        return mDirectiveDispatcher.dispatchDirectiveForStickyResult(directive, clazzResult, clazzProgress, marshallerFactory.create());

    }

    /**
     * The event param is a bare parcelable SkillInfo, unlike the paused and stopped events, which
     * wrap the info in a Bundle together with a cause.
     */
    private class SkillStartedReceiver implements EventReceiver {

        @Override
        public void onReceive(final Event event) {
            // Events are handled in two hops. This post decodes the event and walks the list on
            // the main looper under the lock. Each callback then gets its own post on the handler
            // from mUnsafe, so it runs outside this iteration and can register or unregister
            // without disturbing the loop.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SkillManager.this) {
                        try {
                            final SkillInfo skillInfo = mParcelableMarshaller.unmarshall(event.getParam(), SkillInfo.class);
                            // A null decode drops the event without notifying anyone.
                            if (skillInfo == null) {
                                LOGGER.e("Illegal skill started event. param is null.");
                                return;
                            }

                            for (final SkillLifecycleCallbacks skillLifecycleCallbacks : mSkillLifecycleCallbacks) {
                                mUnsafe.getHandlerOnMainThread().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        skillLifecycleCallbacks.onSkillStarted(skillInfo);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // An undecodable param is logged and the event is dropped.
                            LOGGER.e(e, "Illegal skill started event.");
                        }
                    }
                }
            });
        }
    }

    /**
     * Same two-hop flow as SkillStartedReceiver, but the param is a Bundle that also carries a
     * pause cause.
     */
    private class SkillPausedReceiver implements EventReceiver {

        @Override
        public void onReceive(final Event event) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SkillManager.this) {
                        try {
                            Bundle bundle = mParcelableMarshaller.unmarshall(event.getParam(), Bundle.class);
                            // The class loader must be set before getParcelable, or the Bundle
                            // cannot instantiate the SkillInfo and cause classes while
                            // unparceling.
                            bundle.setClassLoader(this.getClass().getClassLoader());

                            final SkillInfo skillInfo = bundle.getParcelable("skill-info");
                            // The "skill-state-cause" key holds a SkillPauseCause here and a
                            // SkillStopCause in stopped events.
                            final SkillPauseCause pauseCause = bundle.getParcelable("skill-state-cause");

                            // Both values must be present; if either is missing, the event is
                            // dropped with no callback.
                            if (skillInfo == null || pauseCause == null) {
                                LOGGER.e("Illegal skill started event. skillInfo or stopCause is null.");
                                return;
                            }

                            for (final SkillLifecycleCallbacks skillLifecycleCallbacks : mSkillLifecycleCallbacks) {
                                mUnsafe.getHandlerOnMainThread().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        skillLifecycleCallbacks.onSkillPaused(skillInfo, pauseCause);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            LOGGER.e(e, "Illegal skill started event.");
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors SkillPausedReceiver, but decodes a SkillStopCause and calls onSkillStopped.
     */
    private class SkillStoppedReceiver implements EventReceiver {

        @Override
        public void onReceive(final Event event) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (SkillManager.this) {
                        try {
                            Bundle bundle = mParcelableMarshaller.unmarshall(event.getParam(), Bundle.class);
                            // Same class-loader requirement as in the paused receiver.
                            bundle.setClassLoader(this.getClass().getClassLoader());

                            final SkillInfo skillInfo = bundle.getParcelable("skill-info");
                            final SkillStopCause stopCause = bundle.getParcelable("skill-state-cause");

                            if (skillInfo == null || stopCause == null) {
                                LOGGER.e("Illegal skill started event. skillInfo or stopCause is null.");
                                return;
                            }

                            for (final SkillLifecycleCallbacks skillLifecycleCallbacks : mSkillLifecycleCallbacks) {
                                mUnsafe.getHandlerOnMainThread().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        skillLifecycleCallbacks.onSkillStopped(skillInfo, stopCause);
                                    }
                                });
                            }
                        } catch (IOException e) {
                            LOGGER.e(e, "Illegal skill started event.");
                        }
                    }
                }
            });
        }
    }
}
