/*
 * Read-only view of one published event, handed to EventReceiver.onReceive for each subscribed
 * topic.
 */
package com.calrorex.transport.message;

/**
 * A published event: its action (the topic), and its param as bytes of the given content type.
 */
public interface Event {

    String getAction();

    String getContentType();

    byte[] getParam();

}
