/*
 * Publishes a Diagnostician module as a robot system service with two call paths: one diagnoses a
 * list of part ids and the other repairs a single part. Creation asks the module creator for the
 * Diagnostician. Its callback stores the module, registers the shared listener and only then
 * announces the service. If the module is not declared, the service is marked unavailable instead.
 * Each call parses its parameter and hands a promise-producing callable to the call processor,
 * along with a converter that turns the module's failure into a CallException. The listener
 * publishes each diagnosis as an event, and destruction releases the module and unregisters the
 * listener.
 */
package com.calrorex.diagnosis.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.Function;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.ProgressivePromiseOperators;
import com.calrorex.diagnosis.Diagnosis;
import com.calrorex.diagnosis.DiagnosisException;
import com.calrorex.diagnosis.DiagnosisList;
import com.calrorex.diagnosis.DiagnosisListener;
import com.calrorex.diagnosis.DiagnosisProgress;
import com.calrorex.diagnosis.Diagnostician;
import com.calrorex.diagnosis.RepairException;
import com.calrorex.diagnosis.RepairProgress;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.parcelable.StringListValue;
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

import java.util.Collections;
import java.util.List;

public class DiagnosisSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("DiagnosisSystemService");

    /**
     * Stays null until the creation callback runs, and stays null for good when the module is not
     * found; volatile so the reference stored by the callback is visible to the threads that later
     * run calls and destruction.
     */
    private volatile Diagnostician mDiagnostician;

    /**
     * One listener instance is kept for the service's lifetime so the object registered in the
     * creation callback is the same one unregistered in onServiceDestroy.
     */
    private final TheDiagnosisListener mListener = new TheDiagnosisListener();

    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Created before the module is requested, so the processor already exists by the time
        // notifyServiceAvailable lets calls through.
        mCallProcessor = new ParcelableCallProcessAdapter();
        try {
            ServiceModules.getModuleCreator(Diagnostician.class)
                    .createModule(Diagnostician.class, new ModuleCreatedNotifier<Diagnostician>() {

                        @Override
                        public void notifyModuleCreated(Diagnostician controller) {
                            LOGGER.i("Service module Diagnostician created.");

                            mDiagnostician = controller;

                            // Results delivered through the listener are published by
                            // TheDiagnosisListener.
                            mDiagnostician.registerListener(mListener, Collections.<String>emptyList());
                            // The service is announced only after the module reference is stored
                            // and the listener registered, so calls that arrive after this point
                            // see a non-null diagnostician and have their results published.
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module Diagnostician NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(Diagnostician) of the service is NOT declared.");
        }
    }

    @OnCall(path = "/diagnosis/diagnose")
    public void diagnose(Request request, Responder responder) {
        final StringListValue partIds = ParcelableParamParser.parseParam(
                request, StringListValue.class, responder);
        // A null result means the parameter could not be parsed into a string list; the parser was
        // handed the responder, and this method does no further work for the call.
        if (partIds == null) {
            return;
        }

        mCallProcessor.onCall(responder, new CallProcessAdapter.ProgressiveCallable
                <DiagnosisList, DiagnosisException, DiagnosisProgress>() {

            @Override
            public ProgressivePromise<DiagnosisList, DiagnosisException, DiagnosisProgress>
                call() throws CallException {

                // Only the done value changes, from the module's List<Diagnosis> to a parcelable
                // DiagnosisList; the failure type DiagnosisException and the progress type
                // DiagnosisProgress pass through as they are.
                return ProgressivePromiseOperators.mapDone(mDiagnostician.diagnose(partIds.get()),
                        new Function<List<Diagnosis>, DiagnosisList, DiagnosisException>() {

                            @Override
                            public DiagnosisList apply(List<Diagnosis> diagnosesList)
                                    throws DiagnosisException {
                                return new DiagnosisList(diagnosesList);
                            }
                        });
            }
        }, new CallProcessAdapter.FConverter<DiagnosisException>() {

            @Override
            public CallException convertFail(DiagnosisException fail) {
                // The code, message and extension code of the module's failure are carried over
                // unchanged, so callers see the module's own error code.
                return new CallException(fail.getCode(), fail.getMessage(), fail.getExtCode());
            }
        });
    }

    @OnCall(path = "/diagnosis/repair")
    public void repair(Request request, Responder responder) {
        final StringValue partId = ParcelableParamParser.parseParam(
                request, StringValue.class, responder);
        if (partId == null) {
            return;
        }

        // The void-return variant is used because a repair promise resolves with Void and has no
        // value to send back.
        mCallProcessor.onVoidReturnCall(responder, new CallProcessAdapter.ProgressiveCallable
                <Void, RepairException, RepairProgress>() {

            @Override
            public ProgressivePromise<Void, RepairException, RepairProgress> call()
                    throws CallException {

                return mDiagnostician.repair(partId.get());
            }
        }, new CallProcessAdapter.FConverter<RepairException>() {

            @Override
            public CallException convertFail(RepairException fail) {
                return new CallException(fail.getCode(), fail.getMessage(), fail.getExtCode());
            }
        });
    }

    @Override
    protected void onServiceDestroy() {
        // The module is destroyed only when it implements ModuleDestroyable; the listener is
        // unregistered from any module.
        if (mDiagnostician instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mDiagnostician).destroyModule();

            LOGGER.i("Service module Diagnostician destroyed.");
        }
        // Guards the case where creation never completed or the module was not found, in which
        // case there is no listener registration to undo.
        if (mDiagnostician != null) {
            mDiagnostician.unregisterListener(mListener);
        }
    }

    private class TheDiagnosisListener implements DiagnosisListener {

        @Override
        public void onDiagnosed(Diagnosis diagnosis) {
            // The topic ends with the part id, so a diagnosis for part "arm" is published on
            // "event.action.diagnose.DIAGNOSE-arm" with a parcelable payload.
            publish("event.action.diagnose.DIAGNOSE-" + diagnosis.getPartId(), diagnosis, "content-type/parcelable");
        }
    }
}
