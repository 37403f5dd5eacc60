/*
 * Turns a subclass's start and stop hooks into a promise-based recognition API. recognize hands
 * the helper a task whose onStart calls startRecognizing and whose interrupt and cancel both call
 * stopRecognizing, then returns that task's promise. The subclass drives the promise by calling
 * reportRecognizingProgress, resolveRecognizing or rejectRecognizing. Each of these finds the task
 * in the helper by the same receiver and task-name pair.
 */
package com.calrorex.speech;

import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;

import java.util.Set;

public abstract class AbstractRecognizer implements Recognizer {

    /**
     * Together with the task name, this keys the one recognition task in the helper; start,
     * report, resolve, reject and isRunning must all pass the same pair.
     */
    private static final String TASK_RECEIVER_RECOGNIZER = "recognizer";
    private static final String TASK_NAME_RECOGNIZE = "recognition";

    /**
     * Each recognizer has its own helper, so tasks of different recognizer instances are tracked
     * apart.
     */
    private final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    @Override
    public ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress> recognize(final RecognitionOption option) {
        return mInterruptibleTaskHelper.start(TASK_RECEIVER_RECOGNIZER, TASK_NAME_RECOGNIZE,
                new InterruptibleProgressiveAsyncTask<RecognitionResult, RecognitionException, RecognitionProgress>() {
                    @Override
                    protected void onStart() {
                        startRecognizing(option);
                    }

                    @Override
                    protected void onInterrupt() {
                        stopRecognizing();
                    }

                    @Override
                    protected void onCancel() {
                        stopRecognizing();
                    }
                }, new InterruptibleTaskHelper.InterruptedExceptionCreator<RecognitionException>() {
                    @Override
                    public RecognitionException createInterruptedException(String interruptionOperation,
                                                                           Set<String> interrupters) {
                        // The interruption operation and interrupters are not read, so every
                        // interruption rejects with CODE_INTERRUPTED and the same message.
                        return new RecognitionException(RecognitionException.CODE_INTERRUPTED,
                                "Interrupted by the later recognition operation.");
                    }
                });
    }

    /**
     * Runs from the task's onStart; the implementation begins recognition and later settles the
     * promise through the protected methods below.
     */
    protected abstract void startRecognizing(RecognitionOption option);

    /**
     * Called for both interrupt and cancel, so it has to stop whatever startRecognizing began.
     */
    protected abstract void stopRecognizing();

    @Override
    public boolean isRecognizing() {
        return mInterruptibleTaskHelper.isRunning(TASK_RECEIVER_RECOGNIZER, TASK_NAME_RECOGNIZE);
    }

    protected void reportRecognizingProgress(RecognitionProgress recognitionProgress) {
        mInterruptibleTaskHelper.report(
                TASK_RECEIVER_RECOGNIZER, TASK_NAME_RECOGNIZE, recognitionProgress);
    }

    protected void resolveRecognizing(RecognitionResult recognitionResult) {
        mInterruptibleTaskHelper.resolve(
                TASK_RECEIVER_RECOGNIZER, TASK_NAME_RECOGNIZE, recognitionResult);
    }

    protected void rejectRecognizing(RecognitionException e) {
        // A null cause is refused here, before the helper is reached.
        if (null == e) {
            throw new IllegalArgumentException("RecognitionException must not be null.");
        }

        mInterruptibleTaskHelper.reject(TASK_RECEIVER_RECOGNIZER, TASK_NAME_RECOGNIZE, e);
    }
}
