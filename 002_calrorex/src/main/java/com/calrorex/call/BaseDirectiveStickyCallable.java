/*
 * Implements DirectiveStickyCallable with the callStickily inherited through BaseDirectiveCallable
 * from BaseConvenientStickyCallable. Sticky directives therefore report progress to a
 * StickyResponseCallback on the same handler.
 */
package com.calrorex.call;

import android.os.Handler;

import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;

/**
 * Sends directives whose skills report progress, in one request context.
 */
public class BaseDirectiveStickyCallable extends BaseDirectiveCallable
        implements DirectiveStickyCallable {

    public BaseDirectiveStickyCallable(IPCByMasterCallable callable, Handler handler,
                                       ParcelRequestContext requestContext,
                                       ParcelRequestConfig.Builder configBuilder) {
        super(callable, handler, requestContext, configBuilder);
    }

}
