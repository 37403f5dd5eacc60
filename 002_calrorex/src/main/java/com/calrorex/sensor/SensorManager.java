/*
 * Client-side SensorController that forwards sensor operations to the remote "sensor" service
 * through a ParcelableCallAdapter. The device list comes from a CachedField backed by a
 * synchronous call and is filtered locally; enable, disable and control return promises whose
 * failures are translated into SensorException. Listener registration subscribes one
 * SensorEventReceiver per sensor to that sensor's event action on the RobotContext, and the
 * receiver passes each event to that sensor's listeners on the main thread. Registration state
 * lives in the mListeners map and is always accessed under its lock.
 */
package com.calrorex.sensor;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.calrorex.async.Promise;
import com.calrorex.cache.CachedField;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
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

public class SensorManager implements SensorController {

    public static final String SERVICE = "sensor";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("SensorManager");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;

    // sensorId -> 监听器信息
    private final HashMap<String, Pair<SensorEventReceiver, List<SensorListener>>> mListeners =
            new HashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The adapter ties every call made by this manager to the "sensor" service name.
     */
    private SensorManager(RobotContext robotContext) {
        this.mRobotContext = robotContext;
        this.mService = new ParcelableCallAdapter(mRobotContext, SERVICE);
    }

    /**
     * On a CallException the getter logs the failure and returns null, which getDeviceList turns
     * into an empty list instead of passing the failure on.
     */
    private CachedField<List<SensorDevice>> mDeviceList =
            new CachedField<>(new CachedField.FieldGetter<List<SensorDevice>>() {

                @Override
                public List<SensorDevice> get() {
                    try {
                        SensorDeviceList deviceList = mService.syncCall("/sensor/device/list", SensorDeviceList.class);
                        return deviceList.getDeviceList();
                    } catch (CallException e) {
                        LOGGER.e(e, "Framework error when getting the sensor device list.");
                        return null;
                    }
                }
            });

    @Override
    public SensorDevice getDevice(String sensorId) throws SensorNotFoundException {
        for (SensorDevice sensorDevice : getDeviceList()) {
            if (sensorDevice.getId().equals(sensorId)) {
                return sensorDevice;
            }
        }

        throw new SensorNotFoundException();
    }

    @Override
    public List<SensorDevice> getDeviceList() {
        List<SensorDevice> deviceList = mDeviceList.get();
        return deviceList == null ? Collections.<SensorDevice>emptyList() : deviceList;
    }

    @Override
    public List<SensorDevice> getDeviceList(String type) {
        LinkedList<SensorDevice> deviceList = new LinkedList<>();

        for (SensorDevice device : getDeviceList()) {
            if (device.getType().equals(type)) {
                deviceList.add(device);
            }
        }

        return Collections.unmodifiableList(deviceList);
    }

    @Override
    public Promise<Void, SensorException> enable(String sensorId) {
        return mService.call("/sensor/enable",
                new StringValue(sensorId), new CallAdapter.FConverter<SensorException>() {
                    @Override
                    public SensorException convertFail(CallException e) {
                        return new SensorException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @Override
    public boolean isEnabled(String sensorId) {
        try {
            return mService.syncCall("/sensor/enabled",
                    new StringValue(sensorId), BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying sensor enabled.");
            return false;
        }
    }

    @Override
    public void registerListener(String sensorId, SensorListener listener) {
        synchronized (mListeners) {
            Pair<SensorEventReceiver, List<SensorListener>> info = mListeners.get(sensorId);
            if (info == null) {
                info = new Pair<SensorEventReceiver, List<SensorListener>>(
                        new SensorEventReceiver(), new LinkedList<SensorListener>());
                mListeners.put(sensorId, info);

                mRobotContext.subscribe(info.first, SensorEvent.class,
                        "event.action.sensor.SENSOR_EVENT-" + sensorId);
            }

            info.second.add(listener);
        }
    }

    @Override
    public void unregisterListener(SensorListener listener) {
        synchronized (mListeners) {
            for (Iterator<Map.Entry<String, Pair<SensorEventReceiver, List<SensorListener>>>> mapIt =
                    mListeners.entrySet().iterator(); mapIt.hasNext(); ) {
                Map.Entry<String, Pair<SensorEventReceiver, List<SensorListener>>> entry = mapIt.next();

                for (Iterator<SensorListener> it = entry.getValue().second.iterator(); it.hasNext(); ) {
                    SensorListener l = it.next();
                    if (l == listener) {
                        it.remove();
                    }
                }

                if (entry.getValue().second.isEmpty()) {
                    mRobotContext.unsubscribe(entry.getValue().first);

                    mapIt.remove();
                }
            }
        }
    }

    /**
     * Builds a ControlOption from the sensor id and command, leaving every other option at the
     * builder's defaults.
     */
    public Promise<Void, SensorException> control(String sensorId, String command) {
        return control(new ControlOption.Builder(sensorId, command).build());
    }

    @Override
    public Promise<Void, SensorException> control(final ControlOption option) {
        return mService.call("/sensor/control",
                option, new CallAdapter.FConverter<SensorException>() {
                    @Override
                    public SensorException convertFail(CallException e) {
                        return new SensorException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @Override
    public Promise<Void, SensorException> disable(String sensorId) {
        return mService.call("/sensor/disable",
                new StringValue(sensorId), new CallAdapter.FConverter<SensorException>() {
                    @Override
                    public SensorException convertFail(CallException e) {
                        return new SensorException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    /**
     * One instance exists per subscribed sensor, created in registerListener.
     */
    private class SensorEventReceiver implements EventReceiver<SensorEvent> {

        @Override
        public void onReceive(RobotContext robotContext, String action, final SensorEvent event) {
            synchronized (mListeners) {
                SensorDevice device;
                try {
                    device = getDevice(event.getSensorId());
                } catch (SensorNotFoundException e) {
                    return;
                }

                Pair<SensorEventReceiver, List<SensorListener>> info =
                        mListeners.get(device.getId());
                if (info == null) {
                    return;
                }

                for (final SensorListener listener : info.second) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSensorChanged(device, event);
                        }
                    });
                }
            }
        }
    }
}
