/*
 * Keeps a list of listeners for each part id on behalf of a part controller, and tells those
 * listeners when a part connects, disconnects or has its children change. Subclasses supply the
 * part lookup and call the protected notify methods. Each notify call looks up the part's id and
 * posts one task per listener to a Handler on the main looper, so the callbacks run there after
 * the lock is released. Every access to the listener map synchronizes on it, so registration,
 * removal and notification can be called from any thread.
 */
package com.calrorex.part;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractPartController implements PartController {

    /**
     * Maps a part id to its listeners. A list is created on the first registration and the entry
     * is dropped once its list empties, so no id maps to an empty list.
     */
    private final HashMap<String, List<PartListener>> mListeners = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean isPartConnected(String partId) {
        // A part counts as connected only when getPart returns a non-null part without throwing;
        // PartNotFoundException is read as not connected.
        try {
            Part part = getPart(partId);
            return part != null;
        } catch (PartNotFoundException e) {
            return false;
        }
    }

    @Override
    public void registerListener(String partId, PartListener listener) {
        synchronized (mListeners) {
            List<PartListener> listeners = mListeners.get(partId);
            if (listeners == null) {
                listeners = new LinkedList<>();
                mListeners.put(partId, listeners);
            }

            // Duplicates are kept, so a listener registered twice for one id gets each event
            // twice.
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(PartListener listener) {
        synchronized (mListeners) {
            Iterator<Map.Entry<String, List<PartListener>>> mapIterator =
                    mListeners.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<String, List<PartListener>> entry = mapIterator.next();
                Iterator<PartListener> listIterator = entry.getValue().iterator();
                while (listIterator.hasNext()) {
                    PartListener listened = listIterator.next();
                    // The match is by identity and runs across every id, so one call removes all
                    // registrations of this listener instance.
                    if (listened == listener) {
                        listIterator.remove();
                    }
                }

                if (entry.getValue().isEmpty()) {
                    mapIterator.remove();
                }
            }
        }
    }

    protected void notifyPartConnected(final Part part) {
        synchronized (mListeners) {
            List<PartListener> listeners = mListeners.get(part.getId());
            if (listeners == null) {
                return;
            }

            // Each listener is captured when its task is posted, so a listener removed after this
            // loop still receives the callback already queued for it.
            for (final PartListener listener : listeners) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPartConnected(part);
                    }
                });
            }
        }
    }

    protected void notifyPartChildrenChanged(final Part part) {
        synchronized (mListeners) {
            List<PartListener> listeners = mListeners.get(part.getId());
            if (listeners == null) {
                return;
            }

            for (final PartListener listener : listeners) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPartChildrenChanged(part);
                    }
                });
            }
        }
    }

    protected void notifyPartDisconnected(final Part part) {
        synchronized (mListeners) {
            List<PartListener> listeners = mListeners.get(part.getId());
            if (listeners == null) {
                return;
            }

            for (final PartListener listener : listeners) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPartDisconnected(part);
                    }
                });
            }
        }
    }
}
