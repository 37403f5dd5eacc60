/*
 * Contract for turning an UnderstandingOption into an UnderstandingResult asynchronously, failing
 * with UnderstandingException.
 */
package com.calrorex.speech;

import com.calrorex.async.Promise;

/**
 * Finds what a text means. The module of the "speech.understanding" service, and what
 * SpeechManager understands with.
 */
public interface Understander {

    Promise<UnderstandingResult, UnderstandingException> understand(UnderstandingOption option);
}
