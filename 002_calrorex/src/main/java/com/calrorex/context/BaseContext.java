/*
 * Gives each robot context a way to send directives: the constructor builds a DirectiveDispatcher
 * from the collaborators supplied by Unsafe plus this context's type, and both dispatchDirective
 * overloads funnel into it. The one-argument form forwards a null parameter to the two-argument
 * form.
 */
package com.calrorex.context;

import android.text.TextUtils;

import com.calrorex.async.Promise;
import com.calrorex.master.Unsafe;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveDispatcher;
import com.calrorex.skill.exception.DispatchException;

public abstract class BaseContext implements RobotContext {

    private final Unsafe mUnsafe;
    private final String contextType;
    private final String contextName;
    private final DirectiveDispatcher mDirectiveDispatcher;

    /**
     * The dispatcher is built once per context, tagged with contextType, so every directive this
     * context sends goes through the same dispatcher.
     */
    public BaseContext(Unsafe unsafe, String contextType, String contextName) {
        mUnsafe = unsafe;
        this.contextType = contextType;
        this.contextName = contextName;
        mDirectiveDispatcher = new DirectiveDispatcher(mUnsafe.getIpcByMasterCallable(), mUnsafe.getSkillParamCache(), mUnsafe.getHandlerOnMainThread(), contextType);
    }

    /**
     * 发送指令
     *
     * @param action 指令动作
     * @return 操作进度
     */
    @Override
    public Promise<Void, DispatchException> dispatchDirective(String action) {
        return dispatchDirective(action, null);
    }

    /**
     * 发送指令
     *
     * @param action 指令动作
     * @param param  参数
     * @return 操作进度
     */
    @Override
    public Promise<Void, DispatchException> dispatchDirective(String action, Object param) {
        // TextUtils.isEmpty is true for both null and "", so either one fails fast here instead of
        // reaching the dispatcher.
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("dispatchDirective can not handle empty action !!!");
        }

        // The directive is tagged "in_process" and its parameter gets the fixed content type
        // "content-type/null", whether param is null or not.
        Directive directive = Directive.Builder.fromAction("in_process", action)
                .setParam(param, "content-type/null")
                .build();

        return mDirectiveDispatcher.dispatchDirective(directive, null);
    }
}
