/*
 * Exception an understanding fails with, carrying a service-access code and an extended code.
 */
package com.calrorex.speech;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of an understanding. Implements the code interface so its constants can be reached
 * through this type.
 */
public class UnderstandingException extends ExceptionWithCode implements ServiceAccessCodes {

    public UnderstandingException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    /**
     * Lists only the three service-access codes: understanding has no competition, so no
     * competition codes appear.
     */
    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,
        };
    }

}
