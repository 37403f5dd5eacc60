package com.calrorex.async;

/**
 * Maps an input to an output and may throw a checked E.
 */
public interface Function<I, O, E extends Throwable> {

    O apply(I input) throws E;

}
