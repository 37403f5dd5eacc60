/*
 * Checked exception that get() throws in place of a result when the promise was cancelled.
 */
package com.calrorex.async;

/**
 * Thrown by {@link Promise#get()} when the promise was cancelled.
 */
public class CancelledException extends Exception {

    public CancelledException() {
        super("The promise was cancelled.");
    }

}
