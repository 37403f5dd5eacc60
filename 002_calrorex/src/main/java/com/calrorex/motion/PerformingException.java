/*
 * Carries the code of a failed body action. legalCodes lists the codes this type accepts: the
 * three service-access failures, a missing part, and the two competition outcomes. It differs from
 * LocatingException only in allowing CODE_PART_NOT_FOUND. MotionManager builds it from a
 * CallException, with a translated code and an ext code.
 */
package com.calrorex.motion;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.PartCodes;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a body action. Implements the code interfaces so their constants can be reached
 * through this type.
 */
public class PerformingException extends ExceptionWithCode
        implements ServiceAccessCodes, CompetitionCodes, PartCodes {

    public PerformingException(int code, String message) {
        super(code, message);
    }

    public PerformingException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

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
