package com.calrorex.exception;

/**
 * Codes of a lost competition for a receiver.
 */
public interface CompetitionCodes {

    /**
     * Interrupted by a later operation on the same receiver.
     */
    int CODE_INTERRUPTED = -20;

    /**
     * The receiver is held by another competitor.
     */
    int CODE_COMPETITION_FAILED = -21;

}
