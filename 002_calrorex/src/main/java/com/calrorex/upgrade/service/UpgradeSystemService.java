/*
 * Exposes an upgrade controller module as a robot system service: list firmware, look one up by
 * name, detect an available upgrade and run an upgrade. onServiceCreate builds the call adapter
 * and requests the controller asynchronously; the callback stores it in a volatile field read by
 * every handler, then marks the service available. Handlers that take input decode it first and
 * stop on a null result. Detect and upgrade pass the controller's promise to the adapter with a
 * converter that maps DetectionException or UpgradeException into a CallException.
 */
package com.calrorex.upgrade.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.StringValue;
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
import com.calrorex.upgrade.DetectionException;
import com.calrorex.upgrade.DetectionOption;
import com.calrorex.upgrade.FirmwareList;
import com.calrorex.upgrade.FirmwarePackageGroup;
import com.calrorex.upgrade.UpgradeController;
import com.calrorex.upgrade.UpgradeException;
import com.calrorex.upgrade.UpgradeOption;
import com.calrorex.upgrade.UpgradeProgress;

public class UpgradeSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("UpgradeSystemService");

    /**
     * Created in onServiceCreate rather than at declaration, so it is null before the service is
     * created.
     */
    private ParcelableCallProcessAdapter mCallProcessor;
    /**
     * Volatile so the controller stored by the creation callback is visible to handlers on other
     * threads; stays null if the module is not declared.
     */
    private volatile UpgradeController mUpgradeController;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");
        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            ServiceModules.getModuleCreator(UpgradeController.class).createModule(
                    UpgradeController.class, new ModuleCreatedNotifier<UpgradeController>() {

                        @Override
                        public void notifyModuleCreated(UpgradeController controller) {
                            LOGGER.i("Service module UpgradeController created.");

                            // Stored before notifyServiceAvailable so calls accepted after
                            // availability find the controller.
                            mUpgradeController = controller;
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module UpgradeController NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(UpgradeController) of the" +
                    " service is NOT declared.");
        }
    }

    @OnCall(path = "/firmware/list")
    public void getFirmwareList(Request request, Responder responder) {
        // The controller's list is wrapped in a FirmwareList so it travels as one parcelable.
        responder.respondSuccess(ParcelableParam.create(new FirmwareList(mUpgradeController.getFirmwareList())));
    }

    @OnCall(path = "/firmware")
    public void getFirmware(Request request, Responder responder) {
        // A null parse result ends the call with no further response from this method.
        StringValue name = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (name == null) {
            return;
        }

        responder.respondSuccess(ParcelableParam.create(mUpgradeController.getFirmware(name.get())));
    }

    @OnCall(path = "/firmware/upgrade/detect")
    public void detectUpgrade(Request request, final Responder responder) {
        final DetectionOption option = ParcelableParamParser.parseParam(request, DetectionOption.class,
                responder);
        if (option == null) {
            return;
        }

        // onCall, unlike onVoidReturnCall, takes a promise with a result, here the detected
        // FirmwarePackageGroup; failures keep their code, message and extended code.
        mCallProcessor.onCall(responder,
                new CallProcessAdapter.Callable<FirmwarePackageGroup, DetectionException>() {

                    @Override
                    public Promise<FirmwarePackageGroup, DetectionException> call()
                            throws CallException {
                        return mUpgradeController.detect(option);
                    }
                }, new CallProcessAdapter.FConverter<DetectionException>() {

                    @Override
                    public CallException convertFail(DetectionException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/firmware/list/upgrade")
    public void upgrade(Request request, final Responder responder) {
        final UpgradeOption option = ParcelableParamParser.parseParam(request,
                UpgradeOption.class, responder);
        if (option == null) {
            return;
        }

        // The null check must come first so getPackageCount is never called on null; e.g. a group
        // with 0 packages fails with CODE_ILLEGAL_ARGUMENT and no upgrade starts.
        if (option.getFirmwarePackageGroup() == null 
        		|| option.getFirmwarePackageGroup().getPackageCount() <= 0) {
            responder.respondFailure(CallException.CODE_ILLEGAL_ARGUMENT,
                    "Bad request. Illegal upgrade option which has " +
                    "no firmware packages.");
            return;
        }

        // upgrade returns a ProgressivePromise with UpgradeProgress updates and no value, so it
        // uses the progressive void-return form of the adapter.
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.ProgressiveCallable<Void, UpgradeException, UpgradeProgress>() {

                    @Override
                    public ProgressivePromise<Void, UpgradeException, UpgradeProgress> call()
                            throws CallException {
                        return mUpgradeController.upgrade(option);
                    }
                }, new CallProcessAdapter.FConverter<UpgradeException>() {

                    @Override
                    public CallException convertFail(UpgradeException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @Override
    protected void onServiceDestroy() {
        // Does nothing when the controller was never created (instanceof is false for null) or is
        // not ModuleDestroyable; no listeners were registered, so only destroyModule is called.
        if (mUpgradeController instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mUpgradeController).destroyModule();
            LOGGER.i("Service module UpgradeController destroyed.");
        }
    }
}
