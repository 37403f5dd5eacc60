/*
 * Coded failure for locomotion, built from a code, an optional extended code and a message, and
 * both constructors pass these straight to ExceptionWithCode.
 */
package com.calrorex.locomotion;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.PartCodes;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a locomotion. Implements the code interfaces so their constants can be reached
 * through this type.
 */
public class LocomotionException extends ExceptionWithCode
        implements ServiceAccessCodes, CompetitionCodes, PartCodes {

    public LocomotionException(int code, String message) {
        super(code, message);
    }

    public LocomotionException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    /**
     * Lists the codes legal for this type, which are the same set as LightException's in a
     * different order.
     */
    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,

                CODE_PART_NOT_FOUND,

                CODE_INTERRUPTED,
                CODE_COMPETITION_FAILED,
        };
    }

}
