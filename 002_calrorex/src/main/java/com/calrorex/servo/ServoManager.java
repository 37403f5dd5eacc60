/*
 * Client-side access to the "servo" service, used for listing devices, querying servo state,
 * rotating and releasing servos, and listening for rotation events. Read-only queries go through
 * one shared adapter as blocking calls, and each of these logs a CallException and returns a
 * fallback value. Rotate and release calls first allocate a competition session covering the servo
 * ids involved, then make an asynchronous call through a new adapter bound to that session,
 * converting failures to ServoException. Listeners are grouped per servo id, with one event
 * subscription per id. Incoming events are handed to listeners on the main thread.
 */
package com.calrorex.servo;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.cache.CachedField;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.competition.SessionAllocator;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.FloatValue;
import com.calrorex.parcelable.StringListValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ServoManager implements ServoController {

    /**
     * Service name shared by every call adapter and by the session allocator.
     */
    public static final String SERVICE = "servo";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("ServoManager");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;

    private final SessionAllocator mSessionAllocator;

    /**
     * Maps a servo id to the receiver subscribed for that id plus the listeners registered for it.
     * Every access synchronizes on this map. An entry exists only while its list is non-empty, and
     * unregister removes it and unsubscribes its receiver.
     */
    private final HashMap<String, Pair<ServoEventReceiver, List<RotationListener>>> mListeners =
            new HashMap<>();
    /**
     * Bound to the main looper, so every listener callback runs on the main thread no matter which
     * thread delivered the event.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The getter makes a blocking call for the device list. On a CallException it logs and returns
     * null, and getDeviceList turns that null into an empty list.
     */
    private CachedField<List<ServoDevice>> mDeviceList = new CachedField<>(
            new CachedField.FieldGetter<List<ServoDevice>>() {
                @Override
                public List<ServoDevice> get() {
                    try {
                        ServoDeviceList deviceList = mService.syncCall(
                                "/servo/device/list", ServoDeviceList.class);

                        return deviceList.getDeviceList();
                    } catch (CallException e) {
                        LOGGER.e(e, "Framework error when getting the servo device list.");

                        return null;
                    }
                }
            });

    /**
     * Private; ServiceFetcher makes the one instance per RobotContext through reflection.
     */
    private ServoManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        // Adapter without a session, used only for the blocking queries. Rotate and release build
        // their own session-bound adapters.
        mService = new ParcelableCallAdapter(mRobotContext, SERVICE);
        // Sessions it allocates are named with the "servo-" prefix.
        mSessionAllocator = new SessionAllocator(SERVICE, "servo-");

        // The final field declared at the end of the class gets its one assignment here.
        mAngleCalibrator = new AngleCalibratorProxy(mRobotContext);
    }

    @Override
    public ServoDevice getDevice(String servoId) throws ServoNotFoundException {
        // Linear scan with exact, case-sensitive id equality that returns the first match. If
        // fetching the list fails, the list is empty, so every id ends in ServoNotFoundException.
        for (ServoDevice servoDevice : getDeviceList()) {
            if (servoDevice.getId().equals(servoId)) {
                return servoDevice;
            }
        }

        throw new ServoNotFoundException();
    }

    @Override
    public List<ServoDevice> getDeviceList() {
        List<ServoDevice> deviceList = mDeviceList.get();

        return deviceList == null ? Collections.<ServoDevice>emptyList() : deviceList;
    }

    @Override
    public ProgressivePromise<Void, ServoException, RotationProgress> rotate(
            RotationOption option) {
        // A single rotation is a series of one, so it gets the same session and conversion
        // handling.
        return rotateSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, ServoException, RotationProgress> rotateSerially(
            List<RotationOption> optionSeries) {
        if (optionSeries == null || optionSeries.isEmpty()) {
            throw new IllegalArgumentException(
                    "Illegal optionSeries argument which is null or an empty list.");
        }
        // Ids are de-duplicated so the session lists each servo once, e.g. options for "a", "b",
        // "a" allocate a session over {a, b}.
        HashSet<String> servoIds = new HashSet<>();
        for (RotationOption option : optionSeries) {
            servoIds.add(option.getServoId());
        }

        final CompetitionSession session = mSessionAllocator.allocate(servoIds);

        // The adapter carries the session with the call, reports progress as RotationProgress, and
        // maps each CallException to a ServoException built from the translated code, the sub-code
        // and the message.
        return new ParcelableCallAdapter(mRobotContext, SERVICE, session).
                callStickily("/servo/rotate", new RotationOptionList(optionSeries),
                        RotationProgress.class,
                        new CallAdapter.FConverter<ServoException>() {
                            @Override
                            public ServoException convertFail(CallException e) {
                                return new ServoException(CallExceptionTranslator.translate(e),
                                        e.getSubCode(), e.getMessage());
                            }
                        });
    }

    public ProgressivePromise<Void, ServoException, RotationProgress> rotateSerially(
            RotationOption... optionSeries) {
        // Calling with no arguments yields an empty list and therefore the
        // IllegalArgumentException above.
        return rotateSerially(Arrays.asList(optionSeries));
    }

    public ProgressivePromise<Void, ServoException, RotationProgress> rotateBy(String servoId,
                                                                               float angle) {
        // Relative rotation, since the angle is marked non-absolute. Speed and duration are left
        // to the option builder's own values.
        return rotate(new RotationOption.Builder(servoId).setAngleAbsolute(false)
                .setAngle(angle).build());
    }

    public ProgressivePromise<Void, ServoException, RotationProgress> rotateBy(String servoId,
                                                                               float angle,
                                                                               float speed) {
        return rotate(new RotationOption.Builder(servoId).setAngleAbsolute(false)
                .setAngle(angle).setSpeed(speed).build());
    }

    /**
     * The literal type picks the overload. rotateBy(id, 30f, 2f) sets a speed, while rotateBy(id,
     * 30f, 500L) or even an int 500 sets a duration, because long is the more specific widening
     * target for an int.
     */
    public ProgressivePromise<Void, ServoException, RotationProgress> rotateBy(String servoId,
                                                                               float angle,
                                                                               long duration) {
        return rotate(new RotationOption.Builder(servoId).setAngleAbsolute(false)
                .setAngle(angle).setDuration(duration).build());
    }

    public ProgressivePromise<Void, ServoException, RotationProgress> rotateTo(String servoId,
                                                                               float angle) {
        // Same as rotateBy except that the angle is an absolute target.
        return rotate(new RotationOption.Builder(servoId).setAngleAbsolute(true)
                .setAngle(angle).build());
    }

    public ProgressivePromise<Void, ServoException, RotationProgress> rotateTo(String servoId,
                                                                               float angle,
                                                                               float speed) {
        return rotate(new RotationOption.Builder(servoId).setAngleAbsolute(true)
                .setAngle(angle).setSpeed(speed).build());
    }

    public ProgressivePromise<Void, ServoException, RotationProgress> rotateTo(String servoId,
                                                                               float angle,
                                                                               long duration) {
        return rotate(new RotationOption.Builder(servoId).setAngleAbsolute(true)
                .setAngle(angle).setDuration(duration).build());
    }

    @Override
    public boolean isRotating(String servoId) {
        try {
            // Blocking query. A framework failure reads as "not rotating", so false cannot tell
            // the two apart.
            return mService.syncCall("/servo/rotating", new StringValue(servoId),
                    BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying servo whether rotating.");

            return false;
        }
    }

    @Override
    public float getAngle(String servoId) {
        try {
            return mService.syncCall("/servo/angle", new StringValue(servoId),
                    FloatValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting servo angle.");

            // A failed query reports 0.0, which looks the same as a real zero angle.
            return 0.0F;
        }
    }

    public void registerRotationListener(RotationListener rotationListener, String... servoIds) {
        // Passing no ids registers for every known device, as the collection overload does for an
        // empty collection.
        registerRotationListener(rotationListener, Arrays.asList(servoIds));
    }

    @Override
    public void registerRotationListener(
            final RotationListener rotationListener, Collection<String> servoIdList) {
        synchronized (mListeners) {
            // The set drops duplicate ids. If it ends up empty, the listener covers every device
            // known right now; devices added later are not included, and an empty device list
            // registers nothing.
            HashSet<String> servoIdSet = new HashSet<>(servoIdList);
            if (servoIdSet.isEmpty()) {
                for (ServoDevice servoDevice : getDeviceList()) {
                    servoIdSet.add(servoDevice.getId());
                }
            }

            registerListenerLocked(rotationListener, servoIdSet);
        }
    }

    /**
     * The caller must hold the mListeners lock. The first listener for an id creates its receiver
     * and subscribes it to that id's event action, and later listeners only join the list.
     * Registering the same listener twice for an id adds it twice, so it is called twice per
     * event.
     */
    private void registerListenerLocked(
            RotationListener rotationListener, Collection<String> servoIds) {
        for (String servoId : servoIds) {
            Pair<ServoEventReceiver, List<RotationListener>> pair = mListeners.get(servoId);
            if (pair == null) {
                pair = new Pair<ServoEventReceiver, List<RotationListener>>(
                        new ServoEventReceiver(), new LinkedList<RotationListener>());
                mListeners.put(servoId, pair);
                mRobotContext.subscribe(
                        pair.first, ServoEvent.class,
                        "event.action.servo.SERVO_EVENT-" + servoId);
            }

            pair.second.add(rotationListener);
        }
    }

    @Override
    public void unregisterRotationListener(RotationListener rotationListener) {
        synchronized (mListeners) {
            Iterator<Map.Entry<String, Pair<ServoEventReceiver, List<RotationListener>>>>
                    mapIterator = mListeners.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Map.Entry<String, Pair<ServoEventReceiver, List<RotationListener>>>
                        entry = mapIterator.next();
                Iterator<RotationListener> listIterator = entry.getValue().second.iterator();
                while (listIterator.hasNext()) {
                    RotationListener l = listIterator.next();
                    if (l == rotationListener) {
                        listIterator.remove();
                    }
                }
                if (entry.getValue().second.isEmpty()) {
                    mRobotContext.unsubscribe(entry.getValue().first);
                    // Removing through the iterator keeps the outer loop valid. Removing from the
                    // map directly would throw ConcurrentModificationException.
                    mapIterator.remove();
                }
            }
        }
    }

    @Override
    public Promise<Void, ServoException> release(String servoId) {
        return release(Collections.singletonList(servoId));
    }

    @Override
    public Promise<Void, ServoException> release(List<String> servoIds) {
        if (servoIds == null || servoIds.isEmpty()) {
            throw new IllegalArgumentException(
                    "Illegal servoIds argument which is null or an empty list.");
        }

        final CompetitionSession session = mSessionAllocator.allocate(servoIds);

        // Same session and failure conversion as rotateSerially, but it uses a plain call that
        // reports no progress. The id list is passed to the allocator and the service as given.
        return new ParcelableCallAdapter(mRobotContext, SERVICE, session).
                call("/servo/release", new StringListValue(servoIds),
                        new CallAdapter.FConverter<ServoException>() {
                            @Override
                            public ServoException convertFail(CallException e) {
                                return new ServoException(CallExceptionTranslator.translate(e),
                                        e.getSubCode(), e.getMessage());
                            }
                        });
    }

    public Promise<Void, ServoException> release(String... servoIds) {
        // No arguments gives an empty list, which is rejected with IllegalArgumentException.
        return release(Arrays.asList(servoIds));
    }

    @Override
    public boolean isReleased(String servoId) {
        try {
            // A failed query reports false, which looks the same as "not released".
            return mService.syncCall("/servo/released", new StringValue(servoId),
                    BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying servo whether released.");

            return false;
        }
    }

    /**
     * One instance exists per subscribed id. It finds listeners by the id inside the event, not by
     * which receiver was called.
     */
    private class ServoEventReceiver implements EventReceiver<ServoEvent> {

        @Override
        public void onReceive(RobotContext robotContext, String action, final ServoEvent servoEvent) {
            synchronized (mListeners) {
                final Pair<ServoEventReceiver, List<RotationListener>> pair =
                        mListeners.get(servoEvent.getServoId());
                // The entry may already have been removed by unregistering, in which case the
                // event is dropped.
                if (pair == null) {
                    return;
                }

                // The lock is held only while runnables are posted. Callbacks run later without
                // it, so a listener unregistered just after posting still gets that event.
                for (final RotationListener listener : pair.second) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Began and ended events pass the device list, while progress events
                            // pass the per-device progress map.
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
                                // Builder rejects other states, so only an event decoded from a
                                // Parcel with some other state value reaches here.
                                default:
                                    LOGGER.e("Handle Servo Event Error By UNKNOWN State");
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Created once in the constructor with the same robot context.
     */
    private final AngleCalibrator mAngleCalibrator;

    /**
     * Returns the same calibrator on every call.
     */
    public AngleCalibrator angleCalibrator() {
        return mAngleCalibrator;
    }
}
