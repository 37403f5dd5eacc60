/*
 * Error type for angle calibration, carrying a code and an optional extra code. Each constructor
 * passes its arguments unchanged to ExceptionWithCode. The permitted codes come from the three
 * implemented code interfaces, as listed in legalCodes.
 */
package com.calrorex.servo;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.PartCodes;
import com.calrorex.exception.ServiceAccessCodes;

public class CalibrationException extends ExceptionWithCode
        implements ServiceAccessCodes, CompetitionCodes, PartCodes {

    public CalibrationException(int code) {
        super(code);
    }

    public CalibrationException(int code, String message) {
        super(code, message);
    }

    public CalibrationException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public CalibrationException(int code, Throwable cause) {
        super(code, cause);
    }

    public CalibrationException(int code, int extCode) {
        super(code, extCode);
    }

    public CalibrationException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    public CalibrationException(
            int code, int extCode, String message, Throwable cause) {
        super(code, extCode, message, cause);
    }

    public CalibrationException(int code, int extCode, Throwable cause) {
        super(code, extCode, cause);
    }

    @Override
    protected int[] legalCodes() {
        // Service access errors, a missing part, interruption and lost competition are the only
        // codes listed. AngleCalibratorProxy copies remote codes into this type, and
        // AbstractAngleCalibrator uses CODE_INTERRUPTED.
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
