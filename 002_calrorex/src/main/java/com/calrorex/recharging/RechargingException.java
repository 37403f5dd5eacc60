/*
 * A coded exception for a station connect or disconnect, passing a code, an optional extended code
 * and a message to ExceptionWithCode.
 */
package com.calrorex.recharging;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a connect to or a disconnect from the charging station. Implements the code
 * interfaces so their constants can be reached through this type.
 */
public class RechargingException extends ExceptionWithCode
        implements ServiceAccessCodes, CompetitionCodes {

    public RechargingException(int code, String message) {
        super(code, message);
    }

    public RechargingException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    @Override
    protected int[] legalCodes() {
        // Beyond the three service access codes, it lists interrupted, for a run cut short by a
        // later connect or disconnect, and competition failed.
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,

                CODE_INTERRUPTED,
                CODE_COMPETITION_FAILED,
        };
    }

}
