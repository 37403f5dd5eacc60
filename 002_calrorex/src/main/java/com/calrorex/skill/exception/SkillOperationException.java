/*
 * A checked exception whose int code is fixed at construction, beside the usual message and cause.
 */
package com.calrorex.skill.exception;

/**
 * A pause or stop of a skill that failed, with the call's code as it came.
 */
public class SkillOperationException extends Exception {

    private final int mCode;

    public SkillOperationException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

}
