/*
 * Receives each progress value a promise reports.
 */
package com.calrorex.async;

public interface ProgressCallback<P> {

    void onProgress(P progress);

}
