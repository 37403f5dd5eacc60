/*
 * Implements DirectiveCallable by inheriting every call method from BaseConvenientStickyCallable
 * and adds nothing of its own. Directives therefore share that class's handler, request context
 * and config builder.
 */
package com.calrorex.call;

import android.os.Handler;

import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;

/**
 * Sends directives to the skills in one request context.
 */
public class BaseDirectiveCallable extends BaseConvenientStickyCallable
        implements DirectiveCallable {

    public BaseDirectiveCallable(IPCByMasterCallable callable, Handler handler,
                                 ParcelRequestContext requestContext,
                                 ParcelRequestConfig.Builder configBuilder) {
        super(callable, handler, requestContext, configBuilder);
    }

}
