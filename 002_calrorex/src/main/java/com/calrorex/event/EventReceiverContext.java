/*
 * A BaseContext named "event-receiver" that is given to code handling events. Every override of
 * the service-lookup, subscribe, unsubscribe and publish methods throws
 * UnsupportedOperationException. Misuse therefore shows up only at run time, when the call is
 * made, and not at compile time. Methods that are not overridden keep their BaseContext behaviour.
 */
package com.calrorex.event;

import com.calrorex.context.BaseContext;
import com.calrorex.master.Unsafe;

/**
 * 此类禁止调用 getSystemService、subscribe、unsubscribe 和 publish 方法。
 */
public class EventReceiverContext extends BaseContext {

    public EventReceiverContext(Unsafe unsafe) {
        // The third constructor argument is passed to BaseContext as null.
        super(unsafe, "event-receiver", null);
    }

    @Override
    public <T> T getSystemService(String name) {
        throw new UnsupportedOperationException("Can NOT getSystemService event in the EventReceiverContext");
    }

    @Override
    public <T> void subscribe(EventReceiver<T> receiver, final Class<T> parameterClass,
                              String topPath) {
        // The receiver is never recorded, so no state changes before the exception.
        throw new UnsupportedOperationException("Can NOT subscribe event in the EventReceiverContext");
    }

    @Override
    public void unsubscribe(EventReceiver receiver) {
        throw new UnsupportedOperationException("Can NOT unsubscribe event in the EventReceiverContext");
    }

    @Override
    public void publish(String topPath) {
        throw new UnsupportedOperationException("Can NOT publish event in the EventReceiverContext");
    }

    @Override
    public void publish(String topPath, Object parameterObj, String contentType) {
        throw new UnsupportedOperationException("Can NOT publish event in the EventReceiverContext");
    }
}
