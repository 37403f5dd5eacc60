/*
 * One entry point, returning a progressive promise that resolves with no value on success.
 */
package com.calrorex.orchestration;

import com.calrorex.async.ProgressivePromise;

/**
 * Plays an orchestration as its PlayOption says, reporting PlayProgress.
 */
public interface OrchestrationPlayer {

    ProgressivePromise<Void, PlayException, PlayProgress> play(PlayOption playOption);
}
