package com.calrorex.transport.message;

/**
 * The param of a request or a response, in the form it travels in.
 */
public interface Param {
}
