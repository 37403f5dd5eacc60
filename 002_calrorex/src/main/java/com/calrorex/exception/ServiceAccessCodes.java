package com.calrorex.exception;

/**
 * Codes of a failed access to a service.
 */
public interface ServiceAccessCodes {

    /**
     * The service is not found or not available.
     */
    int CODE_SERVICE_UNAVAILABLE = -10;

    /**
     * The service failed internally or refused the request.
     */
    int CODE_SERVICE_INTERNAL_ERROR = -11;

    /**
     * The service did not answer in time.
     */
    int CODE_SERVICE_TIMEOUT = -12;

}
