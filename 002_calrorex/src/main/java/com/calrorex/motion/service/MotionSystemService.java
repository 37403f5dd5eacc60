/*
 * Exposes a motion controller module over call paths. On creation it asks the module registry for
 * a MotionController and marks the service available only once the creator's callback hands the
 * module over, or unavailable if the module is not declared. Perform requests are parsed into an
 * option list and run through the call-process adapter, which turns the controller's progressive
 * promise into responses and converts its failures into CallException. The two query paths read
 * the controller directly, and on destroy the module is torn down if it supports that.
 */
package com.calrorex.motion.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.motion.MotionController;
import com.calrorex.motion.PerformingException;
import com.calrorex.motion.PerformingOptionList;
import com.calrorex.motion.PerformingProgress;
import com.calrorex.motion.Posture;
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

public class MotionSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("MotionSystemService");

    /**
     * Bridges promise-returning work to the responder; it is created in onServiceCreate, so it is
     * null before that runs.
     */
    private ParcelableCallProcessAdapter mCallProcessor;

    /**
     * Null until notifyModuleCreated runs, which may be after onServiceCreate returns; volatile so
     * the call handlers, which read it without a null check, see the value stored by the callback.
     */
    private volatile MotionController mMotionController;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            ServiceModules.getModuleCreator(MotionController.class).createModule(
                    MotionController.class,
                    new ModuleCreatedNotifier<MotionController>() {
                        @Override
                        public void notifyModuleCreated(MotionController module) {
                            LOGGER.i("Service module MotionController created.");

                            // Store the module before announcing availability so that calls
                            // arriving after notifyServiceAvailable find it set.
                            mMotionController = module;
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module MotionController NOT found.");

            // On this path mMotionController stays null and the service never becomes available.
            notifyServiceUnavailable(
                    "Unavailable service. " +
                            "Module(MotionController) of the service is NOT declared.");
        }
    }

    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // Declares a single competing item, "performer", owned by this service and covering only
        // the perform path; the two query paths are not listed and so stay outside it.
        return Collections.singletonList(new CompetingItemDetail.Builder(getName(), "performer")
                .addCallPath("/motion/action/perform")
                .build());
    }

    @OnCall(path = "/motion/action/perform")
    public void performAction(Request request, Responder responder) {
        final PerformingOptionList optionList = ParcelableParamParser.parseParam(
                request, PerformingOptionList.class, responder);

        // A null result means no option list could be parsed; the handler returns without calling
        // the responder itself.
        if (optionList == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.ProgressiveCallable<Void, PerformingException, PerformingProgress>() {
                    @Override
                    public ProgressivePromise<Void, PerformingException, PerformingProgress> call() {
                        // The whole option list goes to performActionSerially in one call, and the
                        // returned promise's progress and failure feed the adapter.
                        return mMotionController.performActionSerially(optionList.getOptionList());
                    }
                },
                new CallProcessAdapter.FConverter<PerformingException>() {
                    @Override
                    public CallException convertFail(PerformingException fail) {
                        // Copies code, message and extension code across unchanged so the caller
                        // sees the controller's own failure details.
                        return new CallException(
                                fail.getCode(), fail.getMessage(), fail.getExtCode());
                    }
                }
        );
    }

    @OnCall(path = "/motion/action/performing")
    public void isPerformingAction(Request request, Responder responder) {
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mMotionController.isPerformingAction())));
    }

    @OnCall(path = "/motion/posture")
    public void getPosture(Request request, Responder responder) {
        Posture posture = mMotionController.getPosture();

        // A controller that reports no posture is answered as Posture.RESET, so this path responds
        // with a non-null posture.
        if (posture == null) {
            posture = Posture.RESET;
        }

        responder.respondSuccess(ParcelableParam.create(posture));
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so nothing happens when the module was never created or
        // does not implement ModuleDestroyable.
        if (mMotionController instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mMotionController).destroyModule();
            LOGGER.i("Service module MotionController destroyed.");
        }
    }
}
