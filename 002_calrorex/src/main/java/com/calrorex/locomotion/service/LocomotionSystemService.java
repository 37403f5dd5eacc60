/*
 * Serves the locomotion controller to callers through call paths. When created it obtains a
 * LocomotionController module, then answers the device, locomote and locomoting paths with it. It
 * publishes every progress the controller reports as the event
 * "event.action.locomotion.LOCOMOTION". The service becomes available only after the module
 * callback has stored the controller and registered the listener. If no module is declared, the
 * service reports itself unavailable and the controller stays null. On destroy, the same listener
 * is unregistered, and the module is destroyed when it supports that.
 */
package com.calrorex.locomotion.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.locomotion.LocomotionController;
import com.calrorex.locomotion.LocomotionDevice;
import com.calrorex.locomotion.LocomotionDeviceNotFoundException;
import com.calrorex.locomotion.LocomotionException;
import com.calrorex.locomotion.LocomotionListener;
import com.calrorex.locomotion.LocomotionOptionList;
import com.calrorex.locomotion.LocomotionProgress;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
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

/**
 * Exposes the LocomotionController through the "/locomotor/..." call paths and republishes each of
 * its progresses as the event "event.action.locomotion.LOCOMOTION".
 */
public class LocomotionSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("LocomotionSystemService");

    /**
     * Set only by the module-created callback. It is volatile so call handlers see the assignment.
     */
    private volatile LocomotionController mLocomotionController;

    /**
     * Made in onServiceCreate and used only by locomote, to run the progressive call and answer
     * it.
     */
    private ParcelableCallProcessAdapter mCallProcessor;
    /**
     * One listener instance, so the object registered at creation is the same one unregistered on
     * destroy.
     */
    private final LocomotionListener mLocomotionListener = new LocomotionListener() {
        @Override
        public void onLocomotionChanged(LocomotionProgress progress) {
            // The content type matches ParcelableMarshaller.CONTENT_TYPE, whose factory Unsafe
            // registers by default, so the progress is sent as a Parcelable.
            publish("event.action.locomotion.LOCOMOTION", progress, "content-type/parcelable");
        }
    };

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            // The controller arrives through the callback rather than as a return value, so it may
            // come after this method returns; notifyServiceAvailable is called only there.
            ServiceModules.getModuleCreator(LocomotionController.class).createModule(
                    LocomotionController.class,
                    new ModuleCreatedNotifier<LocomotionController>() {
                        @Override
                        public void notifyModuleCreated(LocomotionController module) {
                            LOGGER.i("Service module LocomotionController created.");
                            mLocomotionController = module;
                            // Registered before notifyServiceAvailable, so progress from the first
                            // calls served is already published.
                            mLocomotionController.registerListener(mLocomotionListener);
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module LocomotionController NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(LocomotionController) of the"
                    + " service is NOT declared.");
        }
    }

    /**
     * The one locomotor, taken by locomote.
     */
    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // Only the locomote path competes for the "locomotor" item; the device and locomoting
        // queries take nothing.
        return Collections.singletonList(new CompetingItemDetail.Builder(getName(), "locomotor")
                .addCallPath("/locomotor/locomote")
                .build());
    }

    @OnCall(path = "/locomotor/device")
    public void getDevice(Request request, Responder responder) {
        LocomotionDevice device;
        try {
            device = mLocomotionController.getDevice();
        } catch (LocomotionDeviceNotFoundException e) {
            // No locomotor is answered as the empty device, which the client turns back into
            // the exception.
            device = LocomotionDevice.EMPTY;
        }
        // Either the real device or LocomotionDevice.EMPTY is answered, so a missing locomotor
        // never produces a failure response here.
        responder.respondSuccess(ParcelableParam.create(device));
    }

    @OnCall(path = "/locomotor/locomote")
    public void locomote(Request request, Responder responder) {
        // A null result ends the call here without a response from this method.
        final LocomotionOptionList optionList =
                ParcelableParamParser.parseParam(request, LocomotionOptionList.class, responder);
        if (optionList == null) {
            return;
        }

        // The adapter takes the promise returned by call() and the FConverter that turns its
        // LocomotionException into a CallException for the caller; no value is returned on
        // success.
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.ProgressiveCallable<Void, LocomotionException, LocomotionProgress>() {
                    @Override
                    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> call() {
                        // The whole list goes to the controller in a single locomoteSerially call,
                        // whose progress type is LocomotionProgress.
                        return mLocomotionController.locomoteSerially(optionList.getOptionList());
                    }
                }, new CallProcessAdapter.FConverter<LocomotionException>() {
                    @Override
                    public CallException convertFail(LocomotionException exception) {
                        // Mind the argument order: code, message, then ext code.
                        return new CallException(exception.getCode(), exception.getMessage(),
                                exception.getExtCode());
                    }
                });
    }

    @OnCall(path = "/locomotor/locomoting")
    public void isLocomoting(Request request, Responder responder) {
        // The boolean is wrapped in BoolValue so it can travel as a ParcelableParam.
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mLocomotionController.isLocomoting())));
    }

    @Override
    protected void onServiceDestroy() {
        // Null when the module was never declared or its callback has not run yet.
        if (mLocomotionController != null) {
            mLocomotionController.unregisterListener(mLocomotionListener);
        }
        // instanceof is false for null, so this step needs no separate null check.
        if (mLocomotionController instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mLocomotionController).destroyModule();
            LOGGER.i("Service module LocomotionController destroyed.");
        }
    }

}
