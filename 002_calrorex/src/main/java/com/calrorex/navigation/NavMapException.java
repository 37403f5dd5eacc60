/*
 * Reports a failed navigation map call, with the three service-access codes plus
 * CODE_NAV_MAP_NOT_FOUND declared legal; the extended code is optional, as the two constructors
 * show.
 */
package com.calrorex.navigation;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a navigation map operation. Implements the code interface so its constants can be
 * reached through this type.
 */
public class NavMapException extends ExceptionWithCode implements ServiceAccessCodes {

    /**
     * No map of the id, or no current map.
     */
    public static final int CODE_NAV_MAP_NOT_FOUND = -40;

    /**
     * Takes no extended code, for failures that need only the main code.
     */
    public NavMapException(int code, String message) {
        super(code, message);
    }

    public NavMapException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,

                CODE_NAV_MAP_NOT_FOUND,
        };
    }

}
