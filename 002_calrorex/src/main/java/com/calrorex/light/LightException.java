/*
 * Coded exception for light calls, which LightManager builds from a CallException through its fail
 * converter, using the translated code, the sub code and the message.
 */
package com.calrorex.light;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.PartCodes;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a light operation. Implements the code interfaces so their constants can be reached
 * through this type.
 */
public class LightException extends ExceptionWithCode
        implements ServiceAccessCodes, CompetitionCodes, PartCodes {

    public LightException(int code, String message) {
        super(code, message);
    }

    public LightException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    /**
     * Lists the codes allowed for this type: three service-access failures, interruption,
     * competition failure and a part not being found.
     */
    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,

                CODE_INTERRUPTED,
                CODE_COMPETITION_FAILED,

                CODE_PART_NOT_FOUND,
        };
    }

}
