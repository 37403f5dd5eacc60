/*
 * Base class for exceptions whose code must come from a list kept by each subclass. Every
 * constructor funnels into the four-argument one, which checks the code against legalCodes()
 * before storing it.
 */
package com.calrorex.exception;

/**
 * An exception that carries a code, one of {@link #legalCodes()}, and an extended code that the
 * code's source may add.
 */
public abstract class ExceptionWithCode extends Exception {

    private final int mCode;
    private final int mExtCode;

    public ExceptionWithCode(int code) {
        // The shorter constructors leave the extended code at 0, and leave the message or cause
        // null where they take none.
        this(code, 0, null, null);
    }

    public ExceptionWithCode(int code, String message) {
        this(code, 0, message, null);
    }

    public ExceptionWithCode(int code, String message, Throwable cause) {
        this(code, 0, message, cause);
    }

    public ExceptionWithCode(int code, Throwable cause) {
        this(code, 0, null, cause);
    }

    public ExceptionWithCode(int code, int extCode) {
        this(code, extCode, null, null);
    }

    public ExceptionWithCode(int code, int extCode, String message) {
        this(code, extCode, message, null);
    }

    public ExceptionWithCode(int code, int extCode, Throwable cause) {
        this(code, extCode, null, cause);
    }

    /**
     * @throws IllegalArgumentException if the code is not one of {@link #legalCodes()}
     */
    public ExceptionWithCode(int code, int extCode, String message, Throwable cause) {
        super(message, cause);

        boolean legal = false;
        // legalCodes() runs here, before the subclass's own fields are initialised, so an override
        // must build its answer without them, as the literal arrays in the subclasses do.
        for (int legalCode : legalCodes()) {
            // Checks every entry without stopping early; for example, code -12 checked against
            // {-10, -11, -12, -30} sets legal at the third entry.
            legal |= legalCode == code;
        }
        if (!legal) {
            throw new IllegalArgumentException("Illegal code " + code + " for "
                    + getClass().getSimpleName() + ". message=" + message);
        }

        mCode = code;
        mExtCode = extCode;
    }

    public int getCode() {
        return mCode;
    }

    public int getExtCode() {
        return mExtCode;
    }

    /**
     * @return the codes this type accepts
     */
    protected abstract int[] legalCodes();

}
