/*
 * Implements Recognizer through remote calls to the speech recognition service. recognize builds a
 * fresh call adapter for each call, carrying a competition session for the recognizer item. It
 * makes a sticky call whose result and progress arrive as RecognitionResult and
 * RecognitionProgress. isRecognizing instead uses the plain adapter made once in the constructor,
 * which has no session.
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

/**
 * Client-side Recognizer that forwards calls to the "speech.recognition" service. A recognition
 * runs under a competition session on the service's one item, "recognizer".
 */
public class RecognizerProxy implements Recognizer {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("RecognizerProxy");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;

    public RecognizerProxy(RobotContext robotContext) {
        mRobotContext = robotContext;
        // Shared adapter without a competition session, used only for the recognizing query.
        mService = new ParcelableCallAdapter(robotContext, SpeechConstants.SERVICE_RECOGNITION);
    }

    @Override
    public ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress>
    recognize(RecognitionOption option) {
        // A new adapter for each call, so every recognition carries its own session, naming the
        // single competing item of the service.
        return new ParcelableCallAdapter(mRobotContext, SpeechConstants.SERVICE_RECOGNITION,
                new CompetitionSession(Collections.singletonList(new CompetingItem(
                        SpeechConstants.SERVICE_RECOGNITION,
                        SpeechConstants.COMPETING_ITEM_RECOGNIZER)))).callStickily(
                SpeechConstants.CALL_PATH_RECOGNIZE,
                option,
                RecognitionResult.class,
                RecognitionProgress.class,
                new CallAdapter.FConverter<RecognitionException>() {
                    @Override
                    public RecognitionException convertFail(CallException e) {
                        // The CallException's code is translated. Its sub code and message pass
                        // through unchanged, as the extended code and the message.
                        return new RecognitionException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    /**
     * A failed call returns false, which cannot be told apart from a recognizer at rest.
     */
    @Override
    public boolean isRecognizing() {
        try {
            // The BoolValue answer is unwrapped straight into the returned boolean.
            return mService.syncCall(SpeechConstants.CALL_PATH_RECOGNIZING, BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying whether recognizing.");

            return false;
        }
    }

}
