/*
 * Contract of a speech synthesizer: it starts speaking an option's text as a promise that reports
 * progress and ends with no value, reports whether it is speaking, and lists its voices.
 */
package com.calrorex.speech;

import com.calrorex.async.ProgressivePromise;

import java.util.List;

/**
 * Speaks text in one of its voices. The module of the "speech.synthesis" service, and what
 * SpeechManager synthesizes with.
 */
public interface Synthesizer {

    ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesize(
            SynthesisOption option);

    boolean isSynthesizing();

    List<SpeakingVoice> getSpeakingVoiceList();
}
