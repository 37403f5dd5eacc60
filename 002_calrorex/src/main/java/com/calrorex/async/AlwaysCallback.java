package com.calrorex.async;

/**
 * Receives the final state together with whichever of the result or the failure applies.
 */
public interface AlwaysCallback<D, F> {

    /**
     * @param state 1 resolved, 2 rejected, 3 cancelled (see {@link AbstractPromise#state()})
     */
    void onAlways(int state, D resolved, F rejected);

}
