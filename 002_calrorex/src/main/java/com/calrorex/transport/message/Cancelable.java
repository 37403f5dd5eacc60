/*
 * Hook stored through Responder.setCancelable and run when the requester cancels the call.
 */
package com.calrorex.transport.message;

/**
 * Cancels a call in flight.
 */
public interface Cancelable {

    void cancel();

}
