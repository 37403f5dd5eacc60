/*
 * Turns each light operation into a task run by one shared InterruptibleTaskHelper. Each light id
 * is mapped to a receiver key, every call gets a fresh session, and the helper is given the
 * receivers, a task name, the task and a factory for the LightException used when the task is
 * interrupted. Turning on, changing color and turning off call a subclass hook synchronously
 * inside onStart. They settle the promise by session id right away: resolved on return, rejected
 * on LightException. Displaying effects is asynchronous. The session id is passed to the subclass
 * as a display key, and the subclass later reports progress and settles the promise through the
 * protected methods.
 */
package com.calrorex.light;

import com.calrorex.async.InterruptibleAsyncTask;
import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractLightController implements LightController {

    /**
     * Prefixed to every light id to form a receiver key; for example, id "3" becomes "light-3".
     */
    private static final String TASK_RECEIVER_LIGHT_PREFIX = "light-";

    private static final String TASK_NAME_TURN_ON = "turnOn";
    private static final String TASK_NAME_TURN_OFF = "turnOff";
    private static final String TASK_NAME_CHANGE_COLOR = "changeColor";
    private static final String TASK_NAME_DISPLAY_EFFECT = "displayEffect";

    /**
     * Shared by all operations of this controller, so start, resolve, reject and report always go
     * through the same instance and are matched by session id.
     */
    private final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    @Override
    public Promise<Void, LightException> turnOn(String lightId, int argb) {
        // The single-light form is a one-entry map, so both forms share one code path.
        return turnOn(Collections.singletonMap(lightId, argb));
    }

    @Override
    public Promise<Void, LightException> turnOn(final Map<String, Integer> lightColorMap) {
        LinkedList<String> taskReceivers = new LinkedList<>();
        // Receivers come from the map keys, so each light appears once; the colors only reach
        // doTurnOn.
        for (String lightId : lightColorMap.keySet()) {
            taskReceivers.add(TASK_RECEIVER_LIGHT_PREFIX + lightId);
        }

        // A new session for every call; its id is what resolve and reject use to settle this
        // particular promise.
        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_TURN_ON,
                session,
                new InterruptibleAsyncTask<Void, LightException>() {
                    @Override
                    protected void onStart() {
                        try {
                            // Runs synchronously within onStart; only a LightException is turned
                            // into a rejection.
                            doTurnOn(lightColorMap);
                            mInterruptibleTaskHelper.resolve(session.getId(), null);
                        } catch (LightException e) {
                            mInterruptibleTaskHelper.reject(session.getId(), e);
                        }
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<LightException>() {
                    @Override
                    public LightException createInterruptedException(String interruptionOperation,
                                                                     Set<String> interrupters) {
                        // Used when the helper interrupts this task; the message carries the
                        // interrupting operation and its set of interrupters, and the code is
                        // CODE_INTERRUPTED.
                        return new LightException(
                                LightException.CODE_INTERRUPTED,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    /**
     * Performs the actual switch; returning normally resolves the promise and throwing
     * LightException rejects it.
     */
    protected abstract void doTurnOn(Map<String, Integer> lightColorMapping) throws LightException;

    @Override
    public Promise<Void, LightException> changeColor(String lightId, int argb) {
        // One light is wrapped into a singleton map and handled by the multi-light path.
        return changeColors(Collections.singletonMap(lightId, argb));
    }

    @Override
    public Promise<Void, LightException> changeColors(final Map<String, Integer> lightColorMapping) {
        LinkedList<String> taskReceivers = new LinkedList<>();
        for (String lightId : lightColorMapping.keySet()) {
            taskReceivers.add(TASK_RECEIVER_LIGHT_PREFIX + lightId);
        }

        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_CHANGE_COLOR,
                session,
                new InterruptibleAsyncTask<Void, LightException>() {
                    @Override
                    protected void onStart() {
                        try {
                            // As with turning on, the promise is settled before onStart returns.
                            doChangeColors(lightColorMapping);
                            mInterruptibleTaskHelper.resolve(session.getId(), null);
                        } catch (LightException e) {
                            mInterruptibleTaskHelper.reject(session.getId(), e);
                        }
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<LightException>() {
                    @Override
                    public LightException createInterruptedException(String interruptionOperation,
                                                                     Set<String> interrupters) {
                        return new LightException(
                                LightException.CODE_INTERRUPTED,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    protected abstract void doChangeColors(Map<String, Integer> lightColorMapping) throws LightException;

    @Override
    public ProgressivePromise<Void, LightException, DisplayProgress> displayEffect(DisplayOption displayOption) {
        // A single option is a one-element list run through the serial path.
        return displayEffectSerially(Collections.singletonList(displayOption));
    }

    @Override
    public ProgressivePromise<Void, LightException, DisplayProgress> displayEffectSerially(
            final List<DisplayOption> displayOptions) {
        LinkedList<String> taskReceivers = new LinkedList<>();
        for (DisplayOption displayOption : displayOptions) {
            // One receiver per option; if two options name the same light, that light's key
            // appears twice in the list.
            taskReceivers.add(TASK_RECEIVER_LIGHT_PREFIX + displayOption.getLightId());
        }

        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_DISPLAY_EFFECT,
                session,
                new InterruptibleProgressiveAsyncTask<Void, LightException, DisplayProgress>() {
                    @Override
                    protected void onStart() {
                        // Nothing is settled here: the session id becomes the display key, and the
                        // subclass must later finish it with resolveDisplaying or
                        // rejectDisplaying.
                        startDisplaying(session.getId(), displayOptions);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interruption and cancellation are handled alike, by asking the subclass
                        // to stop the display under this key.
                        stopDisplaying(session.getId());
                    }

                    @Override
                    protected void onCancel() {
                        stopDisplaying(session.getId());
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<LightException>() {
                    @Override
                    public LightException createInterruptedException(String interruptionOperation,
                                                                     Set<String> interrupters) {
                        return new LightException(
                                LightException.CODE_INTERRUPTED,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    /**
     * Should return without settling; progress, success and failure are reported afterwards
     * through the three methods below with the same key.
     */
    protected abstract void startDisplaying(String displayKey, List<DisplayOption> displayOptions);

    protected abstract void stopDisplaying(String displayKey);

    protected void reportDisplayingProgress(String displayKey, DisplayProgress progress) {
        // The key is the session id of the display task, so progress reaches that task's promise.
        mInterruptibleTaskHelper.report(displayKey, progress);
    }

    protected void resolveDisplaying(String displayKey) {
        // Display tasks produce no value, so the promise resolves with null.
        mInterruptibleTaskHelper.resolve(displayKey, null);
    }

    protected void rejectDisplaying(String displayKey, LightException error) {
        mInterruptibleTaskHelper.reject(displayKey, error);
    }

    @Override
    public Promise<Void, LightException> turnOff(String lightId) {
        // One id is wrapped into a one-element list.
        return turnOff(Collections.singletonList(lightId));
    }

    @Override
    public Promise<Void, LightException> turnOff(final List<String> lightIds) {
        LinkedList<String> taskReceivers = new LinkedList<>();
        // Unlike the map-based operations, a list may hold the same id twice, and each occurrence
        // adds a receiver.
        for (String lightId : lightIds) {
            taskReceivers.add(TASK_RECEIVER_LIGHT_PREFIX + lightId);
        }

        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_TURN_OFF,
                session,
                new InterruptibleAsyncTask<Void, LightException>() {
                    @Override
                    protected void onStart() {
                        try {
                            doTurnOff(lightIds);
                            mInterruptibleTaskHelper.resolve(session.getId(), null);
                        } catch (LightException e) {
                            mInterruptibleTaskHelper.reject(session.getId(), e);
                        }
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<LightException>() {
                    @Override
                    public LightException createInterruptedException(String interruptionOperation,
                                                                     Set<String> interrupters) {
                        return new LightException(
                                LightException.CODE_INTERRUPTED,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    /**
     * Called synchronously from onStart; the same resolve-or-reject contract as doTurnOn applies.
     */
    protected abstract void doTurnOff(List<String> lightIds) throws LightException;

}
