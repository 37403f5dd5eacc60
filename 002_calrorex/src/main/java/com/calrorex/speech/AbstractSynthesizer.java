/*
 * Does for speech synthesis what the recognizer base does for recognition: synthesize starts a
 * helper task whose onStart calls startSynthesizing, and whose interrupt or cancel call
 * stopSynthesizing. The subclass then reports progress, resolves or rejects through the protected
 * methods, which address the task by the same receiver and name pair. Synthesis yields no value,
 * so the promise resolves with null.
 */
package com.calrorex.speech;

import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;

import java.util.Set;

public abstract class AbstractSynthesizer implements Synthesizer {

    private final InterruptibleTaskHelper mInterruptibleTaskHelper
            = new InterruptibleTaskHelper();

    /**
     * Receiver and task name key the synthesis task in the helper; every call below must use both.
     */
    private static final String TASK_RECEIVER_SYNTHESIZER = "synthesizer";
    private static final String TASK_NAME_SYNTHESIZE = "synthesize";

    @Override
    public ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesize(final SynthesisOption option) {
        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_SYNTHESIZER, TASK_NAME_SYNTHESIZE,
                new InterruptibleProgressiveAsyncTask<Void, SynthesisException, SynthesisProgress>() {
                    @Override
                    protected void onStart() {
                        startSynthesizing(option);
                    }

                    @Override
                    protected void onInterrupt() {
                        stopSynthesizing();
                    }

                    @Override
                    protected void onCancel() {
                        stopSynthesizing();
                    }
                }, new InterruptibleTaskHelper.InterruptedExceptionCreator<SynthesisException>() {
                    @Override
                    public SynthesisException createInterruptedException(String interruptionOperation,
                                                                         Set<String> interrupters) {
                        // Every interruption becomes CODE_INTERRUPTED; the operation and
                        // interrupter names passed in are ignored.
                        return new SynthesisException(SynthesisException.CODE_INTERRUPTED,
                                "Interrupted by the later synthesis operation.");
                    }
                });
    }

    /**
     * Started from the task's onStart with the caller's option; completion is reported through
     * resolveSynthesizing or rejectSynthesizing.
     */
    protected abstract void startSynthesizing(SynthesisOption option);

    /**
     * Shared by interrupt and cancel, so it must undo anything startSynthesizing set running.
     */
    protected abstract void stopSynthesizing();

    protected void reportSynthesizingProgress(SynthesisProgress synthesisProgress) {
        mInterruptibleTaskHelper.report(
                TASK_RECEIVER_SYNTHESIZER, TASK_NAME_SYNTHESIZE, synthesisProgress);
    }

    protected void resolveSynthesizing() {
        // The result type is Void, so null is the only value the promise can resolve with.
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_SYNTHESIZER, TASK_NAME_SYNTHESIZE, null);
    }

    protected void rejectSynthesizing(SynthesisException e) {
        // Rejection requires a cause; null fails fast with IllegalArgumentException.
        if (null == e) {
            throw new IllegalArgumentException("Argument e is null.");
        }

        mInterruptibleTaskHelper.reject(TASK_RECEIVER_SYNTHESIZER, TASK_NAME_SYNTHESIZE, e);
    }

    @Override
    public boolean isSynthesizing() {
        return mInterruptibleTaskHelper.isRunning(
                TASK_RECEIVER_SYNTHESIZER, TASK_NAME_SYNTHESIZE);
    }
}
