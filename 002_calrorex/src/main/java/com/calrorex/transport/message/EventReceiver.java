/*
 * Callback that a Subscriber registers per topic to be handed each matching Event.
 */
package com.calrorex.transport.message;

/**
 * Receives the events of the topics it is subscribed to.
 */
public interface EventReceiver {

    void onReceive(Event event);

}
