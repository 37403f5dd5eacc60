/*
 * Base SensorController that keeps per-sensor listener lists and wraps subclass hooks in
 * asynchronous tasks. enable, disable and control each check that the sensor exists with
 * getDevice, call doEnable, doDisable or doControl, and settle the returned promise; a missing
 * sensor becomes SensorException.CODE_PART_NOT_FOUND. Subclasses report readings through
 * notifySensorEvent, which hands the event to each registered listener on the main thread. The
 * listener map is guarded by its own monitor.
 */
package com.calrorex.sensor;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.AsyncTask;
import com.calrorex.async.Promise;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractSensorController implements SensorController {

    /* sensorId -> listeners */
    private final HashMap<String, List<SensorListener>> mListeners =
            new HashMap<>();

    /**
     * Every listener callback is posted here, so callbacks run on the main thread whatever thread
     * reported the event.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public Promise<Void, SensorException> enable(final String sensorId) {
        // The promise resolves with null once the check and hook succeed, or rejects with the
        // SensorException the hook threw.
        AsyncTask<Void, SensorException> task = new AsyncTask<Void, SensorException>() {

            @Override
            protected void onStart() {
                try {
                    getDevice(sensorId);

                    // Skipping doEnable for a sensor that is already enabled makes enable
                    // idempotent: a second call resolves without touching the device.
                    if (!isEnabled(sensorId)) {
                        doEnable(sensorId);
                    }

                    resolve(null);
                } catch (SensorNotFoundException e) {
                    reject(new SensorException(SensorException.CODE_PART_NOT_FOUND));
                } catch (SensorException e) {
                    reject(e);
                }
            }
        };

        task.start();
        return task.promise();
    }

    protected abstract void doEnable(String sensorId) throws SensorException;

    /**
     * The list is created on the first registration for a sensor; adding the same listener twice
     * stores it twice, so it is called twice per event.
     */
    @Override
    public void registerListener(String sensorId, SensorListener listener) {
        synchronized (mListeners) {
            List<SensorListener> listeners = mListeners.get(sensorId);
            if (listeners == null) {
                listeners = new LinkedList<SensorListener>();
                mListeners.put(sensorId, listeners);
            }

            listeners.add(listener);
        }
    }

    /**
     * Removes every occurrence of the listener, compared by identity, from every sensor's list and
     * drops sensors left without listeners, so the map only holds non-empty lists.
     */
    @Override
    public void unregisterListener(SensorListener listener) {
        synchronized (mListeners) {
            Iterator<Map.Entry<String, List<SensorListener>>> mapIt =
                    mListeners.entrySet().iterator();
            while (mapIt.hasNext()) {
                Map.Entry<String, List<SensorListener>> entry = mapIt.next();

                Iterator<SensorListener> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    SensorListener listened = it.next();
                    if (listened == listener) {
                        it.remove();
                    }
                }

                if (entry.getValue().isEmpty()) {
                    mapIt.remove();
                }
            }
        }
    }

    /**
     * Events for unknown or disabled sensors are dropped silently. Callbacks are only posted while
     * the lock is held and run later on the main thread, so a listener that registers or
     * unregisters from its callback does not change the list being iterated.
     */
    protected void notifySensorEvent(final SensorEvent sensorEvent) {
        SensorDevice device;
        try {
            device = getDevice(sensorEvent.getSensorId());
        } catch (SensorNotFoundException e) {
            return;
        }

        if (!isEnabled(sensorEvent.getSensorId())) {
            return;
        }

        synchronized (mListeners) {
            List<SensorListener> listeners = mListeners.get(sensorEvent.getSensorId());
            if (listeners == null) {
                return;
            }

            for (final SensorListener listener : listeners) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSensorChanged(device, sensorEvent);
                    }
                });
            }
        }
    }

    @Override
    public Promise<Void, SensorException> control(final ControlOption option) {
        AsyncTask<Void, SensorException> task = new AsyncTask<Void, SensorException>() {

            @Override
            protected void onStart() {
                try {
                    // Unlike enable and disable, doControl runs whether or not the sensor is
                    // currently enabled.
                    getDevice(option.getSensorId());
                    doControl(option);
                    resolve(null);
                } catch (SensorNotFoundException e) {
                    reject(new SensorException(SensorException.CODE_PART_NOT_FOUND));
                } catch (SensorException e) {
                    reject(e);
                }
            }
        };

        task.start();
        return task.promise();
    }

    protected abstract void doControl(ControlOption option) throws SensorException;

    @Override
    public Promise<Void, SensorException> disable(final String sensorId) {
        AsyncTask<Void, SensorException> task = new AsyncTask<Void, SensorException>() {

            @Override
            protected void onStart() {
                try {
                    getDevice(sensorId);

                    // Only an enabled sensor is passed to doDisable, so disabling a sensor that is
                    // already disabled resolves without calling the hook.
                    if (isEnabled(sensorId)) {
                        doDisable(sensorId);
                    }

                    resolve(null);
                } catch (SensorNotFoundException e) {
                    reject(new SensorException(SensorException.CODE_PART_NOT_FOUND));
                } catch (SensorException e) {
                    reject(e);
                }
            }
        };

        task.start();
        return task.promise();
    }

    protected abstract void doDisable(String sensorId) throws SensorException;
}
