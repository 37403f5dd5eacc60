/*
 * A lazily created singleton sink that passes each written event straight to the
 * DefaultEventSource singleton for dispatch. Double-checked locking on the volatile field ensures
 * that only one instance is ever built.
 */
package com.calrorex.event;

import java.util.Map;

public class DefaultEventSink implements EventSink {

    private static volatile EventSink sEventSink;

    private DefaultEventSink() {
    }

    public static EventSink get() {
        if (null == sEventSink) {
            synchronized (DefaultEventSink.class) {
                if (null == sEventSink) {
                    sEventSink = new DefaultEventSink();
                }
            }
        }

        return sEventSink;
    }

    /**
     * The cast holds because DefaultEventSource.get only ever creates a DefaultEventSource.
     */
    @Override
    public void write(String event, Map<String, String> segmentation) {
        ((DefaultEventSource) DefaultEventSource.get()).notifyEventGenerated(event, segmentation);
    }

}
