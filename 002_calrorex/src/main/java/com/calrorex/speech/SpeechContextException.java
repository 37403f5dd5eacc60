/*
 * Exception that rejects the promises of the speech context classes; each constructor passes its
 * mix of code, optional extension code, message and cause straight to ExceptionWithCode, and
 * legalCodes lists the three service-access codes the class declares legal.
 */
package com.calrorex.speech;

import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Implementing ServiceAccessCodes brings its CODE_ constants into this type, which is why
 * SpeechContextProxy can write SpeechContextException.CODE_SERVICE_UNAVAILABLE.
 */
public class SpeechContextException extends ExceptionWithCode implements ServiceAccessCodes{
    public SpeechContextException(int code) {
        super(code);
    }

    public SpeechContextException(int code, String message) {
        super(code, message);
    }

    public SpeechContextException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public SpeechContextException(int code, Throwable cause) {
        super(code, cause);
    }

    public SpeechContextException(int code, int extCode) {
        super(code, extCode);
    }

    public SpeechContextException(int code, int extCode, String message) {
        super(code, extCode, message);
    }

    public SpeechContextException(int code, int extCode, String message, Throwable cause) {
        super(code, extCode, message, cause);
    }

    public SpeechContextException(int code, int extCode, Throwable cause) {
        super(code, extCode, cause);
    }

    @Override
    protected int[] legalCodes() {
        // SpeechContextProxy raises -10 when the context provider is missing or refuses the app,
        // and -11 when stored context text is not valid JSON.
        return new int[] { CODE_SERVICE_UNAVAILABLE, CODE_SERVICE_INTERNAL_ERROR, CODE_SERVICE_TIMEOUT };
    }
}
