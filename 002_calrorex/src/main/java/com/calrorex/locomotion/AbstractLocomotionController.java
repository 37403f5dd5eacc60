/*
 * Base for locomotion controllers that run every locomote request as one interruptible task,
 * identified by a fixed receiver and task name, through an InterruptibleTaskHelper. Subclasses
 * implement startLocomoting and stopLocomoting. They drive the task's promise by calling
 * reportLocomotingProgress, resolveLocomoting or rejectLocomoting. Progress reports also go to
 * listeners held in a ListenerList built on a main-looper Handler. isLocomoting asks the helper
 * whether that same task is running.
 */
package com.calrorex.locomotion;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ListenerList;
import com.calrorex.async.ProgressivePromise;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AbstractLocomotionController implements LocomotionController {

    /**
     * This receiver and name pair is used by every helper call here. As a result, start, report,
     * resolve, reject and isRunning all refer to the same single task.
     */
    private static final String TASK_RECEIVER_LOCOMOTOR = "locomotor";
    private static final String TASK_NAME_LOCOMOTE = "locomote";

    private ListenerList<LocomotionListener> mListeners = new ListenerList<>(
            new Handler(Looper.getMainLooper()));
    private final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    @Override
    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> locomote(LocomotionOption option) {
        // A single option becomes a one-element series, so both entry points share one path.
        return locomoteSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> locomoteSerially(
            final List<LocomotionOption> optionSeries) {
        return mInterruptibleTaskHelper.start(
                TASK_RECEIVER_LOCOMOTOR,
                TASK_NAME_LOCOMOTE,
                new InterruptibleProgressiveAsyncTask<Void, LocomotionException, LocomotionProgress>() {
                    @Override
                    protected void onStart() {
                        // Called by the task when it starts. The subclass begins moving through
                        // the whole series.
                        startLocomoting(optionSeries);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interruption and cancellation both stop motion the same way, through
                        // stopLocomoting.
                        stopLocomoting();
                    }

                    @Override
                    protected void onCancel() {
                        stopLocomoting();
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<LocomotionException>() {
                    @Override
                    public LocomotionException createInterruptedException(
                            String interruptionOperation, Set<String> interrupters) {
                        // The interruption operation and interrupters are ignored. Every
                        // interrupted task fails with CODE_INTERRUPTED and a fixed message.
                        return new LocomotionException(
                                LocomotionException.CODE_INTERRUPTED,
                                "Interrupted by the later locomotion operation.");
                    }
                });
    }

    /**
     * The subclass must eventually call resolveLocomoting or rejectLocomoting to settle the
     * promise returned by locomoteSerially.
     */
    protected abstract void startLocomoting(List<LocomotionOption> optionSeries);

    protected abstract void stopLocomoting();

    protected void reportLocomotingProgress(LocomotionProgress progress) {
        // Progress reaches the task's promise first and then the listeners.
        mInterruptibleTaskHelper.report(TASK_RECEIVER_LOCOMOTOR, TASK_NAME_LOCOMOTE, progress);

        notifyLocomotionProgress(progress);
    }

    protected void resolveLocomoting() {
        // Resolves with null because the result type is Void.
        mInterruptibleTaskHelper.resolve(TASK_RECEIVER_LOCOMOTOR, TASK_NAME_LOCOMOTE, null);
    }

    protected void rejectLocomoting(LocomotionException e) {
        mInterruptibleTaskHelper.reject(TASK_RECEIVER_LOCOMOTOR, TASK_NAME_LOCOMOTE, e);
    }

    @Override
    public boolean isLocomoting() {
        return mInterruptibleTaskHelper.isRunning(TASK_RECEIVER_LOCOMOTOR, TASK_NAME_LOCOMOTE);
    }

    @Override
    public void registerListener(LocomotionListener listener) {
        mListeners.register(listener);
    }

    @Override
    public void unregisterListener(LocomotionListener listener) {
        mListeners.unregister(listener);
    }

    private void notifyLocomotionProgress(final LocomotionProgress progress) {
        mListeners.forEach(new Consumer<LocomotionListener>() {
            @Override
            public void accept(LocomotionListener listener) {
                listener.onLocomotionChanged(progress);
            }
        });
    }
}
