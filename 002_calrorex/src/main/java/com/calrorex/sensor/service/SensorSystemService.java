/*
 * Exposes a sensor controller through request paths and republishes its sensor readings as events.
 * On creation the service asks the module registry to build the controller. When the notifier
 * fires, it stores the controller, announces the service as available, and registers one shared
 * listener on each listed device. Each handler parses its parameter and then either answers
 * directly or passes the controller's promise to the call adapter along with a converter for
 * failures. Destruction unregisters the listener and destroys the controller, but only when the
 * controller is destroyable.
 */
package com.calrorex.sensor.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.Promise;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.sensor.ControlOption;
import com.calrorex.sensor.SensorController;
import com.calrorex.sensor.SensorDevice;
import com.calrorex.sensor.SensorDeviceList;
import com.calrorex.sensor.SensorEvent;
import com.calrorex.sensor.SensorException;
import com.calrorex.sensor.SensorListener;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

public class SensorSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("SensorSystemService");
    /**
     * Written once in the creation callback and read by every handler. It is volatile so that a
     * value stored by the notifier thread is seen by threads serving requests. It stays null if
     * the module is never created.
     */
    private volatile SensorController mSensorController;
    private ParcelableCallProcessAdapter mCallProcessor;
    /**
     * A single instance is registered on all devices, so one unregisterListener call at
     * destruction removes it everywhere.
     */
    private final TheSensorEventListener mListener = new TheSensorEventListener();

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Built before the module is requested, so it already exists by the time the service can
        // be announced available.
        mCallProcessor = new ParcelableCallProcessAdapter();
        try {
            // The controller arrives through the notifier rather than as a return value, so
            // availability is announced only inside the callback.
            ServiceModules.getModuleCreator(SensorController.class).createModule(SensorController.class, new ModuleCreatedNotifier<SensorController>() {

                @Override
                public void notifyModuleCreated(SensorController module) {
                    LOGGER.i("Service module SensorController created.");

                    mSensorController = module;
                    // Announced right after the field is set, so any handler reached after this
                    // point sees a non-null controller. Listeners are attached afterwards.
                    notifyServiceAvailable();

                    // Only devices in this list at creation time get the listener. An empty list
                    // registers nothing.
                    List<SensorDevice> deviceList = mSensorController.getDeviceList();
                    for (SensorDevice device : deviceList) {
                        mSensorController.registerListener(device.getId(), mListener);
                    }
                }
            });
        } catch (ModuleNotFoundException e) {
            // With no declared creator, the controller stays null and the lifecycle records the
            // unavailability together with this reason.
            LOGGER.e("Service is unavailable due to module SensorController NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(SensorController) of the service is NOT declared.");
        }
    }

    @OnCall(path = "/sensor/device/list")
    public void getDeviceList(Request request, Responder responder) {
        // A null list is replaced with an empty one, so the response always carries a
        // SensorDeviceList.
        List<SensorDevice> deviceList = mSensorController.getDeviceList();
        responder.respondSuccess(ParcelableParam.create(
                new SensorDeviceList(deviceList == null ? Collections.<SensorDevice>emptyList() : deviceList)));
    }

    @OnCall(path = "/sensor/enable")
    public void enableSensor(Request request, final Responder responder) {
        // The parser also receives the responder. A null result ends the handler before the
        // controller is touched.
        final StringValue sensorId = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (sensorId == null) {
            return;
        }

        // The adapter gets the responder, a callable that yields the controller's promise, and a
        // converter for its failure type.
        mCallProcessor.onVoidReturnCall(responder, new CallProcessAdapter.Callable<Void, SensorException>() {
            @Override
            public Promise<Void, SensorException> call() throws CallException {
                return mSensorController.enable(sensorId.get());
            }
        }, new CallProcessAdapter.FConverter<SensorException>() {
            @Override
            public CallException convertFail(SensorException e) {
                // Code, message and extended code are copied unchanged. For example, a
                // SensorException with code 5 becomes a CallException with code 5.
                return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
            }
        });
    }


    @OnCall(path = "/sensor/enabled")
    public void isSensorEnabled(Request request, Responder responder) {
        final StringValue sensorId = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (sensorId == null) {
            return;
        }

        // Answered synchronously by wrapping the boolean from isEnabled in a BoolValue.
        responder.respondSuccess(ParcelableParam.create(new BoolValue(mSensorController.isEnabled(sensorId.get()))));
    }

    @OnCall(path = "/sensor/control")
    public void controlSensor(Request request, Responder responder) {

        // The whole ControlOption is parsed and handed to the controller unchanged.
        final ControlOption option = ParcelableParamParser.parseParam(request, ControlOption.class, responder);
        if (option == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(responder, new CallProcessAdapter.Callable<Void, SensorException>() {
            @Override
            public Promise<Void, SensorException> call() throws CallException {
                return mSensorController.control(option);
            }
        }, new CallProcessAdapter.FConverter<SensorException>() {
            @Override
            public CallException convertFail(SensorException e) {
                return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
            }
        });
    }

    @OnCall(path = "/sensor/disable")
    public void disableSensor(Request request, final Responder responder) {
        final StringValue sensorId = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (sensorId == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(responder, new CallProcessAdapter.Callable<Void, SensorException>() {
            @Override
            public Promise<Void, SensorException> call() throws CallException {
                // Same pattern as enabling: the adapter settles the responder from the promise
                // returned by disable.
                return mSensorController.disable(sensorId.get());
            }
        }, new CallProcessAdapter.FConverter<SensorException>() {
            @Override
            public CallException convertFail(SensorException e) {
                return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
            }
        });
    }

    @Override
    protected void onServiceDestroy() {
        // The check is also false when the controller is null, so an uncreated module skips both
        // unregistering and destroying.
        if (mSensorController instanceof ModuleDestroyable) {
            // The listener is detached before the module is destroyed.
            mSensorController.unregisterListener(mListener);
            ((ModuleDestroyable) mSensorController).destroyModule();
            LOGGER.i("Service module SensorController destroyed.");
        }
    }

    /**
     * An inner class, so publish resolves to the enclosing service's context.
     */
    private class TheSensorEventListener implements SensorListener {

        @Override
        public void onSensorChanged(SensorDevice sensorDevice, SensorEvent sensorEvent) {
            // The sensor id is appended to the action, so subscribers can follow one sensor. For
            // example, id "a1" publishes on "event.action.sensor.SENSOR_EVENT-a1".
            publish("event.action.sensor.SENSOR_EVENT-" + sensorEvent.getSensorId(),
                    sensorEvent,
                    "content-type/parcelable");
        }
    }
}
