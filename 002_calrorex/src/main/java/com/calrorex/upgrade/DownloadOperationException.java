/*
 * Exception that the promises of FirmwareDownloader's ready, start, stop and clear fail with. It
 * carries a code and an optional extended code, and legalCodes limits the codes to three
 * service-access values.
 */
package com.calrorex.upgrade;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure of an operation of the firmware downloader: ready, start, stop or clear.
 * Implements the code interface so its constants can be reached through this type.
 */
public class DownloadOperationException extends ExceptionWithCode implements ServiceAccessCodes {

    public DownloadOperationException(int code, String message) {
        super(code, message);
    }

    public DownloadOperationException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    /**
     * Built fresh on every call, so callers can't change the set of legal codes by changing the
     * returned array.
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
