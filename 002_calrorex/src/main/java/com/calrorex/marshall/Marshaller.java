/*
 * Converts objects to bytes and back for one content type, returning an instance of the requested
 * class.
 */
package com.calrorex.marshall;

import java.io.IOException;

/**
 * Turns objects of one content type into bytes and back.
 */
public interface Marshaller {

    byte[] marshall(Object object) throws IOException;

    <T> T unmarshall(byte[] bytes, Class<T> clazz) throws IOException;

}
