/*
 * Keeps this process's receivers by topic under one lock, and hands each delivered event to the
 * receivers of its action in subscription order.
 */
package com.calrorex.event;

import com.calrorex.transport.message.Event;
import com.calrorex.transport.message.EventReceiver;
import com.calrorex.transport.message.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The receivers of this process by topic. Events that reach the process are handed to the
 * receivers of their topic on the delivering thread.
 */
public class LocalSubscriber implements Subscriber {

    /**
     * Guarded by itself.
     */
    private final Map<String, Set<EventReceiver>> mReceivers = new HashMap<>();

    @Override
    public void subscribe(EventReceiver receiver, String topic) {
        synchronized (mReceivers) {
            Set<EventReceiver> receivers = mReceivers.get(topic);
            if (receivers == null) {
                // A LinkedHashSet keeps subscription order and ignores a receiver subscribed twice
                // to one topic; the same receiver may still sit under several topics.
                receivers = new LinkedHashSet<>();
                mReceivers.put(topic, receivers);
            }
            receivers.add(receiver);
        }
    }

    @Override
    public void unsubscribe(EventReceiver receiver) {
        synchronized (mReceivers) {
            // Removes the receiver from every topic; emptied sets stay in the map.
            for (Set<EventReceiver> receivers : mReceivers.values()) {
                receivers.remove(receiver);
            }
        }
    }

    public void deliver(Event event) {
        List<EventReceiver> receivers;
        synchronized (mReceivers) {
            Set<EventReceiver> subscribed = mReceivers.get(event.getAction());
            if (subscribed == null) {
                return;
            }
            // The receivers are copied under the lock and called outside it, so they run without
            // holding the lock and may subscribe or unsubscribe from onReceive without a
            // ConcurrentModificationException. A receiver removed during delivery still gets this
            // event.
            receivers = new ArrayList<>(subscribed);
        }

        for (EventReceiver receiver : receivers) {
            receiver.onReceive(event);
        }
    }

}
