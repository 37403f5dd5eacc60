/*
 * Client-side locomotion controller that forwards every operation to the "locomotion" system
 * service through call adapters. Device and moving-state queries use a plain adapter with
 * synchronous calls. Movement commands go through a lazily built session adapter that declares
 * navigation and recharging competing items. Every move and turn helper builds one
 * LocomotionOption and funnels into locomoteSerially. Listeners receive progress through a single
 * event subscription that exists only while at least one listener is registered, counted under the
 * listener list's lock.
 */
package com.calrorex.locomotion;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.ListenerList;
import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocomotionManager implements LocomotionController {

    public static final String SERVICE = "locomotion";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("LocomotionManager");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;
    private final ListenerList<LocomotionListener> mListeners = new ListenerList<>(
            new Handler(Looper.getMainLooper()));
    private final EventReceiver<LocomotionProgress> mEventReceiver = new LocomotionEventReceiver();

    /**
     * volatile is needed by the double-checked creation in serviceForSession, so a fully built
     * adapter is seen by threads that skip the lock.
     */
    private volatile ParcelableCallAdapter mServiceForSession;
    /**
     * Counts registered listeners. It is read and changed only while holding mListeners.
     */
    private int mListenerCount;

    private LocomotionManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        mService = new ParcelableCallAdapter(mRobotContext, SERVICE);
    }

    /**
     * The first check avoids locking once the adapter exists. The second check, inside the lock,
     * stops two racing threads from each building a session.
     */
    private ParcelableCallAdapter serviceForSession() {
        if (mServiceForSession != null) {
            return mServiceForSession;
        }

        synchronized (this) {
            if (mServiceForSession != null) {
                return mServiceForSession;
            }

            // Movement calls use a session that declares the navigator and the charging station
            // connection as competing items. Queries on mService do not use it.
            List<CompetingItem> competingItems = new ArrayList<>();
            competingItems.add(new CompetingItem("navigation", "navigator", true));
            competingItems.add(new CompetingItem("recharging", "charging-station-connection", true));
            mServiceForSession = new ParcelableCallAdapter(mRobotContext, SERVICE,
                    new CompetitionSession(competingItems));

            return mServiceForSession;
        }
    }

    @Override
    public LocomotionDevice getDevice() throws LocomotionDeviceNotFoundException {
        try {
            LocomotionDevice device = mService.syncCall("/locomotor/device",
                    LocomotionDevice.class);
            // An empty device is treated the same as no device and becomes
            // LocomotionDeviceNotFoundException.
            if (device.isEmpty()) {
                throw new LocomotionDeviceNotFoundException();
            }

            return device;
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting the locomotion device.");
            // A framework CallException is logged and rethrown as the same not-found exception, so
            // callers handle one exception type.
            throw new LocomotionDeviceNotFoundException(
                    "Framework error when getting the locomotion device.");
        }
    }

    @Override
    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> locomote(
            LocomotionOption option) {
        return locomoteSerially(Collections.singletonList(option));
    }

    /**
     * Zero varargs give an empty list, which locomoteSerially rejects with
     * IllegalArgumentException.
     */
    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> locomoteSerially(
            LocomotionOption... optionSeries) {
        return locomoteSerially(Arrays.asList(optionSeries));
    }

    @Override
    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> locomoteSerially(
            List<LocomotionOption> optionSeries) {
        // This check throws synchronously instead of returning a rejected promise.
        if (optionSeries == null || optionSeries.isEmpty()) {
            throw new IllegalArgumentException(
                    "Illegal optionSeries argument which is null or an empty list.");
        }

        return serviceForSession().callStickily(
                "/locomotor/locomote",
                new LocomotionOptionList(optionSeries),
                LocomotionProgress.class,
                new CallAdapter.FConverter<LocomotionException>() {
                    @Override
                    public LocomotionException convertFail(CallException e) {
                        // The call error's code is translated, and its sub code and message are
                        // kept in the LocomotionException.
                        return new LocomotionException(
                                CallExceptionTranslator.translate(e),
                                e.getSubCode(),
                                e.getMessage());
                    }
                });
    }

    /**
     * Each helper sets only the named fields. All other option fields keep the builder's defaults.
     */
    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> moveStraightBy(
            float angle,
            float distance) {
        return locomote(new LocomotionOption.Builder().
                setMovingAngle(angle).
                setMovingDistance(distance).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> moveStraightBy(
            float angle,
            float distance,
            float speed) {
        return locomote(new LocomotionOption.Builder().
                setMovingAngle(angle).
                setMovingDistance(distance).
                setMovingSpeed(speed).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> moveStraightBy(
            float angle,
            float distance,
            long duration) {
        return locomote(new LocomotionOption.Builder().
                setMovingAngle(angle).
                setMovingDistance(distance).
                setDuration(duration).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> moveStraight(
            float angle,
            float speed) {
        return locomote(new LocomotionOption.Builder().
                setMovingAngle(angle).
                setMovingSpeed(speed).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> moveStraight(
            float angle) {
        return locomote(new LocomotionOption.Builder().
                setMovingAngle(angle).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> turnBy(float angle) {
        return locomote(new LocomotionOption.Builder().
                setTurningAngle(angle).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> turnBy(
            float angle,
            float speed) {
        return locomote(new LocomotionOption.Builder().
                setTurningAngle(angle).
                setTurningSpeed(speed).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> turnBy(
            float angle,
            long duration) {
        return locomote(new LocomotionOption.Builder().
                setTurningAngle(angle).
                setDuration(duration).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> turn(float speed) {
        return locomote(new LocomotionOption.Builder().
                setTurningSpeed(speed).
                build());
    }

    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> turn(
            boolean clockwise) {
        try {
            return locomote(new LocomotionOption.Builder().
                    setTurningSpeed(getDevice().getDefaultTurningSpeed() * (clockwise ? 1 : -1)).
                    build());
        } catch (LocomotionDeviceNotFoundException e) {
            // A missing device does not throw here. It is returned as a promise already rejected
            // with CODE_PART_NOT_FOUND.
            ProgressiveDeferredObject<Void, LocomotionException, LocomotionProgress> deferred =
                    new ProgressiveDeferredObject<>();

            deferred.reject(new LocomotionException(
                    LocomotionException.CODE_PART_NOT_FOUND,
                    "Locomotion device NOT found."));

            return deferred.promise();
        }
    }

    @Override
    public boolean isLocomoting() {
        try {
            // A framework error is logged and reported as not moving.
            return mService.syncCall("/locomotor/locomoting", BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying locomoting.");
            return false;
        }
    }

    @Override
    public void registerListener(LocomotionListener l) {
        synchronized (mListeners) {
            mListeners.register(l);

            // Subscribe to the service event only for the first listener
            if (mListenerCount++ > 0) {
                return;
            }

            mRobotContext.subscribe(
                    mEventReceiver,
                    LocomotionProgress.class,
                    "event.action.locomotion.LOCOMOTION");
        }
    }

    @Override
    public void unregisterListener(LocomotionListener l) {
        synchronized (mListeners) {
            // A listener that is not registered leaves the count as it is.
            if (!mListeners.unregister(l)) {
                return;
            }

            // Pre-decrement means the last removal reaches 0 and unsubscribes the single receiver.
            if (--mListenerCount > 0) {
                return;
            }

            mRobotContext.unsubscribe(mEventReceiver);
        }
    }

    /**
     * Subscribed to the "event.action.locomotion.LOCOMOTION" action while at least one listener is
     * registered. It forwards each progress event to every listener.
     */
    private class LocomotionEventReceiver implements EventReceiver<LocomotionProgress> {

        @Override
        public void onReceive(
                RobotContext robotContext,
                String action,
                final LocomotionProgress locomotionProgress) {
            // Holding the same lock as register and unregister keeps the listener list unchanged
            // while this dispatch loop runs.
            synchronized (mListeners) {
                mListeners.forEach(new Consumer<LocomotionListener>() {
                    @Override
                    public void accept(LocomotionListener listener) {
                        listener.onLocomotionChanged(locomotionProgress);
                    }
                });
            }
        }
    }
}
