/*
 * Exception for failed resource operations, carrying a code, plus an optional extended code and a
 * message, through the ExceptionWithCode base. Its legal codes are limited to the three
 * service-access codes.
 */
package com.calrorex.resource;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a resource operation. Implements the code interface so its constants can be reached
 * through this type.
 */
public class ResourceException extends ExceptionWithCode implements ServiceAccessCodes {

    public ResourceException(int code, String message) {
        super(code, message);
    }

    public ResourceException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    @Override
    protected int[] legalCodes() {
        // A new array is built on each call, so a caller that changes the result cannot affect
        // later calls.
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,
        };
    }

}
