/*
 * Ties an owner's event subscriptions to the span between open() and close(). open() makes a
 * SubscriberAdapter over the owner, subscribe and unsubscribe go through that adapter, and close()
 * drops every receiver it holds at once. Publishing and system-service lookup skip the adapter and
 * go straight to the Unsafe, so they work whether or not the context is open.
 */
package com.calrorex.context;

import com.calrorex.event.EventReceiver;
import com.calrorex.event.SubscriberAdapter;
import com.calrorex.master.Unsafe;

/**
 * The context a service or skill works through, between {@link #open()} and {@link #close()}:
 * events reach the owner, and managers are made for it. Closing unsubscribes all its receivers.
 */
public class DelegateContext extends BaseContext {

    private final Unsafe mUnsafe;
    private final RobotContext mOwner;

    /**
     * Volatile so that the adapter made by open() on one thread is seen by subscribe, unsubscribe
     * and close on another.
     */
    private volatile SubscriberAdapter mSubscriberAdapter;

    public DelegateContext(Unsafe unsafe, RobotContext owner, String contextType,
                           String contextName) {
        super(unsafe, contextType, contextName);
        mUnsafe = unsafe;
        mOwner = owner;
    }

    public void open() {
        mSubscriberAdapter = new SubscriberAdapter(mOwner, mUnsafe);
    }

    public void close() {
        mSubscriberAdapter.unsubscribeAll();
    }

    @Override
    public <T> void subscribe(EventReceiver<T> receiver, Class<T> parameterClass, String topic) {
        // Needs open() to have run first, since the adapter is created there.
        mSubscriberAdapter.subscribe(receiver, parameterClass, topic);
    }

    @Override
    public void unsubscribe(EventReceiver<?> receiver) {
        mSubscriberAdapter.unsubscribe(receiver);
    }

    @Override
    public void publish(String topic) {
        mUnsafe.getPublisher().publish(topic);
    }

    @Override
    public void publish(String topic, Object param, String contentType) {
        mUnsafe.getPublisher().publish(topic, param, contentType);
    }

    @Override
    public <T> T getSystemService(String service) {
        return mUnsafe.getServiceFetcher().getSystemService(mOwner, service);
    }

}
