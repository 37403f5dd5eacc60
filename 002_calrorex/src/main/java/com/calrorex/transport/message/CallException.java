/*
 * Checked exception for failed calls. It holds a code, a sub code, and an optional param that can
 * be attached after construction.
 */
package com.calrorex.transport.message;

/**
 * A failed call: a transport code (400 illegal argument, 404 no such service, 408 timeout, 500
 * internal error) or a service's own negative code, with the service's sub code.
 */
public class CallException extends Exception {

    public static final int CODE_ILLEGAL_ARGUMENT = 400;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_TIMEOUT = 408;
    public static final int CODE_INTERNAL_ERROR = 500;

    private final int mCode;
    private final int mSubCode;
    /**
     * Not final and not set by any constructor, so it stays null until setParam is called.
     */
    private Param mParam;

    public CallException(int code, String message) {
        // The sub code defaults to 0, as in the constructor that takes a cause.
        this(code, message, 0);
    }

    public CallException(int code, String message, int subCode) {
        super(message);
        mCode = code;
        mSubCode = subCode;
    }

    public CallException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
        mSubCode = 0;
    }

    public int getCode() {
        return mCode;
    }

    public int getSubCode() {
        return mSubCode;
    }

    /**
     * @return what the failing side sent with the failure, or null
     */
    public Param getParam() {
        return mParam;
    }

    /**
     * Returns this, so a param can be attached in the same expression that builds the exception,
     * as in throw new CallException(code, message).setParam(param).
     */
    public CallException setParam(Param param) {
        mParam = param;
        return this;
    }

}
