/*
 * Exposes a power controller module as request-path handlers and republishes its battery
 * notifications as events. Creation asks the module registry for a PowerController. The creator's
 * callback stores it, reports the service available and subscribes the shared battery listener; a
 * missing module reports the service unavailable instead. Sleep, wake-up, shutdown and the two
 * startup-schedule commands each pass the controller's promise to one call-processing adapter,
 * with a converter that copies a PowerException's code, message and extended code into a
 * CallException. The sleep-state and battery queries answer at once, and destruction tears the
 * controller down when it supports that.
 */
package com.calrorex.power.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.Promise;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.IntValue;
import com.calrorex.power.BatteryListener;
import com.calrorex.power.BatteryProperties;
import com.calrorex.power.PowerController;
import com.calrorex.power.PowerException;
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

public class PowerSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("PowerSystemService");

    /**
     * Volatile because it is written from the module creation callback and read by every handler.
     * The language then guarantees that a thread reading it after the write sees the stored
     * controller.
     */
    private volatile PowerController mPowerController;

    private ParcelableCallProcessAdapter mCallProcessor;
    /**
     * One listener instance lives as long as the service. The object registered in the creation
     * callback is then the same one unregistered on destroy.
     */
    private TheBatteryListener mListener = new TheBatteryListener();

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Built before the module request, so the adapter already exists if the creation callback
        // reports the service available straight away.
        mCallProcessor = new ParcelableCallProcessAdapter();
        try {
            ServiceModules.getModuleCreator(PowerController.class).createModule(
                    PowerController.class, new ModuleCreatedNotifier<PowerController>() {

                        @Override
                        public void notifyModuleCreated(PowerController controller) {
                            LOGGER.i("Service module PowerController created.");

                            // The field is set before notifyServiceAvailable, so handlers that run
                            // after the announcement read a set controller. The listener is
                            // registered last, so battery events start only once the service is
                            // up.
                            mPowerController = controller;
                            notifyServiceAvailable();
                            mPowerController.registerBatteryListener(mListener);
                        }
                    });
        } catch (ModuleNotFoundException e) {
            // No creator is declared for PowerController. The controller field stays null, and the
            // service is reported unavailable with a reason string.
            LOGGER.e("Service is unavailable due to module PowerController NOT found.");

            notifyServiceUnavailable(
                    "Unavailable service. Module(PowerController) of the service is NOT declared."
            );
        }
    }

    @OnCall(path = "/power/sleep")
    public void sleep(Request request, final Responder responder) {
        // Each void command gives the adapter two things: a callable that starts the controller
        // operation and returns its promise, and a failure converter. The callable may throw
        // CallException, and answering the responder from the promise is left to the adapter.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, PowerException>() {

                    @Override
                    public Promise<Void, PowerException> call() throws CallException {
                        return mPowerController.sleep();
                    }
                },
                new CallProcessAdapter.FConverter<PowerException>() {

                    @Override
                    public CallException convertFail(PowerException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/power/sleeping")
    public void isSleeping(Request request, Responder responder) {
        // Answers synchronously with the controller's current sleep flag wrapped in a BoolValue,
        // without going through the adapter.
        responder.respondSuccess(ParcelableParam.create(new BoolValue(mPowerController.isSleeping())));
    }

    @OnCall(path = "/power/wake-up")
    public void wakeUp(Request request, final Responder responder) {
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, PowerException>() {

                    @Override
                    public Promise<Void, PowerException> call() throws CallException {
                        return mPowerController.wakeUp();
                    }
                },
                new CallProcessAdapter.FConverter<PowerException>() {

                    @Override
                    public CallException convertFail(PowerException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/power/shutdown")
    public void shutdown(Request request, final Responder responder) {
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, PowerException>() {

                    @Override
                    public Promise<Void, PowerException> call() throws CallException {
                        return mPowerController.shutdown();
                    }
                },
                new CallProcessAdapter.FConverter<PowerException>() {

                    @Override
                    public CallException convertFail(PowerException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/power/startup/schedule")
    public void scheduleStartup(Request request, final Responder responder) {
        // The payload is parsed as an IntValue, with the responder passed along to the parser. A
        // null result ends the handler before the controller is touched.
        final IntValue waitSecondsToStartup =
                ParcelableParamParser.parseParam(request, IntValue.class, responder);
        if (waitSecondsToStartup == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, PowerException>() {

                    @Override
                    public Promise<Void, PowerException> call() throws CallException {
                        // The parsed value is read inside the callable, which is why the local is
                        // final. A payload of 60 becomes scheduleStartup(60).
                        return mPowerController.scheduleStartup(waitSecondsToStartup.get());
                    }
                },
                new CallProcessAdapter.FConverter<PowerException>() {

                    @Override
                    public CallException convertFail(PowerException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/power/startup/schedule/cancel")
    public void cancelStartupSchedule(Request request, final Responder responder) {
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, PowerException>() {

                    @Override
                    public Promise<Void, PowerException> call() throws CallException {
                        return mPowerController.cancelStartupSchedule();
                    }
                },
                new CallProcessAdapter.FConverter<PowerException>() {

                    @Override
                    public CallException convertFail(PowerException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/power/battery-properties")
    public void getBatteryProperties(Request request, Responder responder) {
        responder.respondSuccess(ParcelableParam.create(mPowerController.getBatteryProperties()));
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so nothing runs if the controller was never created. The
        // listener is removed before destroyModule, so the module being destroyed no longer holds
        // it.
        if (mPowerController instanceof ModuleDestroyable) {
            mPowerController.unregisterBatteryListener(mListener);
            ((ModuleDestroyable) mPowerController).destroyModule();
            LOGGER.i("Service module PowerController destroyed.");
        }
    }

    /**
     * An inner class so it can call the service's publish. Each battery change is republished
     * under the battery-change action, with the properties as payload and the parcelable content
     * type.
     */
    private class TheBatteryListener implements BatteryListener {

        @Override
        public void onBatteryChanged(final BatteryProperties batteryProperties) {
            publish(
                    "event.action.power.BATTERY_CHANGE",
                    batteryProperties,
                    "content-type/parcelable");
        }
    }
}
