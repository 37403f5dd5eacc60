/*
 * Gives services one call that reads a request's param as a given Parcelable class, and that
 * answers the request itself when it cannot.
 */
package com.calrorex.master.adapter;

import android.os.Parcelable;

import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

/**
 * Reads the Parcelable param of a request a service serves.
 */
public final class ParcelableParamParser {

    private ParcelableParamParser() {
    }

    /**
     * @return the param, or null after answering the request with
     * {@link CallException#CODE_ILLEGAL_ARGUMENT} when it has no param of that class
     */
    public static <T extends Parcelable> T parseParam(
            Request request, Class<T> clazz, Responder responder) {
        try {
            return ParcelableParam.from(request.getParam(), clazz).getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            // The failure names the expected class, for example "Illegal argument. DirectiveResult
            // expected. " followed by the parser's message. Callers should stop on a null return,
            // because the request already has its answer.
            responder.respondFailure(new CallException(CallException.CODE_ILLEGAL_ARGUMENT,
                    "Illegal argument. " + clazz.getSimpleName() + " expected. " + e.getMessage()));
            return null;
        }
    }

}
