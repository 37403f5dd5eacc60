package com.calrorex.exception;

/**
 * Codes of a robot part.
 */
public interface PartCodes {

    /**
     * The device or part is not found.
     */
    int CODE_PART_NOT_FOUND = -30;

}
