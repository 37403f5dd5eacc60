/*
 * Server side of speech recognition. On creation it asks the module registry for the declared
 * Recognizer, and it marks the service available only when that module is delivered. Recognize
 * requests are parsed from their parcel and handed to the recognizer through a call processor that
 * streams progress back. Failures become CallExceptions that keep the code, message and extended
 * code.
 */
package com.calrorex.speech.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItemDetail;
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
import com.calrorex.speech.RecognitionException;
import com.calrorex.speech.RecognitionOption;
import com.calrorex.speech.RecognitionProgress;
import com.calrorex.speech.RecognitionResult;
import com.calrorex.speech.Recognizer;
import com.calrorex.speech.SpeechConstants;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Exposes the declared Recognizer module through the "/speech/recognize" and
 * "/speech/recognizing" call paths.
 */
public class RecognitionSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("RecognitionSystemService");

    /**
     * Set only by the module-created callback. It is volatile so call handlers see the assignment.
     */
    private volatile Recognizer mRecognizer;

    /**
     * Created in onServiceCreate. recognize uses it to link the recognizer's promise to the
     * responder.
     */
    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Created before the module is requested, so it already exists when the module-created
        // callback makes the service available.
        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            // The module is handed over through the notifier, not as a return value. Until
            // notifyModuleCreated runs, mRecognizer stays null.
            ServiceModules.getModuleCreator(Recognizer.class).createModule(
                    Recognizer.class,
                    new ModuleCreatedNotifier<Recognizer>() {
                        @Override
                        public void notifyModuleCreated(Recognizer module) {
                            LOGGER.i("Service module Recognizer created.");
                            mRecognizer = module;
                            // Availability is announced after the assignment, so a call admitted
                            // from then on finds the recognizer set.
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module Recognizer NOT found.");
            // Reached when no module is declared: the service reports itself unavailable with this
            // reason, and mRecognizer is never set.
            notifyServiceUnavailable("Unavailable service. Module(Recognizer) of the service is"
                    + " NOT declared.");
        }
    }

    /**
     * The one recognizer, taken by recognize.
     */
    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // Only the recognize path is tied to the recognizer item; the recognizing query path is
        // not listed.
        return Collections.singletonList(new CompetingItemDetail.Builder(
                getName(), SpeechConstants.COMPETING_ITEM_RECOGNIZER)
                .addCallPath(SpeechConstants.CALL_PATH_RECOGNIZE)
                .build());
    }

    @OnCall(path = SpeechConstants.CALL_PATH_RECOGNIZE)
    public void recognize(Request request, Responder responder) {
        // A null result ends the call here: the parser has answered it.
        final RecognitionOption option =
                ParcelableParamParser.parseParam(request, RecognitionOption.class, responder);
        if (option == null) {
            return;
        }

        // The progressive callable runs the recognizer. The processor relays progress and result
        // to the responder, and the converter below turns a RecognitionException into the
        // CallException sent back.
        mCallProcessor.onCall(responder,
                new CallProcessAdapter.ProgressiveCallable<
                        RecognitionResult, RecognitionException, RecognitionProgress>() {
                    @Override
                    public ProgressivePromise<RecognitionResult, RecognitionException,
                            RecognitionProgress> call() {
                        return mRecognizer.recognize(option);
                    }
                }, new CallProcessAdapter.FConverter<RecognitionException>() {
                    @Override
                    public CallException convertFail(RecognitionException exception) {
                        // CallException takes code, message, then sub code, so getExtCode moves to
                        // the last place.
                        return new CallException(exception.getCode(), exception.getMessage(),
                                exception.getExtCode());
                    }
                });
    }

    @OnCall(path = SpeechConstants.CALL_PATH_RECOGNIZING)
    public void isRecognizing(Request request, Responder responder) {
        // Reads the recognizer's state at this moment and answers at once, wrapped in a BoolValue
        // parcel.
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mRecognizer.isRecognizing())));
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so nothing is destroyed when the module never arrived.
        // Modules that do not implement ModuleDestroyable are also left alone.
        if (mRecognizer instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mRecognizer).destroyModule();
            LOGGER.i("Service module Recognizer destroyed.");
        }
    }

}
