/*
 * Base for servo controllers that runs rotation and release as interruptible tasks on a
 * per-controller InterruptibleTaskHelper. Each task targets receivers named "servo-" + servo id,
 * under the task name "rotate" or "release". For rotation, a subclass starts and stops the work,
 * then drives the task by passing the session id to reportRotatingProgress, resolveRotating or
 * rejectRotating. Release finishes synchronously inside the task's start. Rotation listeners are
 * kept per servo id under a lock, and the notify methods post their callbacks to the main thread.
 */
package com.calrorex.servo;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.calrorex.async.InterruptibleAsyncTask;
import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractServoController implements ServoController {

    /**
     * Builds receiver names; "servo-" + "head" gives "servo-head". isRotating and
     * AbstractAngleCalibrator use the same format, so a servo's tasks meet under one receiver.
     */
    static final String TASK_RECEIVER_SERVO_PREFIX = "servo-";

    private static final String TASK_NAME_ROTATE = "rotate";
    private static final String TASK_NAME_RELEASE = "release";

    /**
     * Package-private so AbstractAngleCalibrator can put its calibration tasks in this same
     * helper.
     */
    final InterruptibleTaskHelper mInterruptibleTaskHelper = new InterruptibleTaskHelper();

    /**
     * Servo id to registered listeners; reads and writes all happen while synchronized on this
     * map. One listener can sit in several lists, and twice in one list if it is registered twice
     * for the same id.
     */
    private final HashMap<String, List<RotationListener>> mListeners = new HashMap<>();

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * calls a notify method.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public ProgressivePromise<Void, ServoException, RotationProgress> rotate(RotationOption option) {
        // A single rotation is a one-element series, so both entry points share one task path.
        return rotateSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, ServoException, RotationProgress> rotateSerially(final List<RotationOption> optionSeries) {
        // One receiver per option, in series order; duplicate servo ids give duplicate entries, so
        // [A, B, A] gives servo-A, servo-B, servo-A.
        LinkedList<String> taskReceivers = new LinkedList<>();
        for (RotationOption option : optionSeries) {
            taskReceivers.add(TASK_RECEIVER_SERVO_PREFIX + option.getServoId());
        }

        // Created before start so the anonymous task can read its id, which becomes the taskId
        // passed to startRotating.
        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_ROTATE,
                session,
                new InterruptibleProgressiveAsyncTask<Void, ServoException, RotationProgress>() {
                    @Override
                    protected void onStart() {
                        // The whole series goes to the subclass at once; the task stays open until
                        // resolveRotating or rejectRotating is called with this session id.
                        AbstractServoController.this.startRotating(session.getId(), optionSeries);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interruption and cancellation both stop the hardware through
                        // stopRotating with the same id.
                        AbstractServoController.this.stopRotating(session.getId());
                    }

                    @Override
                    protected void onCancel() {
                        AbstractServoController.this.stopRotating(session.getId());
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<ServoException>() {
                    @Override
                    public ServoException createInterruptedException(String interruptionOperation, Set<String> interrupters) {
                        return new ServoException(
                                ServoException.CODE_INTERRUPTED,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    /**
     * Must begin the series and later settle it through resolveRotating or rejectRotating using
     * this taskId, optionally reporting progress in between.
     */
    protected abstract void startRotating(String taskId, List<RotationOption> optionSeries);

    protected abstract void stopRotating(String taskId);

    protected void reportRotatingProgress(String taskId, RotationProgress progress) {
        // Progress is routed by task id, so an id that is not a running task's session id reaches
        // no promise.
        mInterruptibleTaskHelper.report(taskId, progress);
    }

    protected void resolveRotating(String taskId) {
        // The result type is Void, so the task resolves with null.
        mInterruptibleTaskHelper.resolve(taskId, null);
    }

    protected void rejectRotating(String taskId, ServoException e) {
        mInterruptibleTaskHelper.reject(taskId, e);
    }

    @Override
    public boolean isRotating(String servoId) {
        // Only a running "rotate" task counts. A release or calibrate task on the same servo has a
        // different task name and yields false.
        return mInterruptibleTaskHelper.isRunning(
                TASK_RECEIVER_SERVO_PREFIX + servoId, TASK_NAME_ROTATE);
    }

    @Override
    public Promise<Void, ServoException> release(String servoId) {
        // The single-servo form is a one-element list.
        return release(Collections.singletonList(servoId));
    }

    @Override
    public Promise<Void, ServoException> release(final List<String> servoIds) {
        LinkedList<String> taskReceivers = new LinkedList<>();
        for (String servoId : servoIds) {
            taskReceivers.add(TASK_RECEIVER_SERVO_PREFIX + servoId);
        }

        // Nothing reads this session's id, because the release work completes inside onStart.
        InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_RELEASE,
                session,
                new InterruptibleAsyncTask<Void, ServoException>() {
                    @Override
                    protected void onStart() {
                        // doRelease runs synchronously in onStart and the task settles before
                        // onStart returns. Unlike rotation, no onInterrupt or onCancel is
                        // overridden.
                        try {
                            AbstractServoController.this.doRelease(servoIds);
                            resolve(null);
                        } catch (ServoException e) {
                            // Only ServoException turns into a rejection here; any other exception
                            // is not caught at this level.
                            reject(e);
                        }
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<ServoException>() {
                    @Override
                    public ServoException createInterruptedException(String interruptionOperation, Set<String> interrupters) {
                        return new ServoException(
                                ServoException.CODE_INTERRUPTED,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    /**
     * Must release the listed servos before returning and throw ServoException on failure, because
     * the release task settles from its outcome.
     */
    protected abstract void doRelease(List<String> servoIds) throws ServoException;

    protected void notifyRotationBegan(@NonNull final List<ServoDevice> servoDevices) {
        // The lock keeps register and unregister from changing the lists while they are read; the
        // callbacks themselves run later, outside it.
        synchronized (mListeners) {
            notifyRotationLocked(
                    servoDevices.iterator(),
                    new ServoEvent.Builder(
                            ServoEvent.STATE_ROTATING_BEGAN
                    ).setServoDeviceList(servoDevices).build()
            );
        }
    }

    /**
     * Listeners are found through the devices that are keys of the progress map, and each receives
     * the whole map.
     */
    protected void notifyRotating(@NonNull final Map<ServoDevice, RotationProgress> progressMap) {
        synchronized (mListeners) {
            notifyRotationLocked(
                    progressMap.keySet().iterator(),
                    new ServoEvent.Builder(
                            ServoEvent.STATE_ROTATING_PROGRESS
                    ).setRotationProgressMap(progressMap).build()
            );
        }
    }

    protected void notifyRotationEnded(@NonNull final List<ServoDevice> servoDevices) {
        synchronized (mListeners) {
            notifyRotationLocked(
                    servoDevices.iterator(),
                    new ServoEvent.Builder(
                            ServoEvent.STATE_ROTATING_ENDED
                    ).setServoDeviceList(servoDevices).build()
            );
        }
    }

    /**
     * Callers must hold mListeners. The listener lists are read under the lock, but callbacks run
     * later on the main thread, after the lock is released. A listener registered for two devices
     * in the same event gets that event once.
     */
    private void notifyRotationLocked(Iterator<ServoDevice> iterator, final ServoEvent servoEvent) {
        // Duplicates are detected through the listener's equals and hashCode, while
        // unregisterRotationListener matches by identity.
        Set<RotationListener> notified = new HashSet<>();
        while (iterator.hasNext()) {
            ServoDevice servoDevice = iterator.next();

            // Devices with no registered listener are skipped.
            List<RotationListener> listenerList = mListeners.get(servoDevice.getId());
            if (listenerList == null) {
                continue;
            }

            for (final RotationListener listener : listenerList) {
                if (!notified.add(listener)) {
                    continue;
                }
                // Every posted runnable shares the one event built by the caller.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any state other than these three posts a runnable that calls nothing.
                        switch (servoEvent.getState()) {
                            case ServoEvent.STATE_ROTATING_BEGAN:
                                listener.onRotationBegan(servoEvent.getServoDeviceList());
                                break;

                            case ServoEvent.STATE_ROTATING_PROGRESS:
                                listener.onRotating(servoEvent.getRotationProgressMap());
                                break;

                            case ServoEvent.STATE_ROTATING_ENDED:
                                listener.onRotationEnded(servoEvent.getServoDeviceList());
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void registerRotationListener(RotationListener rotationListener, Collection<String> servoIdList) {
        synchronized (mListeners) {
            // Lists are created on first use per servo id. Registering the same listener twice for
            // one id adds it twice, though notifyRotationLocked still calls it once per event.
            for (String servoId : servoIdList) {
                List<RotationListener> list = mListeners.get(servoId);
                if (list == null) {
                    list = new LinkedList<>();
                    mListeners.put(servoId, list);
                }

                list.add(rotationListener);
            }
        }
    }

    @Override
    public void unregisterRotationListener(RotationListener rotationListener) {
        synchronized (mListeners) {
            // Scans every servo id, because listeners are not indexed by listener. Every copy of
            // the listener, matched by identity, is removed from each list.
            Iterator<Map.Entry<String, List<RotationListener>>> mapIterator = mListeners.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<String, List<RotationListener>> entry = mapIterator.next();

                Iterator<RotationListener> listIterator = entry.getValue().iterator();
                while (listIterator.hasNext()) {
                    RotationListener listened = listIterator.next();
                    if (listened == rotationListener) {
                        listIterator.remove();
                    }
                }

                // Empty lists are dropped, so the map only holds ids that still have listeners.
                if (entry.getValue().isEmpty()) {
                    mapIterator.remove();
                }
            }
        }
    }

}
