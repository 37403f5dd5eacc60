/*
 * A static mapping from a CallException's code to a code the typed exceptions accept.
 */
package com.calrorex.exception;

import com.calrorex.transport.message.CallException;

/**
 * Turns the code of a failed call into the code a typed exception carries: a service's own
 * (negative) code passes, a transport code becomes one of {@link ServiceAccessCodes}.
 */
public final class CallExceptionTranslator {

    private CallExceptionTranslator() {
    }

    public static int translate(CallException e) {
        int code = e.getCode();
        // Negative codes pass unchecked, so -20 stays -20; one outside the target type's
        // legalCodes makes that type's constructor throw IllegalArgumentException.
        if (code < 0) {
            return code;
        }

        switch (code) {
            case CallException.CODE_NOT_FOUND:
                return ServiceAccessCodes.CODE_SERVICE_UNAVAILABLE;
            case CallException.CODE_TIMEOUT:
                return ServiceAccessCodes.CODE_SERVICE_TIMEOUT;
            default:
                // Every other non-negative code becomes -11.
                return ServiceAccessCodes.CODE_SERVICE_INTERNAL_ERROR;
        }
    }

}
