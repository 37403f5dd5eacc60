/*
 * Callbacks for one part's lifecycle: it connects, it disconnects, or its children change. Each
 * call is given the part concerned.
 */
package com.calrorex.part;

/**
 * Hears the parts it is registered for, on the main thread.
 */
public interface PartListener {

    void onPartConnected(Part part);

    void onPartDisconnected(Part part);

    /**
     * A child of the part connected or disconnected.
     */
    void onPartChildrenChanged(Part part);

}
