/*
 * A speech recognition interface. recognize returns a promise that reports RecognitionProgress and
 * ends in a RecognitionResult or a RecognitionException.
 */
package com.calrorex.speech;

import com.calrorex.async.ProgressivePromise;

/**
 * Turns what the robot hears into text. The module of the "speech.recognition" service, and what
 * SpeechManager recognizes with.
 */
public interface Recognizer {

    ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress> recognize(
            RecognitionOption option);

    boolean isRecognizing();
}
