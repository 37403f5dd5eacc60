/*
 * Turns each Synthesizer method into a call over the framework transport. synthesize becomes a
 * sticky progressive call under a competition session. The two queries become blocking calls;
 * their transport failures are logged and replaced by default answers. Synthesis failures are
 * mapped from CallException to SynthesisException through CallExceptionTranslator, keeping the sub
 * code.
 */
package com.calrorex.speech;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.context.RobotContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Client-side Synthesizer that forwards calls to the "speech.synthesis" service. A synthesis runs
 * under a competition session on the service's one item, "synthesizer".
 */
public class SynthesizerProxy implements Synthesizer {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("SynthesizerProxy");

    private final RobotContext mRobotContext;
    /**
     * Shared adapter without a competition session, used only by the two blocking queries.
     */
    private final ParcelableCallAdapter mService;

    public SynthesizerProxy(RobotContext robotContext) {
        mRobotContext = robotContext;
        mService = new ParcelableCallAdapter(robotContext, SpeechConstants.SERVICE_SYNTHESIS);
    }

    @Override
    public ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesize(
            SynthesisOption option) {
        // Builds a fresh adapter for each synthesis, because each one carries its own competition
        // session for the synthesizer item, which the shared mService lacks.
        return new ParcelableCallAdapter(mRobotContext, SpeechConstants.SERVICE_SYNTHESIS,
                new CompetitionSession(Collections.singletonList(new CompetingItem(
                        SpeechConstants.SERVICE_SYNTHESIS,
                        SpeechConstants.COMPETING_ITEM_SYNTHESIZER)))).callStickily(
                SpeechConstants.CALL_PATH_SYNTHESIZE,
                option,
                SynthesisProgress.class,
                new CallAdapter.FConverter<SynthesisException>() {
                    @Override
                    public SynthesisException convertFail(CallException e) {
                        // The translated transport code becomes the exception code, and the
                        // service's sub code becomes its extended code, so a caller sees both.
                        return new SynthesisException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    /**
     * A failed call returns false, which cannot be told apart from a synthesizer at rest.
     */
    @Override
    public boolean isSynthesizing() {
        try {
            // syncCall returns the result directly rather than a promise, so the calling thread
            // waits for the answer.
            return mService.syncCall(SpeechConstants.CALL_PATH_SYNTHESIZING, BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying whether synthesizing.");

            return false;
        }
    }

    /**
     * @return the voices, or an empty list when the call fails
     */
    @Override
    public List<SpeakingVoice> getSpeakingVoiceList() {
        try {
            return mService.syncCall(SpeechConstants.CALL_PATH_SPEAKING_VOICE_LIST,
                    SpeakingVoiceList.class).getSpeakingVoiceList();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting the speaking voice list.");

            return Collections.emptyList();
        }
    }

}
