/*
 * A coded exception for the property service. Every constructor forwards its code, optional
 * extended code, message and cause unchanged to ExceptionWithCode, and legalCodes names the codes
 * this type declares.
 */
package com.calrorex.property;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * 属性服务的异常
 */
public class PropertyException extends ExceptionWithCode implements ServiceAccessCodes,
        CompetitionCodes {

    public PropertyException(int code) {
        super(code);
    }

    public PropertyException(int code, String message) {
        super(code, message);
    }

    public PropertyException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public PropertyException(int code, Throwable cause) {
        super(code, cause);
    }

    public PropertyException(int code, int extCode) {
        super(code, extCode);
    }

    public PropertyException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    public PropertyException(int code, int extCode, String message, Throwable cause) {
        super(code, extCode, message, cause);
    }

    public PropertyException(int code, int extCode, Throwable cause) {
        super(code, extCode, cause);
    }

    /**
     * Returns a new array of five code constants on each call. What ExceptionWithCode does with
     * the list is decided in that class.
     */
    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_UNAVAILABLE,
                CODE_INTERRUPTED,
                CODE_SERVICE_TIMEOUT,
                CODE_COMPETITION_FAILED,
        };
    }
}
