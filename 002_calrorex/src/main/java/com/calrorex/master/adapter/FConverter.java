/*
 * Maps a CallException into the failure type a caller's promise is rejected with.
 */
package com.calrorex.master.adapter;

import com.calrorex.transport.message.CallException;

/**
 * Turns a failed call into the caller's failure type.
 */
public interface FConverter<E extends Throwable> {

    E convertFail(CallException e);

}
