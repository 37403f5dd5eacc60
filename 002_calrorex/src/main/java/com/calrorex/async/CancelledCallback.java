package com.calrorex.async;

/**
 * Called on the promise's executor when the promise is cancelled.
 */
public interface CancelledCallback {

    void onCancelled();

}
