package com.calrorex.servo.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.FloatValue;
import com.calrorex.parcelable.StringListValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.RotationListener;
import com.calrorex.servo.RotationOptionList;
import com.calrorex.servo.RotationProgress;
import com.calrorex.servo.ServoController;
import com.calrorex.servo.ServoDevice;
import com.calrorex.servo.ServoDeviceList;
import com.calrorex.servo.ServoEvent;
import com.calrorex.servo.ServoException;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Exposes a ServoController over call paths for listing devices, reading angles, rotating,
 * releasing and querying rotation and release state. It also republishes the controller's rotation
 * callbacks as per-servo events. The controller arrives through an asynchronous module creation
 * callback, which stores it, registers one rotation listener for the servo ids the controller
 * reports and then announces the service. Each servo is also declared as a competing item covering
 * the rotate and release paths, and teardown unregisters the listener before destroying the
 * module.
 */
public class ServoSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("ServoSystemService");

    /**
     * volatile so the controller stored in the creation callback is visible to the threads running
     * the call handlers and getCompetingItems.
     */
    private volatile ServoController mServoController;

    /**
     * Created in onServiceCreate before the module, and used by rotate and release to turn
     * promises into responses.
     */
    private ParcelableCallProcessAdapter mCallProcessor;
    /**
     * A single final instance, so the object unregistered at destroy is the same one registered at
     * creation.
     */
    private final TheServoEventListener mServoListener = new TheServoEventListener();

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            ServiceModules.getModuleCreator(ServoController.class).createModule(ServoController.class, new ModuleCreatedNotifier<ServoController>() {
                @Override
                public void notifyModuleCreated(
                        ServoController module) {
                    LOGGER.i("Service module ServoController created.");
                    mServoController = module;

                    // The id list is built once, from the devices known at creation time.
                    List<ServoDevice> servoDeviceList = mServoController.getDeviceList();
                    List<String> servoIds = new LinkedList<>();
                    // A null device list yields an empty id list, and the listener is still
                    // registered with it.
                    if (servoDeviceList != null) {
                        for (ServoDevice servoDevice : servoDeviceList) {
                            servoIds.add(servoDevice.getId());
                        }
                    }

                    mServoController.registerRotationListener(mServoListener, servoIds);
                    // The service is announced after the listener is registered, so every
                    // rotation started by a caller publishes its events.
                    notifyServiceAvailable();
                }
            });
        } catch (ModuleNotFoundException mnfe) {
            // In this case the controller field stays null and the service is reported
            // unavailable.
            LOGGER.e("Service is unavailable due to module ServoController NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(ServoController) of the service"
                    + " is NOT declared.");

        }
    }

    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // Reads mServoController directly, so it relies on module creation having completed.
        List<ServoDevice> servoDevices = mServoController.getDeviceList();
        if (servoDevices == null || servoDevices.isEmpty()) {
            // No devices means an empty list of competing items rather than null.
            return Collections.emptyList();
        }

        List<CompetingItemDetail> items = new ArrayList<>();
        for (ServoDevice device : servoDevices) {
            // Each item is named "servo-" plus the device id, e.g. "servo-3" for id "3", and
            // covers the same two call paths as the rotate and release handlers.
            items.add(new CompetingItemDetail.Builder(getName(), "servo-" + device.getId())
                    .addCallPath("/servo/rotate")
                    .addCallPath("/servo/release")
                    .build());
        }

        return items;
    }

    @OnCall(path = "/servo/device/list")
    public void getDeviceList(Request request, Responder responder) {
        List<ServoDevice> servoDevices = mServoController.getDeviceList();
        // A null device list is sent as an empty list, so callers always receive a
        // ServoDeviceList.
        responder.respondSuccess(ParcelableParam.create(new ServoDeviceList(
                servoDevices == null ? Collections.<ServoDevice>emptyList() :
                        servoDevices)));
    }

    @OnCall(path = "/servo/angle")
    public void getAngle(Request request, Responder responder) {
        // The request carries one servo id as a StringValue.
        StringValue param = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (param == null) {
            return;
        }
        // The angle is wrapped in a FloatValue for the parcelable response.
        responder.respondSuccess(ParcelableParam.create(new FloatValue(mServoController.getAngle(param.get()))));
    }

    @OnCall(path = "/servo/rotate")
    public void rotate(Request request, Responder responder) {
        // The request carries every option of the rotation as one list.
        final RotationOptionList optionList =
                ParcelableParamParser.parseParam(request, RotationOptionList.class, responder);
        if (optionList == null) {
            return;
        }

        // A progressive callable is used because rotateSerially returns a ProgressivePromise
        // carrying RotationProgress; the final result is Void.
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.ProgressiveCallable<Void, ServoException, RotationProgress>() {
                    @Override
                    public ProgressivePromise<Void, ServoException, RotationProgress> call() {
                        // The whole option list goes to the controller in one call.
                        return mServoController.rotateSerially(optionList.getOptionList());
                    }
                }, new CallProcessAdapter.FConverter<ServoException>() {
                    @Override
                    public CallException convertFail(ServoException exception) {
                        // The same field copy as in release: code, message, then extended code.
                        return new CallException(exception.getCode(), exception.getMessage(), exception.getExtCode());
                    }
                });
    }

    @OnCall(path = "/servo/rotating")
    public void isRotating(Request request, Responder responder) {
        StringValue param = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (param == null) {
            return;
        }
        // The rotation state for the single id is answered as a BoolValue.
        responder.respondSuccess(ParcelableParam.create(new BoolValue(mServoController.isRotating(param.get()))));
    }

    @OnCall(path = "/servo/release")
    public void release(Request request, Responder responder) {
        // The request names the servos to release as a StringListValue.
        final StringListValue servoIds = ParcelableParamParser.parseParam(request, StringListValue.class, responder);
        if (servoIds == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(responder, new CallProcessAdapter.Callable<Void, ServoException>() {
            @Override
            public Promise<Void, ServoException> call() throws CallException {
                // All listed ids are released through one controller call, and the adapter answers
                // from its promise.
                return mServoController.release(servoIds.get());
            }
        }, new CallProcessAdapter.FConverter<ServoException>() {
            @Override
            public CallException convertFail(ServoException exception) {
                return new CallException(exception.getCode(), exception.getMessage(), exception.getExtCode());
            }
        });
    }

    @OnCall(path = "/servo/released")
    public void isReleased(Request request, Responder responder) {
        StringValue param = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (param == null) {
            return;
        }
        // The release state for the single id is answered in the same way.
        responder.respondSuccess(ParcelableParam.create(new BoolValue(mServoController.isReleased(param.get()))));
    }

    @Override
    protected void onServiceDestroy() {
        // The listener is removed before destroyModule, so no events are published after teardown.
        if (mServoController != null) {
            // Skipped when module creation never completed and the field is still null.
            mServoController.unregisterRotationListener(mServoListener);
        }
        // instanceof is false for null, so this check also covers a missing controller.
        if (mServoController instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mServoController).destroyModule();
            LOGGER.i("Service module ServoController destroyed.");
        }
    }

    /**
     * Republishes each callback as one event per servo, on "event.action.servo.SERVO_EVENT-" plus
     * the id.
     */
    private class TheServoEventListener implements RotationListener {

        @Override
        public void onRotationBegan(List<ServoDevice> servoDeviceList) {
            // Every began event carries the full device list, so a subscriber to one servo's topic
            // also learns which servos started together.
            for (ServoDevice servoDevice : servoDeviceList) {
                // The topic is the fixed prefix plus the id, e.g.
                // "event.action.servo.SERVO_EVENT-3" for id "3", published with the parcelable
                // content type.
                publish("event.action.servo.SERVO_EVENT-" + servoDevice.getId(), new ServoEvent.Builder(ServoEvent.STATE_ROTATING_BEGAN).
                        setServoId(servoDevice.getId()).
                        setServoDeviceList(servoDeviceList).build(), "content-type/parcelable");
            }
        }

        @Override
        public void onRotating(Map<ServoDevice, RotationProgress> deviceProgressMap) {
            // One event goes out per key of the progress map, each carrying the whole map rather
            // than only that servo's progress.
            for (ServoDevice servoDevice : deviceProgressMap.keySet()) {
                publish("event.action.servo.SERVO_EVENT-" + servoDevice.getId(), new ServoEvent.Builder(ServoEvent.STATE_ROTATING_PROGRESS).
                        setServoId(servoDevice.getId()).
                        setRotationProgressMap(deviceProgressMap).build(), "content-type/parcelable");
            }
        }

        @Override
        public void onRotationEnded(List<ServoDevice> servoDeviceList) {
            // Ended events mirror began events: one per device, each with the full list.
            for (ServoDevice servoDevice : servoDeviceList) {
                publish("event.action.servo.SERVO_EVENT-" + servoDevice.getId(), new ServoEvent.Builder(ServoEvent.STATE_ROTATING_ENDED).
                        setServoId(servoDevice.getId()).
                        setServoDeviceList(servoDeviceList).build(), "content-type/parcelable");
            }
        }
    }
}
