/*
 * Outgoing call: an id, the path that selects its handler, and its Param.
 */
package com.calrorex.transport.message;

/**
 * A call addressed to a path.
 */
public interface Request {

    String getId();

    String getPath();

    Param getParam();

}
