/*
 * Registers EventReceivers by topic; one receiver can be on several topics and leave them all in
 * one call.
 */
package com.calrorex.transport.message;

/**
 * Subscribes receivers to topics.
 */
public interface Subscriber {

    void subscribe(EventReceiver receiver, String topic);

    /**
     * Removes the receiver from every topic.
     */
    void unsubscribe(EventReceiver receiver);

}
