/*
 * Reports a failed play of an orchestration. Besides its own CODE_SEEK_NOT_SUPPORTED, it declares
 * the service-access, part and competition codes legal. The public constructor sets only a code
 * and a message. An exception with an extended code, a cause and the failing track type comes only
 * from Builder, whose build calls the private constructor and then sets the track.
 */
package com.calrorex.orchestration;

import com.calrorex.exception.CompetitionCodes;
import com.calrorex.exception.ExceptionWithCode;
import com.calrorex.exception.PartCodes;
import com.calrorex.exception.ServiceAccessCodes;

/**
 * Failure to play an orchestration: a seek that is not possible, or the failure of a track, whose
 * code it keeps and whose type it names.
 */
public class PlayException extends ExceptionWithCode
        implements ServiceAccessCodes, CompetitionCodes, PartCodes {

    public static final int CODE_SEEK_NOT_SUPPORTED = -1001;

    /**
     * Not final, as Builder.build sets it after construction; it stays null when made through the
     * public constructor.
     */
    private String mErrorTrack;

    public PlayException(int code, String message) {
        super(code, message);
    }

    private PlayException(int code, int extCode, String message, Throwable cause) {
        super(code, extCode, message, cause);
    }

    /**
     * @return the type of the track that failed, or null when no track did
     */
    public String getErrorTrack() {
        return mErrorTrack;
    }

    @Override
    protected int[] legalCodes() {
        return new int[]{
                CODE_SEEK_NOT_SUPPORTED,

                CODE_SERVICE_UNAVAILABLE,
                CODE_SERVICE_INTERNAL_ERROR,
                CODE_SERVICE_TIMEOUT,

                CODE_PART_NOT_FOUND,

                CODE_INTERRUPTED,
                CODE_COMPETITION_FAILED,
        };
    }

    public static class Builder {

        private final int mCode;
        /**
         * Left at 0 when setExtCode is never called; the message and cause likewise stay null.
         */
        private int mExtCode;
        private String mMessage;
        private Throwable mCause;
        private String mErrorTrack;

        public Builder(int code) {
            mCode = code;
        }

        public Builder setExtCode(int extCode) {
            mExtCode = extCode;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCause(Throwable cause) {
            mCause = cause;
            return this;
        }

        public Builder setErrorTrack(String errorTrack) {
            mErrorTrack = errorTrack;
            return this;
        }

        public PlayException build() {
            PlayException exception = new PlayException(mCode, mExtCode, mMessage, mCause);
            // Set after the constructor because it is not a constructor parameter; a null here
            // means no track is named.
            exception.mErrorTrack = mErrorTrack;
            return exception;
        }
    }
}
