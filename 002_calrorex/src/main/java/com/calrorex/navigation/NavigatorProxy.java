/*
 * Client-side Navigator that forwards every operation to the remote "navigation" service through
 * call adapters. Status queries and the current location use a plain adapter with synchronous
 * calls, while locateSelf and navigate go through a second adapter bound to a competition session
 * and return promises whose failures are converted from CallException into the navigator's own
 * exception types. Location listeners are kept locally; one event receiver is subscribed to the
 * navigation event while registrations are outstanding and fans each received Location out to
 * them.
 */
package com.calrorex.navigation;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.ListenerList;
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
import java.util.List;

public class NavigatorProxy implements Navigator {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("NavigatorProxy");

    private final RobotContext mRobotContext;
    /**
     * Used for the synchronous queries, with no competition session.
     */
    private final ParcelableCallAdapter mService;
    /**
     * Same service, but its calls carry a CompetitionSession listing the navigator, locomotor and
     * charging-station-connection items; only locateSelf and navigate use it.
     */
    private final ParcelableCallAdapter mServiceForSession;

    private final ListenerList<LocationListener> mListeners;
    /**
     * Register calls not yet matched by unregister; guarded by the mListeners lock and used to
     * subscribe on the first registration and unsubscribe on the last.
     */
    private int mListenerCount;
    private final LocationEventReceiver mReceiver;

    public NavigatorProxy(RobotContext robotContext) {
        mListeners = new ListenerList<>(new Handler(Looper.getMainLooper()));
        mReceiver = new LocationEventReceiver();

        mRobotContext = robotContext;

        mService = new ParcelableCallAdapter(robotContext, "navigation");

        List<CompetingItem> competingItems = new ArrayList<>();
        competingItems.add(new CompetingItem("navigation", "navigator"));
        competingItems.add(new CompetingItem("locomotion", "locomotor", true));
        competingItems.add(new CompetingItem("recharging", "charging-station-connection", true));
        mServiceForSession = new ParcelableCallAdapter(
                robotContext, "navigation", new CompetitionSession(competingItems));
    }

    @Override
    public Location getCurrentLocation() throws LocationException {
        try {
            return mService.syncCall("/navigation/location/current", Location.class);
        } catch (CallException e) {
            // The translated code, sub-code and message are carried into a LocationException
            // instead of letting the CallException escape.
            throw new LocationException(
                    CallExceptionTranslator.translate(e), e.getSubCode(), e.getMessage());
        }
    }

    @Override
    public ProgressivePromise<Location, LocatingException, LocatingProgress> locateSelf(
            LocatingOption option) {
        // A sticky call on the session adapter; failures are translated the same way as in
        // getCurrentLocation.
        return mServiceForSession.callStickily(
                "/navigation/locate/self",
                option,
                Location.class, LocatingProgress.class,
                new CallAdapter.FConverter<LocatingException>() {
                    @Override
                    public LocatingException convertFail(CallException fail) {
                        return new LocatingException(
                                CallExceptionTranslator.translate(fail),
                                fail.getSubCode(),
                                fail.getMessage()
                        );
                    }
                }
        );
    }

    @Override
    public boolean isLocatingSelf() {
        try {
            return mService.syncCall("/navigation/locating", BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying whether locating self.");

            // A framework failure is logged and reported as false, so callers cannot tell "not
            // locating" from a failed query.
            return false;
        }
    }

    @Override
    public boolean isSelfLocated() {
        try {
            return mService.syncCall("/navigation/located", BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying whether self located.");

            // As above, false also covers a failed query.
            return false;
        }
    }

    @Override
    public ProgressivePromise<Void, NavigationException, NavigationProgress> navigate(
            NavigationOption option) {
        // Navigation has no result type, so only the progress class is passed.
        return mServiceForSession.callStickily(
                "/navigation/navigate",
                option, NavigationProgress.class,
                new CallAdapter.FConverter<NavigationException>() {
                    @Override
                    public NavigationException convertFail(CallException fail) {
                        return new NavigationException(
                                CallExceptionTranslator.translate(fail),
                                fail.getSubCode(),
                                fail.getMessage()
                        );
                    }
                }
        );
    }

    @Override
    public boolean isNavigating() {
        try {
            return mService.syncCall("/navigation/navigating", BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying whether navigating.");

            // As above, false also covers a failed query.
            return false;
        }
    }

    @Override
    public void registerListener(LocationListener listener) {
        synchronized (mListeners) {
            mListeners.register(listener);

            // Post-increment: the first call sees 0, falls through and subscribes; registering A
            // then B takes the count 0→1 (subscribe) then 1→2 (return). The count rises on every
            // call, not once per distinct listener.
            if (mListenerCount++ > 0) {
                return;
            }

            mRobotContext.subscribe(
                    mReceiver,
                    Location.class,
                    "event.action.navigation.NAVIGATION"
            );
        }
    }

    @Override
    public void unregisterListener(LocationListener listener) {
        synchronized (mListeners) {
            mListeners.unregister(listener);

            // Pre-decrement: with two registrations, the first unregister takes 2→1 and returns,
            // the second takes 1→0 and unsubscribes the shared receiver.
            if (--mListenerCount > 0) {
                return;
            }

            mRobotContext.unsubscribe(mReceiver);
        }
    }

    /**
     * One receiver serves all listeners, so it is subscribed once however many listeners are
     * registered.
     */
    private class LocationEventReceiver implements EventReceiver<Location> {

        @Override
        public void onReceive(RobotContext context, String action, final Location param) {
            // Takes the same lock as register and unregister so the listener set and the
            // subscription state do not change while a Location is being dispatched.
            synchronized (mListeners) {
                mListeners.forEach(new Consumer<LocationListener>() {
                    @Override
                    public void accept(LocationListener listener) {
                        listener.onLocationChanged(param);
                    }
                });
            }
        }
    }
}
