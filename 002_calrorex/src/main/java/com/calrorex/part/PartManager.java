/*
 * Client-side controller that answers part queries through synchronous calls to the "part" service
 * and turns that service's published part events back into listener callbacks. Queries go through
 * a ParcelableCallAdapter to the paths /part/list, /part/list/ByType and /part. Call failures are
 * logged and become an empty list or a PartNotFoundException. For each part id, the controller
 * keeps one event receiver, subscribed to that part's event action, plus the listeners it feeds;
 * the receiver posts each callback to the main thread. The first listener for an id triggers the
 * subscribe, the last one to leave triggers the unsubscribe, and all of it happens under the lock
 * on the listener map.
 */
package com.calrorex.part;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.StringValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PartManager implements PartController {

    public static final String SERVICE = "part";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("PartManager");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;

    /**
     * For each part id, this holds the single receiver subscribed for it and the listeners it
     * delivers to. An entry exists only while its listener list is non-empty.
     */
    private final HashMap<String, Pair<PartEventReceiver, List<PartListener>>> mListeners
            = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PartManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        mService = new ParcelableCallAdapter(robotContext, SERVICE);
    }

    @Override
    public List<Part> getPartList() {
        try {
            // A CallException is logged and returns an empty list, the same result as having no
            // parts.
            return mService.syncCall("/part/list", PartList.class).getPartList();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting the part list.");
            return Collections.emptyList();
        }
    }

    @Override
    public List<Part> getPartList(String type) {
        try {
            // The type is sent as a StringValue request body, and failures are handled as in
            // getPartList().
            return mService.syncCall("/part/list/ByType",
                    new StringValue(type), PartList.class).getPartList();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting the part list.");
            return Collections.emptyList();
        }
    }

    @Override
    public Part getPart(String partId) throws PartNotFoundException {
        try {
            Part part = mService.syncCall("/part", new StringValue(partId),
                    Part.class);
            // The service answers an unknown id with Part.EMPTY rather than an error, so an empty
            // reply is turned into PartNotFoundException here.
            if (part.isEmpty()) {
                throw new PartNotFoundException();
            }

            return part;
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting the part.");
            // Call failures also surface as PartNotFoundException, so isPartConnected reports
            // false for them.
            throw new PartNotFoundException("Framework error when getting the part.");
        }
    }

    @Override
    public boolean isPartConnected(String partId) {
        try {
            getPart(partId);
            return true;
        } catch (PartNotFoundException e) {
            return false;
        }
    }

    @Override
    public void registerListener(String partId,
                                 PartListener listener) {
        synchronized (mListeners) {
            Pair<PartEventReceiver, List<PartListener>> pair = mListeners.get(partId);
            // The first listener for this id creates the receiver and subscribes it to the
            // per-part action that PartSystemService publishes on. Later listeners for the same id
            // reuse that subscription.
            if (pair == null) {
                pair = new Pair<>(new PartEventReceiver(), new LinkedList<PartListener>());
                mListeners.put(partId, pair);

                mRobotContext.subscribe(pair.first, PartEvent.class,
                        "event.action.part.PART_EVENT-" + partId);
            }

            pair.second.add(listener);
        }
    }

    @Override
    public void unregisterListener(PartListener listener) {
        synchronized (mListeners) {
            Iterator<Map.Entry<String, Pair<PartEventReceiver, List<PartListener>>>> mapIterator =
                    mListeners.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<String, Pair<PartEventReceiver, List<PartListener>>> entry
                        = mapIterator.next();
                Iterator<PartListener> listIterator
                        = entry.getValue().second.iterator();
                while (listIterator.hasNext()) {
                    PartListener l = listIterator.next();
                    // The match is by identity and runs across every id, so all registrations of
                    // this instance are removed.
                    if (l == listener) {
                        listIterator.remove();
                    }
                }

                // Once the last listener for an id is gone, its receiver is unsubscribed so it
                // stops getting that part's events, and then the entry is dropped.
                if (entry.getValue().second.isEmpty()) {
                    mRobotContext.unsubscribe(entry.getValue().first);
                    mapIterator.remove();
                }
            }
        }
    }

    private class PartEventReceiver implements EventReceiver<PartEvent> {

        @Override
        public void onReceive(RobotContext robotContext, String action, final PartEvent partEvent) {
            synchronized (mListeners) {
                // Looks up listeners by the id inside the event, not by the action string; an
                // event for an id with no entry is dropped.
                Pair<PartEventReceiver, List<PartListener>> pair
                        = mListeners.get(partEvent.getPart().getId());
                if (pair == null) {
                    return;
                }

                for (final PartListener listener : pair.second) {
                    // Each callback is posted to the main looper. An event type other than 1, 2 or
                    // 3 reaches no listener method.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Event types: 1 connected, 2 disconnected, 3 children changed.
                            if (1 == partEvent.getType()) {
                                listener.onPartConnected(partEvent.getPart());
                            } else if (2 == partEvent.getType()) {
                                listener.onPartDisconnected(partEvent.getPart());
                            } else if (3 == partEvent.getType()) {
                                listener.onPartChildrenChanged(partEvent.getPart());
                            }
                        }
                    });
                }
            }
        }
    }
}
