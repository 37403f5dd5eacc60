/*
 * Exception that the promise of UpgradeController.detect fails with. It takes a code and,
 * optionally, an extended code, and limits its codes to the three service-access codes that
 * legalCodes lists.
 */
package com.calrorex.upgrade;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure to detect newer firmware packages.
 * Implements the code interface so its constants can be reached through this type.
 */
public class DetectionException extends ExceptionWithCode implements ServiceAccessCodes {

    public DetectionException(int code, String message) {
        super(code, message);
    }

    public DetectionException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    /**
     * The only codes this type lists as legal. A new array is built on every call, so a caller
     * that changes the returned array changes nothing here.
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
