/*
 * Reports that the robot's location could not be told, carrying a code and an extended code; only
 * the three service-access codes are declared legal.
 */
package com.calrorex.navigation;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure to tell the robot's current location. Implements the code interface so its constants
 * can be reached through this type.
 */
public class LocationException extends ExceptionWithCode implements ServiceAccessCodes {

    public LocationException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    @Override
    protected int[] legalCodes() {
        // A new array is built on each call, so changing a returned array does not change the
        // legal set.
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,
        };
    }

}
