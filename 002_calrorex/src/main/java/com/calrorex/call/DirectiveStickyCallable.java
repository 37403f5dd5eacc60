/*
 * Adds sticky calls, where the callback can receive progress responses before the final one.
 */
package com.calrorex.call;

import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.StickyResponseCallback;

/**
 * Sends directives whose skills report progress.
 */
public interface DirectiveStickyCallable extends DirectiveCallable {

    Cancelable callStickily(String path, ParcelableParam param, StickyResponseCallback callback);

}
