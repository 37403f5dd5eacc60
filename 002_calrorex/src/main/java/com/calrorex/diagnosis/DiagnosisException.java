/*
 * Typed failure of a diagnose call. Its legal codes are the service-access codes -10, -11 and -12
 * and the part code -30, and ExceptionWithCode throws IllegalArgumentException for any other code,
 * such as -20.
 */
package com.calrorex.diagnosis;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.PartCodes;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a diagnosis. Implements the code interfaces so their constants can be reached through
 * this type.
 */
public class DiagnosisException extends ExceptionWithCode
        implements ServiceAccessCodes, PartCodes {

    public DiagnosisException(int code, String message) {
        super(code, message);
    }

    public DiagnosisException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,

                CODE_PART_NOT_FOUND,
        };
    }

}
