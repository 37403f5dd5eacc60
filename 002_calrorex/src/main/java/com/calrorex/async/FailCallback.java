package com.calrorex.async;

/**
 * Receives the failure of a rejected promise, on its executor.
 */
public interface FailCallback<F> {

    void onFail(F e);

}
