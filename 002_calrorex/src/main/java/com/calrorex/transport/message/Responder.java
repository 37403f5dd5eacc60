/*
 * Serving-side handle for one request. It ends the request with a single success or failure, can
 * send progress first when the request is sticky, and holds the Cancelable to run if the requester
 * gives up.
 */
package com.calrorex.transport.message;

/**
 * Answers one request on the side that serves it. The first success or failure ends the request;
 * later answers are dropped.
 */
public interface Responder {

    void respondSuccess();

    void respondSuccess(Param param);

    void respondFailure(CallException e);

    void respondFailure(int code, String message);

    /**
     * Reports progress of a sticky request.
     */
    void respondProgress(Param progress);

    /**
     * Sets what runs when the requester cancels the request.
     */
    void setCancelable(Cancelable cancelable);

}
