/*
 * Server side of understanding. It requests the declared Understander module on creation and
 * becomes available once the module is delivered. It serves understand by parsing the option,
 * running the module's promise through the call processor, and converting failures into
 * CallExceptions.
 */
package com.calrorex.speech.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.Promise;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.speech.SpeechConstants;
import com.calrorex.speech.Understander;
import com.calrorex.speech.UnderstandingException;
import com.calrorex.speech.UnderstandingOption;
import com.calrorex.speech.UnderstandingResult;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

/**
 * Exposes the declared Understander module through the "/speech/understand" call path. It has no
 * competing items: understandings do not exclude each other.
 */
public class UnderstandingSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("UnderstandingSystemService");

    /**
     * Set only by the module-created callback. It is volatile so call handlers see the assignment.
     */
    private volatile Understander mUnderstander;

    /**
     * Assigned in onServiceCreate before the module is requested, and used by every understand
     * call.
     */
    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Created first, so it exists before the service can turn available.
        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            // The module is handed over through the notifier. Until the notifier runs,
            // mUnderstander is null and the service is not marked available.
            ServiceModules.getModuleCreator(Understander.class).createModule(
                    Understander.class,
                    new ModuleCreatedNotifier<Understander>() {
                        @Override
                        public void notifyModuleCreated(Understander module) {
                            LOGGER.i("Service module Understander created.");
                            mUnderstander = module;
                            // The field is set first, then availability is announced, so a call
                            // admitted afterwards finds the understander.
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module Understander NOT found.");
            // Reached when no Understander is declared: the reason goes out with the unavailable
            // state, and the field is never assigned.
            notifyServiceUnavailable("Unavailable service. Module(Understander) of the service is"
                    + " NOT declared.");
        }
    }

    @OnCall(path = SpeechConstants.CALL_PATH_UNDERSTAND)
    public void understand(Request request, Responder responder) {
        // A null result ends the call here: the parser has answered it.
        final UnderstandingOption option =
                ParcelableParamParser.parseParam(request, UnderstandingOption.class, responder);
        if (option == null) {
            return;
        }

        // Uses a plain Callable returning a Promise, not the progressive kind, since an
        // understanding reports no progress. onCall delivers the UnderstandingResult to the
        // responder.
        mCallProcessor.onCall(responder,
                new CallProcessAdapter.Callable<UnderstandingResult, UnderstandingException>() {
                    @Override
                    public Promise<UnderstandingResult, UnderstandingException> call() {
                        return mUnderstander.understand(option);
                    }
                }, new CallProcessAdapter.FConverter<UnderstandingException>() {
                    @Override
                    public CallException convertFail(UnderstandingException exception) {
                        // The sub code goes last in CallException's constructor. UnderstanderProxy
                        // reads it back with getSubCode into UnderstandingException's extended
                        // code.
                        return new CallException(exception.getCode(), exception.getMessage(),
                                exception.getExtCode());
                    }
                });
    }

    @Override
    protected void onServiceDestroy() {
        // Destruction is skipped when the module never arrived, since instanceof is false for
        // null, and also when the module is not ModuleDestroyable.
        if (mUnderstander instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mUnderstander).destroyModule();
            LOGGER.i("Service module Understander destroyed.");
        }
    }

}
