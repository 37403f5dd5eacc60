/*
 * Exception a synthesis fails with. It carries a code from ServiceAccessCodes or CompetitionCodes
 * and, through the second constructor, an extended code.
 */
package com.calrorex.speech;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a synthesis. Implements the code interfaces so their constants can be reached through
 * this type.
 */
public class SynthesisException extends ExceptionWithCode
        implements ServiceAccessCodes, CompetitionCodes {

    public SynthesisException(int code, String message) {
        super(code, message);
    }

    public SynthesisException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    /**
     * Lists the five codes a synthesis may fail with: the three service-access codes, plus the two
     * competition codes, because a synthesis runs under a competition session.
     */
    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,

                CODE_INTERRUPTED,
                CODE_COMPETITION_FAILED,
        };
    }

}
