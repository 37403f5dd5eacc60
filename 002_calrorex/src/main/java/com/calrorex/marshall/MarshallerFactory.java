/*
 * Creates a Marshaller for one content type on each call.
 */
package com.calrorex.marshall;

/**
 * Makes the marshallers of one content type.
 */
public interface MarshallerFactory {

    Marshaller create();

}
