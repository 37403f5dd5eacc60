/*
 * Declares body-action calls that return ProgressivePromises reporting PerformingProgress and
 * failing with PerformingException. It also declares two synchronous queries, one for the action
 * state and one for the posture.
 */
package com.calrorex.motion;

import com.calrorex.async.ProgressivePromise;

import java.util.List;

/**
 * Performs body actions, one after another in a series; a later action interrupts the running
 * one.
 */
public interface MotionController {

    ProgressivePromise<Void, PerformingException, PerformingProgress> performAction(
            PerformingOption option);

    ProgressivePromise<Void, PerformingException, PerformingProgress> performActionSerially(
            List<PerformingOption> optionSeries);

    boolean isPerformingAction();

    Posture getPosture();
}
