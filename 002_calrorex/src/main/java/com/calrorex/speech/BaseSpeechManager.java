/*
 * A facade that forwards each Synthesizer, Recognizer and Understander call to a component held in
 * a field, and wake-up listener calls to a detector. The subclass assigns these fields; the
 * constructor sets none of them. Convenience overloads wrap plain text, or a default single mode,
 * into option builders before delegating.
 */
package com.calrorex.speech;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.List;

public abstract class BaseSpeechManager implements Synthesizer, Recognizer, Understander {

    protected final Logger LOGGER = FwLoggerFactory.getLogger("SpeechManager");

    public static final String SERVICE = "speech";

    /**
     * Volatile, so a component assigned on one thread is seen by callers on other threads; each
     * must be set before its delegating methods are used.
     */
    protected volatile WakeUpDetector mWakeUpDetector;
    protected volatile Synthesizer mSynthesizer;
    protected volatile Recognizer mRecognizer;
    protected volatile Understander mUnderstander;
    protected volatile SpeechSettings mSpeechSettings;

    protected BaseSpeechManager() {
    }

    /**
     * Defaults to MODE_SINGLE with every other option left at its builder default, such as
     * near-field distance range.
     */
    public ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress> recognize() {
        return recognize(new RecognitionOption.Builder(RecognitionOption.MODE_SINGLE).build());
    }

    @Override
    public ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress> recognize(RecognitionOption option) {
        return mRecognizer.recognize(option);
    }

    @Override
    public boolean isRecognizing() {
        return mRecognizer.isRecognizing();
    }

    /**
     * Builds a SynthesisOption from the text alone and goes straight to the synthesizer.
     */
    public ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesize(String text) {
        return mSynthesizer.synthesize(new SynthesisOption.Builder(text).build());
    }

    @Override
    public ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesize(SynthesisOption option) {
        return mSynthesizer.synthesize(option);
    }

    @Override
    public boolean isSynthesizing() {
        return mSynthesizer.isSynthesizing();
    }

    @Override
    public List<SpeakingVoice> getSpeakingVoiceList() {
        return mSynthesizer.getSpeakingVoiceList();
    }

    /**
     * Wraps the text in a default UnderstandingOption before delegating.
     */
    public Promise<UnderstandingResult, UnderstandingException> understand(String text) {
        return mUnderstander.understand(new UnderstandingOption.Builder(text).build());
    }

    @Override
    public Promise<UnderstandingResult, UnderstandingException> understand(UnderstandingOption option) {
        return mUnderstander.understand(option);
    }

    public void registerWakeUpListener(WakeUpListener listener) {
        mWakeUpDetector.registerListener(listener);
    }

    public void unregisterWakeUpListener(WakeUpListener listener) {
        mWakeUpDetector.unregisterListener(listener);
    }

    /**
     * Returns whatever the subclass assigned, which is null until it is set.
     */
    public SpeechSettings speechSettings() {
        return mSpeechSettings;
    }
}
