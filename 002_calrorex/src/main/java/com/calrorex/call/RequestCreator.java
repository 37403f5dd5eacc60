/*
 * Builds a request object from a directive before it is dispatched, so the caller holds the
 * request ahead of sending it. The directive's action addresses the request, and the whole
 * directive, wrapped by ParcelableParam, is its payload.
 */
package com.calrorex.call;

import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.Directive;
import com.calrorex.transport.message.Request;

/**
 * Makes requests beforehand, so that their id is known before they are sent.
 */
public final class RequestCreator {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private RequestCreator() {
    }

    /**
     * A request of a directive dispatched from this process, addressed by the directive's action.
     */
    public static Request createSelfRequest(ParcelRequestContext context,
                                            ParcelRequestConfig config, Directive directive) {
        // The directive is used twice here: its action is the address and the directive itself
        // travels as the parameter.
        return new ParcelRequest(directive.getAction(), ParcelableParam.create(directive),
                context, config);
    }

}
