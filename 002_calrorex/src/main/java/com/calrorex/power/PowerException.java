/*
 * A coded exception for power operations that passes a code, an optional extended code and a
 * message to ExceptionWithCode.
 */
package com.calrorex.power;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a power operation. Implements the code interface so its constants can be reached
 * through this type.
 */
public class PowerException extends ExceptionWithCode implements ServiceAccessCodes {

    public PowerException(int code, String message) {
        super(code, message);
    }

    public PowerException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    @Override
    protected int[] legalCodes() {
        // Lists the three service access codes as this exception's own: unavailable, internal
        // error and timeout.
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,
        };
    }

}
