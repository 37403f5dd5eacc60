/*
 * Payload of an answer, delivered to ResponseCallback.onResponse or, for a progress step, to
 * StickyResponseCallback.onProgress.
 */
package com.calrorex.transport.message;

/**
 * An answer to a request: its result, or one step of its progress for a sticky request.
 */
public interface Response {

    Param getParam();

}
