/*
 * Server side of speech synthesis. The declared Synthesizer module is requested on creation, and
 * the service becomes available only once that module is delivered. Synthesize requests are
 * parsed, then run through the call processor as a void-returning progressive call, and their
 * failures become CallExceptions. The two queries answer directly from the module. The synthesizer
 * is the one competing item, bound to the synthesize path, matching the session SynthesizerProxy
 * opens for it.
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
import com.calrorex.speech.SpeakingVoice;
import com.calrorex.speech.SpeakingVoiceList;
import com.calrorex.speech.SpeechConstants;
import com.calrorex.speech.SynthesisException;
import com.calrorex.speech.SynthesisOption;
import com.calrorex.speech.SynthesisProgress;
import com.calrorex.speech.Synthesizer;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Exposes the declared Synthesizer module through the "/speech/synthesize",
 * "/speech/synthesizing" and "/speech/synthesis/speaking-voice/list" call paths.
 */
public class SynthesisSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("SynthesisSystemService");

    /**
     * Set only by the module-created callback. It is volatile so call handlers see the assignment.
     */
    private volatile Synthesizer mSynthesizer;

    /**
     * Created in onServiceCreate. synthesize relies on it to relay the synthesizer's progress and
     * outcome.
     */
    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Created before the module is requested, so it is ready once the service turns available.
        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            // The module is handed over through the notifier rather than returned. Every handler
            // uses mSynthesizer, so each depends on notifyModuleCreated having run first.
            ServiceModules.getModuleCreator(Synthesizer.class).createModule(
                    Synthesizer.class,
                    new ModuleCreatedNotifier<Synthesizer>() {
                        @Override
                        public void notifyModuleCreated(Synthesizer module) {
                            LOGGER.i("Service module Synthesizer created.");
                            mSynthesizer = module;
                            // Marked available only after the field is set, so calls let through
                            // afterwards see the module.
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module Synthesizer NOT found.");
            // The reason text travels with the unavailable state, and mSynthesizer is never
            // assigned on this path.
            notifyServiceUnavailable("Unavailable service. Module(Synthesizer) of the service is"
                    + " NOT declared.");
        }
    }

    /**
     * The one synthesizer, taken by synthesize.
     */
    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // The item name matches the COMPETING_ITEM_SYNTHESIZER that SynthesizerProxy competes for.
        // Only the synthesize path is tied to it.
        return Collections.singletonList(new CompetingItemDetail.Builder(
                getName(), SpeechConstants.COMPETING_ITEM_SYNTHESIZER)
                .addCallPath(SpeechConstants.CALL_PATH_SYNTHESIZE)
                .build());
    }

    @OnCall(path = SpeechConstants.CALL_PATH_SYNTHESIZE)
    public void synthesize(Request request, Responder responder) {
        // A null result ends the call here: the parser has answered it.
        final SynthesisOption option =
                ParcelableParamParser.parseParam(request, SynthesisOption.class, responder);
        if (option == null) {
            return;
        }

        // Uses onVoidReturnCall because a synthesis completes with no value. The client sees
        // progress events, then success or a converted failure.
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.ProgressiveCallable<
                        Void, SynthesisException, SynthesisProgress>() {
                    @Override
                    public ProgressivePromise<Void, SynthesisException, SynthesisProgress> call() {
                        // The option was checked as non-null above. It is handed to the module
                        // unchanged.
                        return mSynthesizer.synthesize(option);
                    }
                }, new CallProcessAdapter.FConverter<SynthesisException>() {
                    @Override
                    public CallException convertFail(SynthesisException exception) {
                        // CallException's constructor takes the sub code last, so the extended
                        // code moves after the message. SynthesizerProxy reads it back with
                        // getSubCode into SynthesisException's extended code.
                        return new CallException(exception.getCode(), exception.getMessage(),
                                exception.getExtCode());
                    }
                });
    }

    @OnCall(path = SpeechConstants.CALL_PATH_SYNTHESIZING)
    public void isSynthesizing(Request request, Responder responder) {
        // Answers at once with the module's current state, which a client reads through
        // SynthesizerProxy.isSynthesizing.
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mSynthesizer.isSynthesizing())));
    }

    @OnCall(path = SpeechConstants.CALL_PATH_SPEAKING_VOICE_LIST)
    public void getSpeakingVoiceList(Request request, Responder responder) {
        // A null voice list is answered as an empty list.
        List<SpeakingVoice> voices = mSynthesizer.getSpeakingVoiceList();
        // SpeakingVoiceList is the parcel type SynthesizerProxy expects on this path.
        responder.respondSuccess(ParcelableParam.create(new SpeakingVoiceList(
                voices == null ? Collections.<SpeakingVoice>emptyList() : voices)));
    }

    @Override
    protected void onServiceDestroy() {
        // A null field fails instanceof, so nothing happens when no module was created. A module
        // without ModuleDestroyable is not torn down.
        if (mSynthesizer instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mSynthesizer).destroyModule();
            LOGGER.i("Service module Synthesizer destroyed.");
        }
    }

}
