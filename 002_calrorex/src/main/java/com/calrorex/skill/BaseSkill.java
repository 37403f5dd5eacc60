/*
 * Gives a skill its RobotContext by forwarding subscribe, unsubscribe, publish, getSystemService
 * and dispatchDirective to a DelegateContext. That delegate is opened with the kind "skill" and
 * the skill's name. The delegate is created only in onCallableCreate and closed in
 * onCallableDestroy, so every forwarded call must come after creation. Before creation the field
 * is null and the call throws NullPointerException. The name is looked up lazily from the skill
 * lifecycle by concrete class and then cached.
 */
package com.calrorex.skill;

import android.text.TextUtils;

import com.calrorex.async.Promise;
import com.calrorex.context.DelegateContext;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.master.Unsafe;
import com.calrorex.skill.exception.DispatchException;

public abstract class BaseSkill implements RobotContext {

    /**
     * Fetched once per instance from Unsafe.get() and kept for subclasses, which use it for
     * lifecycle calls such as the lookup in getName.
     */
    protected final Unsafe mUnsafe = Unsafe.get();

    /**
     * Volatile so that a delegate assigned in onCallableCreate on one thread is visible to context
     * calls made from other threads.
     */
    private volatile DelegateContext mContextDelegate;
    private volatile String mName;

    public String getName() {
        // A null or empty lookup result is not cached, so the next call queries the lifecycle
        // again. Two threads racing here may both query, and the last write is kept.
        if (TextUtils.isEmpty(mName)) {
            mName = mUnsafe.getSkillLifecycle().getSkillName(getClass());
        }

        return mName;
    }

    final void onCallableCreate() {
        // getName() is resolved before the delegate is built because the delegate is opened under
        // that name. open() must follow construction before any forwarded call.
        mContextDelegate = new DelegateContext(mUnsafe, this, "skill", getName());
        mContextDelegate.open();
    }

    final void onCallableDestroy() {
        // Calling this without a prior onCallableCreate throws NullPointerException, because the
        // delegate is never assigned.
        mContextDelegate.close();
    }

    @Override
    public <T> void subscribe(EventReceiver<T> eventReceiver, Class<T> parameterClass, String topic) {
        mContextDelegate.subscribe(eventReceiver, parameterClass, topic);
    }

    @Override
    public final void unsubscribe(EventReceiver eventReceiver) {
        mContextDelegate.unsubscribe(eventReceiver);
        //内部不允许调,publicApi被标注final
    }

    @Override
    public void publish(String topic) {
        mContextDelegate.publish(topic);
    }

    @Override
    public void publish(String topic, Object parameterObj, String contentType) {
        mContextDelegate.publish(topic, parameterObj, contentType);
    }

    /**
     * 再封装一层 方便上层
     *
     * @param name The name of the system service.
     */
    @Override
    public <T> T getSystemService(String name) {
        return mContextDelegate.getSystemService(name);
    }

    /**
     * 再封装一层 方便上层
     *
     * @param skillAction 技能action
     */
    @Override
    public Promise<Void, DispatchException> dispatchDirective(String skillAction) {
        return mContextDelegate.dispatchDirective(skillAction);
    }

    /**
     * 再封装一层 方便上层
     *
     * @param skillAction 技能action
     * @param paramObj    技能携带信息
     */
    @Override
    public Promise<Void, DispatchException> dispatchDirective(String skillAction, Object paramObj) {
        return mContextDelegate.dispatchDirective(skillAction, paramObj);
    }

}
