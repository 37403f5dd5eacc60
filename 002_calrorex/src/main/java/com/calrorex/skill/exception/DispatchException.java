/*
 * A checked exception that carries an int code and an optional Param alongside the message and
 * cause. Both are fixed at construction.
 */
package com.calrorex.skill.exception;

import com.calrorex.transport.message.Param;

/**
 * A directive that failed: the call's code as it came (not translated), and what the skill sent
 * with the failure, if anything.
 */
public class DispatchException extends Exception {

    private final int mCode;
    private final Param mParam;

    public DispatchException(int code, String message, Throwable cause) {
        // Leaves the param null, so callers of getParam must allow for null.
        this(code, message, null, cause);
    }

    public DispatchException(int code, String message, Param param, Throwable cause) {
        super(message, cause);
        mCode = code;
        mParam = param;
    }

    public int getCode() {
        return mCode;
    }

    public Param getParam() {
        return mParam;
    }

}
