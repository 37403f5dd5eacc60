/*
 * Contract for sending directive requests: build one from a path and a param, or send a prepared
 * Request. The response goes to a callback, and the returned Cancelable stops it.
 */
package com.calrorex.call;

import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.ResponseCallback;

/**
 * Sends directives to the skills.
 */
public interface DirectiveCallable {

    ParcelRequestConfig getConfiguration();

    Cancelable call(String path, ParcelableParam param, ResponseCallback callback);

    Cancelable call(Request request, ResponseCallback callback);

}
