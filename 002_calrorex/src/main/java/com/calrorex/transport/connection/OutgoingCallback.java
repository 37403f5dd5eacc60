/*
 * Receives onSuccess, or onFailure with the exception, for a message being handed on.
 */
package com.calrorex.transport.connection;

/**
 * Hears whether a message was handed on.
 */
public interface OutgoingCallback {

    void onSuccess();

    void onFailure(Exception e);

}
