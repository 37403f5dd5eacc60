/*
 * Wraps IPCByMasterCallable with a fixed handler, request context and config builder, so callers
 * pass only a path and a param. Each call builds a ParcelRequest whose config comes from the
 * shared builder, with the sticky flag set for that call. Asynchronous calls deliver on the
 * handler, and the blocking call goes through syncCall.
 */
package com.calrorex.call;

import android.os.Handler;

import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

/**
 * Calls paths of one responder in one request context, plainly, stickily (with progress) or
 * synchronously. Callbacks run on the handler.
 */
public class BaseConvenientStickyCallable {

    private final IPCByMasterCallable mCallable;
    private final Handler mHandler;
    private final ParcelRequestContext mRequestContext;
    /**
     * Shared by every request; newRequest sets the sticky flag on it right before each build.
     */
    private final ParcelRequestConfig.Builder mConfigBuilder;

    public BaseConvenientStickyCallable(IPCByMasterCallable callable, Handler handler,
                                        ParcelRequestContext requestContext,
                                        ParcelRequestConfig.Builder configBuilder) {
        mCallable = callable;
        mHandler = handler;
        mRequestContext = requestContext;
        mConfigBuilder = configBuilder;
    }

    /**
     * Builds a fresh config from the shared builder on each call.
     */
    public ParcelRequestConfig getConfiguration() {
        return mConfigBuilder.build();
    }

    public Cancelable call(String path, ParcelableParam param, ResponseCallback callback) {
        return call(newRequest(path, param, false), callback);
    }

    public Cancelable callStickily(String path, ParcelableParam param,
                                   StickyResponseCallback callback) {
        return call(newRequest(path, param, true), callback);
    }

    /**
     * Sends a request made beforehand, as its config says.
     */
    public Cancelable call(Request request, ResponseCallback callback) {
        // The cast requires a ParcelRequest, such as those newRequest builds; any other Request
        // type throws ClassCastException.
        return mCallable.call((ParcelRequest) request, mHandler, callback);
    }

    /**
     * Blocks until the answer; must not run on the main thread.
     */
    public Response call(String path, ParcelableParam param) throws CallException {
        // Always non-sticky. The wait is bounded by the config's timeout when it is above 0 and is
        // unlimited otherwise.
        return mCallable.syncCall(newRequest(path, param, false));
    }

    private ParcelRequest newRequest(String path, ParcelableParam param, boolean stickily) {
        return new ParcelRequest(path, param, mRequestContext,
                mConfigBuilder.setStickily(stickily).build());
    }

}
