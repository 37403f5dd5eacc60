package com.calrorex.async;

/**
 * Receives the result of a resolved promise, on its executor.
 */
public interface DoneCallback<D> {

    void onDone(D result);

}
