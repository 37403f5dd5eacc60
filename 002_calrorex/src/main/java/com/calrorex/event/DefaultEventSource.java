/*
 * A process-wide registry of listeners keyed by event name. Events reach it through
 * notifyEventGenerated, which DefaultEventSink.write calls, and each matching listener is then
 * called on the main thread. Every read or change of the listener map is done while holding the
 * map's own lock, so registration, removal and dispatch from different threads do not interleave.
 */
package com.calrorex.event;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DefaultEventSource implements EventSource {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("EventSource");

    private static volatile EventSource sEventSource;

    /**
     * Maps each event name to its listeners. Because the sets are HashSets, registering the same
     * listener twice for one event keeps a single entry. Unregistering removes sets once they
     * become empty.
     */
    private final Map<String, Set<EventListener>> mListeners = new HashMap<>();

    private Handler mMainHandler;

    private DefaultEventSource() {
        // Bound to the main looper, so onEvent always runs on the main thread, whatever thread
        // wrote the event.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static EventSource get() {
        if (null == sEventSource) {
            synchronized (DefaultEventSource.class) {
                if (null == sEventSource) {
                    sEventSource = new DefaultEventSource();
                }
            }
        }

        return sEventSource;
    }

    public void registerEventListener(EventListener listener, String... events) {
        registerEventListener(listener, Arrays.asList(events));
    }

    @Override
    public void registerEventListener(EventListener listener, Collection<String> events) {
        // Null arguments are rejected before the lock is taken, so a bad call leaves the map
        // unchanged.
        if (null == events || null == listener) {
            throw new IllegalArgumentException(
                    "Argument events or listener argument which is null."
            );
        }

        synchronized (mListeners) {
            for (String event : events) {
                Set<EventListener> eventSet = mListeners.get(event);
                if (null == eventSet) {
                    eventSet = new HashSet<>();
                    mListeners.put(event, eventSet);
                }

                eventSet.add(listener);
            }
        }
    }

    @Override
    public void unregisterEventListener(EventListener listener) {
        if (null == listener) {
            return;
        }

        synchronized (mListeners) {
            // Removes the listener from every event, matching by identity rather than equals, and
            // drops any event whose set becomes empty. For example, a listener that was the only
            // one on "a" and shared "b" with another leaves just "b" with one listener.
            Iterator<Map.Entry<String, Set<EventListener>>> iterator =
                    mListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Set<EventListener>> entry = iterator.next();
                Iterator<EventListener> setIterator = entry.getValue().iterator();
                while(setIterator.hasNext()) {
                    EventListener eventListener = setIterator.next();
                    if (listener == eventListener) {
                        setIterator.remove();
                    }
                }
                if (entry.getValue().isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Package-private, so it is reached only from within this package, such as through
     * DefaultEventSink. An event with no registered set is logged and dropped.
     */
    void notifyEventGenerated(final String event, final Map<String, String> segmentation) {
        synchronized (mListeners) {
            Set<EventListener> eventListeners = mListeners.get(event);
            if (null == eventListeners) {
                LOGGER.e("Receive event but listener NOT found.");
                return;
            }

            // The posting happens under the lock, but onEvent runs later on the main thread. A
            // listener unregistered between the post and the run still gets the event, and all
            // listeners receive the same segmentation map instance.
            for (final EventListener listener : eventListeners) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(event, segmentation);
                    }
                });
            }
        }
    }

}
