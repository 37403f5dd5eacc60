/*
 * Base service that gives subclasses a context by forwarding subscribe, unsubscribe, publish,
 * getSystemService and dispatchDirective to a DelegateContext. The delegate is opened in
 * onCallableCreate before the subclass creation hook runs. It is closed in onCallableDestroy only
 * after the subclass destroy hook returns, so both hooks can use the context. The service name and
 * the availability notices go through the Unsafe's service lifecycle, keyed by the runtime class.
 */
package com.calrorex.service;

import android.text.TextUtils;

import com.calrorex.async.Promise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.context.DelegateContext;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.master.Unsafe;
import com.calrorex.skill.exception.DispatchException;

import java.util.Collections;
import java.util.List;

/**
 * 在机器人系统上提供多种能力的服务。具体的服务一般由 {@link RobotSystemService} 等子类继承。RobotService 本身提供基础的上下文环境。
 */
public abstract class RobotService implements RobotContext {

    private final Unsafe mUnsafe;

    /**
     * Null until onCallableCreate runs. Every forwarding method below depends on that call having
     * happened.
     */
    private volatile DelegateContext mContextDelegate;

    private volatile String mName;

    public RobotService() {
        mUnsafe = Unsafe.get();
    }

    // Package private
    final void onCallableCreate() {
        // Calling getName here resolves the name before the context is opened, so the delegate is
        // labelled with it.
        mContextDelegate = new DelegateContext(mUnsafe, this, "service", getName());
        mContextDelegate.open();
        onServiceCreate();
    }

    public String getName() {
        // The name is looked up lazily and cached. A null or empty result is looked up again on
        // the next call.
        if (TextUtils.isEmpty(mName)) {
            mName = mUnsafe.getServiceLifecycle().getServiceName(getClass());
        }

        return mName;
    }

    /**
     * 服务创建完成。在此处进行初始化。
     */
    protected void onServiceCreate() {

    }

    /** 通知服务可用。服务加载完成，各方面就绪，进入可用状态。 */
    protected void notifyServiceAvailable() {
        mUnsafe.getServiceLifecycle().notifyServiceAvailable(getClass());
    }

    protected void notifyServiceUnavailable(String reason) {
        mUnsafe.getServiceLifecycle().notifyServiceUnavailable(getClass(), reason);
    }

    /**
     * 获取服务竞争的项。不允许返回 {@code null}。
     *
     * @return 竞争项详情列表
     */
    protected List<CompetingItemDetail> getCompetingItems() {
        // The default returns an empty list, which meets the rule that null is never returned.
        return Collections.emptyList();
    }

    @Override
    public <T> void subscribe(EventReceiver<T> receiver, Class<T> paramClass, String action) {
        mContextDelegate.subscribe(receiver, paramClass, action);
    }

    @Override
    public final void unsubscribe(EventReceiver eventReceiver) {
        mContextDelegate.unsubscribe(eventReceiver);
    }

    @Override
    public void publish(String action) {
        mContextDelegate.publish(action);
    }

    @Override
    public void publish(String action, Object param, String contentType) {
        mContextDelegate.publish(action, param, contentType);
    }

    @Override
    public <T> T getSystemService(String name) {
        return mContextDelegate.getSystemService(name);
    }

    @Override
    public Promise<Void, DispatchException> dispatchDirective(String directive) {
        return mContextDelegate.dispatchDirective(directive);
    }

    @Override
    public Promise<Void, DispatchException> dispatchDirective(
            String directive, Object directiveParam) {
        return mContextDelegate.dispatchDirective(directive, directiveParam);
    }

    // Package private
    final void onCallableDestroy() {
        // Subclass cleanup runs while the delegate is still open, and the delegate is closed only
        // afterwards.
        onServiceDestroy();
        mContextDelegate.close();
    }

    /**
     * 服务销毁。在此处进行相关操作、资源释放及卸载等。
     */
    protected void onServiceDestroy() {

    }
}
