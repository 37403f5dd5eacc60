/*
 * Exception for orchestration generation. It carries a code and, optionally, an extended code, a
 * message and a cause, all passed on to ExceptionWithCode.
 */
package com.calrorex.orchestration;

import com.calrorex.exception.ExceptionWithCode;

public class GenerationException extends ExceptionWithCode {

    public static final int CODE_IO_ERROR = -1000;

    public GenerationException(int code) {
        super(code);
    }

    public GenerationException(int code, String message) {
        super(code, message);
    }

    public GenerationException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public GenerationException(int code, Throwable cause) {
        super(code, cause);
    }

    public GenerationException(int code, int extCode) {
        super(code, extCode);
    }

    public GenerationException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    public GenerationException(int code, int extCode, String message, Throwable cause) {
        super(code, extCode, message, cause);
    }

    public GenerationException(int code, int extCode, Throwable cause) {
        super(code, extCode, cause);
    }

    /**
     * Declares CODE_IO_ERROR as the only legal code for this exception type.
     */
    @Override
    protected int[] legalCodes() {
        return new int[]{CODE_IO_ERROR};
    }
}
