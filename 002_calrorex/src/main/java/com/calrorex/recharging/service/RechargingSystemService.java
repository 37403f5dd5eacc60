/*
 * Exposes a RechargingController as a system service answering three call paths: connect,
 * connected-status and disconnect. On creation it asks the module creator for a
 * RechargingController. The controller arrives through a callback, which stores it and marks the
 * service available, while a missing module marks the service unavailable. Connect and disconnect
 * delegate to the controller's progressive promises through a ParcelableCallProcessAdapter, which
 * converts RechargingException failures into CallException. The status query answers at once. The
 * two long-running paths form one competing item under the name the controller base class uses as
 * its task receiver.
 */
package com.calrorex.recharging.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.recharging.ConnectingOption;
import com.calrorex.recharging.ConnectingProgress;
import com.calrorex.recharging.DisconnectingProgress;
import com.calrorex.recharging.RechargingController;
import com.calrorex.recharging.RechargingException;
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

public class RechargingSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("RechargingSystemService");

    /**
     * Volatile because it is written inside the module-created callback and read by the call
     * handlers. It stays null until that callback runs.
     */
    private volatile RechargingController mRechargingController;
    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Used by the connect and disconnect handlers to answer from the controller's promise.
        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            ServiceModules.getModuleCreator(RechargingController.class).createModule(RechargingController.class, new ModuleCreatedNotifier<RechargingController>() {
                @Override
                public void notifyModuleCreated(RechargingController rechargingController) {
                    LOGGER.i("Service module RechargingController created.");
                    // The controller is stored before notifyServiceAvailable, so handlers reached
                    // after availability see it.
                    mRechargingController = rechargingController;
                    notifyServiceAvailable();
                }
            });
        } catch (ModuleNotFoundException e) {
            // Without the module the service never gets a controller, so it is reported
            // unavailable instead.
            LOGGER.e("Service is unavailable due to module RechargingController NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(RechargingController) of the service is NOT declared.");
        }
    }

    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // A single competing item lists connect and disconnect, and the status path is left out.
        // Its name equals the receiver key in AbstractRechargingController.
        return Collections.singletonList(
                new CompetingItemDetail.Builder(getName(), "charging-station-connection")
                        .addCallPath("/recharging/charging-station/connect")
                        .addCallPath("/recharging/charging-station/disconnect")
                        .build()
        );
    }

    @OnCall(path = "/recharging/charging-station/connect")
    public void connectToStation(Request request, final Responder responder) {
        // parseParam is given the responder. A null result means no option was obtained, and the
        // handler returns without calling the controller.
        final ConnectingOption option = ParcelableParamParser.parseParam(request, ConnectingOption.class, responder);
        if (option == null) {
            return;
        }

        // Connect has a Void result, so onVoidReturnCall is used, and the controller call is
        // deferred inside the callable.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.ProgressiveCallable<Void, RechargingException, ConnectingProgress>() {
                    @Override
                    public ProgressivePromise<Void, RechargingException, ConnectingProgress> call() throws CallException {
                        return mRechargingController.connectToStation(option);
                    }
                },
                new CallProcessAdapter.FConverter<RechargingException>() {
                    // Copies code, message and ext code, so the caller sees the controller's own
                    // failure code, such as CODE_INTERRUPTED.
                    @Override
                    public CallException convertFail(RechargingException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    @OnCall(path = "/recharging/charging-station/connected")
    public void isConnectedToStation(Request request, Responder responder) {
        // Answers synchronously with a BoolValue wrapped as a parcelable param, with no adapter or
        // promise involved.
        responder.respondSuccess(
                ParcelableParam.create(new BoolValue(mRechargingController.isConnectedToStation()))
        );
    }

    @OnCall(path = "/recharging/charging-station/disconnect")
    public void disconnectFromStation(Request request, Responder responder) {
        // Disconnect takes no parameter, so there is no parsing step before delegating.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.ProgressiveCallable<Void, RechargingException, DisconnectingProgress>() {
                    @Override
                    public ProgressivePromise<Void, RechargingException, DisconnectingProgress> call() throws CallException {
                        return mRechargingController.disconnectFromStation();
                    }
                },
                new CallProcessAdapter.FConverter<RechargingException>() {
                    @Override
                    public CallException convertFail(RechargingException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so nothing happens if the module was never created.
        // Controllers that don't implement ModuleDestroyable are left as they are.
        if (mRechargingController instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mRechargingController).destroyModule();
            LOGGER.i("Service module RechargingController destroyed.");
        }
    }
}
