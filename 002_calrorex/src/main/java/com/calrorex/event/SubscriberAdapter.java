/*
 * Bridges user EventReceivers to the transport Subscriber. Each user receiver is wrapped once in
 * an EventReceiverAdapter, and the wrapper is kept in a list matched by identity. Subscribing the
 * same receiver to several topics therefore reuses one transport receiver. Incoming events are
 * decoded on the transport's calling thread by a marshaller chosen by content type, then delivered
 * to the user receiver through the main-thread handler. All list access is done while holding the
 * list's lock.
 */
package com.calrorex.event;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.calrorex.context.RobotContext;
import com.calrorex.marshall.MarshallerFactory;
import com.calrorex.master.Unsafe;
import com.calrorex.transport.message.Event;
import com.calrorex.transport.message.Subscriber;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class SubscriberAdapter {

    private final RobotContext mRobotContext;
    private final Subscriber mSubscriber;
    private final Handler mHandler;

    private final Unsafe mUnsafe;

    /**
     * Pairs of user receiver and wrapper, searched linearly by identity. Unsubscribing does not
     * remove a pair, so a later subscribe of the same receiver reuses its old wrapper.
     */
    private final LinkedList<Pair<EventReceiver, EventReceiverAdapter>> mReceivers;

    public SubscriberAdapter(RobotContext robotContext, Unsafe unsafe) {
        mReceivers = new LinkedList<>();

        mRobotContext = robotContext;
        mSubscriber = unsafe.getSubscriberForSdkUser();
        mHandler = unsafe.getHandlerOnMainThread();
        mUnsafe = unsafe;
    }

    public <T> void subscribe(
            EventReceiver<T> receiver, final Class<T> parameterClass, String topPath) {
        // Invalid arguments are rejected before the lock is taken, so no wrapper is created for
        // them.
        if (receiver == null || TextUtils.isEmpty(topPath)) {
            throw new IllegalArgumentException(
                    "Argument receiver was null, or argument topic was null or empty."
            );
        }

        synchronized (mReceivers) {
            EventReceiverAdapter eventReceiver = getOrCreateEventReceiverAdapterLocked(
                    receiver, parameterClass
            );

            mSubscriber.subscribe(eventReceiver, topPath);
        }
    }

    /**
     * Only the first call for a receiver stores its parameter class. For example, subscribe(r,
     * A.class, "/a") followed by subscribe(r, B.class, "/b") decodes events from both topics into
     * A.
     */
    private EventReceiverAdapter getOrCreateEventReceiverAdapterLocked(
            EventReceiver eventReceiver, Class<?> parameterClass) {
        EventReceiverAdapter adapter = getEventReceiverAdapterLocked(eventReceiver);
        if (adapter == null) {
            adapter = new EventReceiverAdapter(eventReceiver, parameterClass);

            mReceivers.add(new Pair<EventReceiver, EventReceiverAdapter>(eventReceiver, adapter));
        }

        return adapter;
    }

    private EventReceiverAdapter getEventReceiverAdapterLocked(EventReceiver eventReceiver) {
        for (Pair<EventReceiver, EventReceiverAdapter> receiver : mReceivers) {
            if (eventReceiver == receiver.first) {
                return receiver.second;
            }
        }

        return null;
    }

    /**
     * A receiver that was never subscribed is ignored without an error.
     */
    public void unsubscribe(EventReceiver receiver) {
        if (receiver == null) {
            throw new IllegalArgumentException("Argument receiver was null.");
        }

        synchronized (mReceivers) {
            EventReceiverAdapter eventReceiverAdapter = getEventReceiverAdapterLocked(receiver);
            if (eventReceiverAdapter != null) {
                mSubscriber.unsubscribe(eventReceiverAdapter);
            }
        }
    }

    /**
     * Returns receivers in the order they were first subscribed, including ones already
     * unsubscribed one by one, because the list never shrinks. Each wrapper is unsubscribed again.
     */
    public List<EventReceiver> unsubscribeAll() {
        synchronized (mReceivers) {
            LinkedList<EventReceiver> receivers = new LinkedList<>();
            for (Pair<EventReceiver, EventReceiverAdapter> aReceiver: mReceivers) {
                receivers.add(aReceiver.first);
                mSubscriber.unsubscribe(aReceiver.second);
            }

            return receivers;
        }
    }

    public class EventReceiverAdapter implements com.calrorex.transport.message.EventReceiver {

        private final EventReceiver mEventReceiver;
        private Class<?> mParameterClass;

        private EventReceiverAdapter(EventReceiver eventReceiver, Class<?> parameterClass) {
            mEventReceiver = eventReceiver;
            mParameterClass = parameterClass;
        }

        @Override
        public void onReceive(final Event event) {
            String contentType = event.getContentType();

            // An empty content type or the literal "content-type/null" means there is no
            // parameter, so the receiver gets null without any unmarshalling.
            if (TextUtils.isEmpty(contentType) || "content-type/null".equals(contentType)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventReceiver.onReceive(mRobotContext, event.getAction(), null);
                    }
                });

                return;
            }

            // A missing marshaller or a failed unmarshall throws IllegalStateException on the
            // thread that delivered the event. Nothing is posted, and the receiver never hears of
            // the event.
            MarshallerFactory marshallerFactory = mUnsafe.getMarshallerFactory(contentType);
            if (null == marshallerFactory) {
                throw new IllegalStateException(
                        "Can not find Marshaller with contentType:" + contentType
                );
            }

            try {
                final Object parameter = marshallerFactory.create().unmarshall(
                        event.getParam(),
                        mParameterClass
                );

                // Only the decoded value is posted, so the user receiver never runs on the
                // transport's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventReceiver.onReceive(mRobotContext, event.getAction(), parameter);
                    }
                });
            } catch (IOException ioe) {
                throw new IllegalStateException(
                        "Can not unmarshall event!", ioe
                );
            }
        }

    }

}
