/*
 * Acts as the application-wide RobotContext, registered under the context type "global-context"
 * with no context name. It forwards subscribe and unsubscribe to a SubscriberAdapter, publishing
 * to the shared publisher, and service lookup to the ServiceFetcher, passing itself as the
 * context. pauseSkill and stopSkill wrap a skill name and this application's package name into a
 * ComponentBaseInfo. They send it to a master path through operateSkill, which turns the
 * callback-based call into a Promise.
 */
package com.calrorex.context;

import android.os.Bundle;

import com.calrorex.async.AsyncTask;
import com.calrorex.async.Promise;
import com.calrorex.call.CallMasterCallable;
import com.calrorex.component.ComponentBaseInfo;
import com.calrorex.event.ConvenientPublisher;
import com.calrorex.event.EventReceiver;
import com.calrorex.event.SubscriberAdapter;
import com.calrorex.manager.ServiceFetcher;
import com.calrorex.master.Unsafe;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.exception.SkillOperationException;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

public class GlobalContext extends BaseContext {

    private final SubscriberAdapter mSubscriberDelegate;
    private final ServiceFetcher mServiceFetcher;
    private final String mPackageName;
    private final CallMasterCallable mCallMasterCallable;
    private final ConvenientPublisher mPublisher;

    public GlobalContext(Unsafe unsafe) {
        super(unsafe, "global-context", null);

        mSubscriberDelegate = new SubscriberAdapter(this, unsafe);
        mServiceFetcher = unsafe.getServiceFetcher();
        // The package name is captured once, so every skill operation targets skills of this
        // application package.
        mPackageName = unsafe.getApplicationContext().getPackageName();
        mCallMasterCallable = unsafe.getGlobalCallMasterCallable();
        mPublisher = unsafe.getPublisher();
    }

    /**
     * 订阅事件
     *
     * @param receiver       事件接收器
     * @param parameterClass 参数类型
     * @param topic          分类
     */
    @Override
    public <T> void subscribe(EventReceiver<T> receiver, Class<T> parameterClass, String topic) {
        mSubscriberDelegate.subscribe(receiver, parameterClass, topic);
    }

    /**
     * 取消订阅事件
     *
     * @param receiver 事件接收器
     */
    @Override
    public void unsubscribe(EventReceiver<?> receiver) {
        mSubscriberDelegate.unsubscribe(receiver);
    }

    @Override
    public void publish(String topic) {
        mPublisher.publish(topic);
    }

    @Override
    public void publish(String topic, Object param, String contentType) {
        mPublisher.publish(topic, param, contentType);
    }

    /**
     * 获取系统服务
     * 参见ServiceFetcher
     *
     * @param service 服务名称
     * @return service’s manager
     */
    @Override
    public <T> T getSystemService(String service) {
        // Passes this context so services created by the fetcher are bound to the global context.
        return mServiceFetcher.getSystemService(this, service);
    }

    /**
     * Pause and stop differ only in the master path, for example "/master/sdk/pause/skill" for
     * pause.
     */
    public Promise<Void, SkillOperationException> pauseSkill(String skillName) {
        return operateSkill(new ComponentBaseInfo(skillName, mPackageName),
                "/master/sdk/pause/skill");
    }

    public Promise<Void, SkillOperationException> stopSkill(String skillName) {
        return operateSkill(new ComponentBaseInfo(skillName, mPackageName),
                "/master/sdk/stop/skill");
    }

    /**
     * Wraps one master call in an AsyncTask: onStart issues the call and keeps its Cancelable, the
     * response callback settles the task, and onCancel aborts the in-flight call.
     */
    private Promise<Void, SkillOperationException> operateSkill(
            final ComponentBaseInfo baseInfo, final String masterPath) {
        AsyncTask<Void, SkillOperationException> task = new AsyncTask<Void, SkillOperationException>() {

            Cancelable mCancelable;

            @Override
            protected void onStart() {
                Bundle paramBundle = new Bundle();
                paramBundle.putParcelable("component-base-info", baseInfo);

                // The Cancelable is stored only once onStart runs, so onCancel depends on start
                // having happened before any cancel.
                mCancelable = mCallMasterCallable.call(
                        masterPath,
                        ParcelableParam.create(paramBundle),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(Request req, Response res) {
                                // Any response counts as success; its body is ignored and the
                                // promise resolves with null.
                                resolve(null);
                            }

                            @Override
                            public void onFailure(Request req, CallException e) {
                                // Transport failures are rewrapped, keeping the code and message
                                // and chaining the CallException as the cause.
                                reject(new SkillOperationException(e.getCode(), e.getMessage(), e));
                            }
                        });
            }

            @Override
            protected void onCancel() {
                mCancelable.cancel();
            }
        };

        // The task is started before its promise is handed out, so callers always receive an
        // operation that is already running.
        task.start();

        return task.promise();
    }
}
