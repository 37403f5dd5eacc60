/*
 * Reports a failed orchestration read, with only CODE_NOT_FOUND and CODE_ILLEGAL_FORMAT legal. The
 * three constructors take a message, a cause, or both, for wrapping a lower-level failure.
 */
package com.calrorex.orchestration;

import com.calrorex.exception.ExceptionWithCode;

/**
 * Failure to read an orchestration or one of its options.
 */
public class ParseException extends ExceptionWithCode {

    /**
     * The resource package, the file or a legal path to it is missing.
     */
    public static final int CODE_NOT_FOUND = -40;

    /**
     * The content is not an orchestration, can't be read, or may not be read.
     */
    public static final int CODE_ILLEGAL_FORMAT = -60;

    public ParseException(int code, String message) {
        super(code, message);
    }

    public ParseException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public ParseException(int code, Throwable cause) {
        super(code, cause);
    }

    @Override
    protected int[] legalCodes() {
        // Unlike the service exceptions, no service-access code is legal here, as the class
        // implements no code interface.
        return new int[]{CODE_NOT_FOUND, CODE_ILLEGAL_FORMAT};
    }
}
