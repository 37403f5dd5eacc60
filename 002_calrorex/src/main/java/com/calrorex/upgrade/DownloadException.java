/*
 * Exception that a download failure reports along with its state change, through
 * DownloadStateListener. Like its siblings, it takes a code and an optional extended code and
 * allows only the service-access codes in legalCodes.
 */
package com.calrorex.upgrade;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of a firmware download, told with its state change.
 * Implements the code interface so its constants can be reached through this type.
 */
public class DownloadException extends ExceptionWithCode implements ServiceAccessCodes {

    public DownloadException(int code, String message) {
        super(code, message);
    }

    public DownloadException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    /**
     * A new array on every call, listing the unavailable, internal-error and timeout codes as the
     * only legal ones for this type.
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
