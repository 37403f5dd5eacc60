package com.calrorex.async;

/**
 * Accepts one value of type T and returns nothing.
 */
public interface Consumer<T> {

    void accept(T t);

}
