/*
 * Sends requests in one request context through IPCByMasterCallable, either blocking or with a
 * callback run on the handler. Unlike BaseConvenientStickyCallable, every request gets a config
 * built from a new default builder, so no setting is shared between calls.
 */
package com.calrorex.call;

import android.os.Handler;

import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;

/**
 * Calls the master's own paths ("/master/...").
 */
public class CallMasterCallable {

    private final IPCByMasterCallable mCallable;
    private final Handler mHandler;
    private final ParcelRequestContext mRequestContext;

    public CallMasterCallable(IPCByMasterCallable callable, Handler handler,
                              ParcelRequestContext requestContext) {
        mCallable = callable;
        mHandler = handler;
        mRequestContext = requestContext;
    }

    public Response call(String path) throws CallException {
        // Sends the path with a null param.
        return call(path, null);
    }

    public Response call(String path, ParcelableParam param) throws CallException {
        // Blocks the caller; the wait is bounded by the default config's timeout only when that is
        // above 0.
        return mCallable.syncCall(newRequest(path, param));
    }

    /**
     * The callback runs on the main thread.
     */
    public Cancelable call(String path, ParcelableParam param, ResponseCallback callback) {
        return mCallable.call(newRequest(path, param), mHandler, callback);
    }

    private ParcelRequest newRequest(String path, ParcelableParam param) {
        // A new builder per request, so no setting carries over from one call to the next.
        return new ParcelRequest(path, param, mRequestContext,
                new ParcelRequestConfig.Builder().build());
    }

}
