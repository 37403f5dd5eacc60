/*
 * Requester-side listener for a call's outcome, given the original Request together with either a
 * Response or a CallException.
 */
package com.calrorex.transport.message;

/**
 * Hears the end of a call: its response or its failure.
 */
public interface ResponseCallback {

    void onResponse(Request request, Response response);

    void onFailure(Request request, CallException e);

}
