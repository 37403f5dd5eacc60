/*
 * Adds onProgress so the requester also sees the interim answers a Responder sends through
 * respondProgress.
 */
package com.calrorex.transport.message;

/**
 * Hears the progress of a sticky call too, before its end.
 */
public interface StickyResponseCallback extends ResponseCallback {

    void onProgress(Request request, Response response);

}
