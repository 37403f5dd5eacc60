/*
 * Base for motion controllers that turns a list of performing options into one interruptible,
 * progress-reporting promise. Both perform methods start the same helper task, keyed by receiver
 * "performer" and name "performAction". The task's start hook hands the options to the subclass's
 * startPerforming, and both its interrupt and cancel hooks call stopPerforming. The subclass then
 * drives the promise through the protected report, resolve and reject methods, which reach the
 * started task because they pass the same two keys.
 */
package com.calrorex.motion;

import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractMotionController implements MotionController {

    private static final String TASK_RECEIVER_PERFORMER = "performer";
    private static final String TASK_NAME_PERFORM_ACTION = "performAction";

    private final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    @Override
    public ProgressivePromise<Void, PerformingException, PerformingProgress> performAction(
            PerformingOption option) {

        // A single option runs as a one-element series, so both paths share one task key and one
        // set of hooks.
        return performActionSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, PerformingException, PerformingProgress> performActionSerially(
            final List<PerformingOption> optionSeries) {

        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_PERFORMER, TASK_NAME_PERFORM_ACTION,
                new InterruptibleProgressiveAsyncTask<Void, PerformingException, PerformingProgress>() {
                    @Override
                    protected void onStart() {
                        startPerforming(optionSeries);
                    }

                    @Override
                    protected void onInterrupt() {
                        stopPerforming();
                    }

                    @Override
                    protected void onCancel() {
                        stopPerforming();
                    }
                }, new InterruptibleTaskHelper.InterruptedExceptionCreator<PerformingException>() {
                    @Override
                    public PerformingException createInterruptedException(
                            String interruptionOperation, Set<String> interrupters) {

                        // The interruption operation and interrupters are ignored, so every
                        // interruption yields the same CODE_INTERRUPTED exception.
                        return new PerformingException(
                                PerformingException.CODE_INTERRUPTED,
                                "Interrupted by the later performAction operation.");
                    }
                });
    }

    /**
     * Subclasses start the motion here and end a normal run by calling resolvePerforming or
     * rejectPerforming.
     */
    protected abstract void startPerforming(List<PerformingOption> optionSeries);

    protected abstract void stopPerforming();

    protected void reportPerformingProgress(PerformingProgress progress) {
        mInterruptibleTaskHelper.report(
                TASK_RECEIVER_PERFORMER, TASK_NAME_PERFORM_ACTION, progress);
    }

    protected void resolvePerforming() {
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_PERFORMER, TASK_NAME_PERFORM_ACTION, null);
    }

    protected void rejectPerforming(PerformingException e) {
        mInterruptibleTaskHelper.reject(TASK_RECEIVER_PERFORMER, TASK_NAME_PERFORM_ACTION, e);
    }
}
