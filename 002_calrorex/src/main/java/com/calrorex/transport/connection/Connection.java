/*
 * Both directions pass a ParcelMessage together with an OutgoingCallback that reports the outcome
 * for that one message.
 */
package com.calrorex.transport.connection;

import com.calrorex.master.transport.message.parcel.ParcelMessage;

/**
 * One end of the link between an app and the master: {@link #write} hands a message to the other
 * end, which receives it in its {@link #onRead}.
 */
public interface Connection {

    void onRead(ParcelMessage message, OutgoingCallback callback);

    void write(ParcelMessage message, OutgoingCallback callback);

}
