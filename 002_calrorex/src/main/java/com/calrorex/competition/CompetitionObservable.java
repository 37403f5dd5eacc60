/*
 * Tracks local listeners for competing item groups and keeps the master in step with them. The
 * first listener for a group stores the group and registers it with the master. Removing a
 * listener takes it out of every group and unregisters each group that is left with no listeners.
 * When the master reports a group acquired or released, the group id is read from the request and
 * the caller's callback is answered on its event loop. A snapshot of that group's listeners is
 * then notified on the main handler. mListenerLock guards both maps, which always hold the same
 * keys.
 */
package com.calrorex.competition;

import android.os.Bundle;
import android.os.Handler;

import com.calrorex.call.CallMasterCallable;
import com.calrorex.concurrent.EventLoop;
import com.calrorex.master.log.MasterLoggerFactory;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Response;
import com.calrorex.ulog.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CompetitionObservable {

    private static final Logger LOGGER = MasterLoggerFactory.getLogger("CompetitionObservable");

    private final CallMasterCallable mCallMasterCallable;
    private final Handler mMainHandler;

    /**
     * Group id to its listeners; an entry exists only while its list is non-empty.
     */
    private final HashMap<String, List<CompetitionListener>> mListeners = new HashMap<>();
    /**
     * Group id to the group object passed at first registration, handed to listeners on
     * notification.
     */
    private final HashMap<String, CompetingItemGroup> mCompetingItemGroups = new HashMap<>();
    private final Object mListenerLock = new Object();

    public CompetitionObservable(CallMasterCallable callMasterCallable, Handler mainHandler) {
        mCallMasterCallable = callMasterCallable;
        mMainHandler = mainHandler;
    }

    void registerCompetitionListener(
            CompetitionListener competitionListener,
            CompetingItemGroup competingItemGroup
    ) {
        synchronized (mListenerLock) {
            // Groups are matched by id, so a later call with a different group object under the
            // same id keeps the first stored group.
            List<CompetitionListener> competitionListeners = mListeners.get(competingItemGroup.getId());

            // The group is already registered with the master, so only the local list changes. A
            // duplicate listener is logged and not added twice.
            if (null != competitionListeners) {
                if (competitionListeners.contains(competitionListener)) {
                    LOGGER.e("the competitionIdleListener has already registered!!!");
                } else {
                    competitionListeners.add(competitionListener);
                }

                return;
            }

            competitionListeners = new LinkedList<>();
            competitionListeners.add(competitionListener);
            mListeners.put(competingItemGroup.getId(), competitionListeners);
            mCompetingItemGroups.put(competingItemGroup.getId(), competingItemGroup);

            // Only the first listener of a group reaches the master; a failed call is logged and
            // the local entries stay in place.
            registerListenerToMaster(competingItemGroup);
        }
    }

    /**
     * Removes the listener from every group it is in, not from a single group. Each group whose
     * list becomes empty is dropped from both maps and unregistered with the master by id.
     */
    void unregisterCompetitionListener(CompetitionListener competitionListener) {
        synchronized (mListenerLock) {
            Iterator<Map.Entry<String, List<CompetitionListener>>> mapIt = mListeners.entrySet().iterator();
            Map.Entry<String, List<CompetitionListener>> entry;
            List<CompetitionListener> competitionListeners;

            while (mapIt.hasNext()) {
                entry = mapIt.next();
                competitionListeners = entry.getValue();
                competitionListeners.remove(competitionListener);

                if (competitionListeners.isEmpty()) {
                    // Removal goes through the iterator so the map can shrink during the loop
                    // without a concurrent modification failure.
                    mapIt.remove();
                    mCompetingItemGroups.remove(entry.getKey());

                    unregisterListenerToMaster(entry.getKey());
                }
            }
        }
    }

    /**
     * Asks the master whether the group is released; a failed call is logged and reported as
     * false.
     */
    boolean isCompetingItemGroupReleased(CompetingItemGroup competingItemGroup) {
        try {
            Response response = mCallMasterCallable.call(
                    "/master/check/competing-item-group/released",
                    ParcelableParam.create(competingItemGroup));
            return checkCompetingItemGroupReleased(response);
        } catch (CallException e) {
            LOGGER.e(e, "call isCompetingItemGroupReleased failed.");
        }

        return false;
    }

    private boolean checkCompetingItemGroupReleased(Response response) throws CallException {
        try {
            Bundle bundle = ParcelableParam.from(response.getParam(), Bundle.class).getParcelable();
            // The bundle is given this class's loader so its contents can be unparceled in this
            // process.
            bundle.setClassLoader(getClass().getClassLoader());

            // A missing key reads as false through Bundle.getBoolean.
            return bundle.getBoolean("is.competing-item-group.released.id");
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            // 不应该到这个地方
            throw new CallException(
                    CallException.CODE_INTERNAL_ERROR,
                    "Master internal error. return unexpected format param.",
                    e);
        }
    }

    private void registerListenerToMaster(CompetingItemGroup competingItemGroup) {
        try {
            mCallMasterCallable.call(
                    "/master/register/competition/listener",
                    ParcelableParam.create(competingItemGroup));
        } catch (CallException e) {
            LOGGER.e(e, "registerListenerToMaster failed.");
        }
    }

    private void unregisterListenerToMaster(String itemGroupKey) {
        try {
            // Unregistering sends only the group id, while registration sends the whole group.
            Bundle bundle = new Bundle();
            bundle.putString("competing-item-group.id", itemGroupKey);

            mCallMasterCallable.call(
                    "/master/unregister/competition/listener",
                    ParcelableParam.create(bundle));
        } catch (CallException e) {
            LOGGER.e(e, "unregisterListenerToMaster failed.");
        }
    }

    /**
     * Handles the master's acquired notice. The callback is answered before listeners are told,
     * and listeners run later on the main handler, so the reply never waits on listener code. A
     * missing id or an unreadable param fails the callback with an illegal-argument error and
     * notifies no one.
     */
    public void notifyCompetingItemGroupAcquired(
            EventLoop eventLoop,
            ParcelRequest request,
            CompetitionCallback callback) {
        try {
            Bundle bundle = ParcelableParam.from(request.getParam(), Bundle.class).getParcelable();
            String itemGroupKey = bundle.getString("competing-item-group.id");

            if (null == itemGroupKey) {
                callbackFailure(
                        eventLoop,
                        callback,
                        new CallException(
                                CallException.CODE_ILLEGAL_ARGUMENT,
                                "Illegal argument. notifyCompetingItemGroupAcquired, "
                                        + "sessionId is null."));
                return;
            }

            callbackSuccess(eventLoop, callback);

            notifyCompetingItemGroupAcquired(itemGroupKey);
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            callbackFailure(eventLoop, callback, new CallException(CallException.CODE_ILLEGAL_ARGUMENT, "Illegal argument."));
        }
    }

    /**
     * Copies the listeners under the lock and calls them on the main handler outside it, so
     * listeners may register or unregister from their callbacks without changing the list being
     * walked.
     */
    private void notifyCompetingItemGroupAcquired(String itemGroupKey) {
        final List<CompetitionListener> listeners = new LinkedList<>();
        final CompetingItemGroup competingItemGroup;

        synchronized (mListenerLock) {
            // For an id with no entry, the group is null and the copy stays empty, so the posted
            // task does nothing.
            competingItemGroup = mCompetingItemGroups.get(itemGroupKey);
            // A group whose last listener has left since the master's notice has no one to tell.
            if (mListeners.containsKey(itemGroupKey)) {
                listeners.addAll(mListeners.get(itemGroupKey));
            }
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CompetitionListener listener : listeners) {
                    listener.onCompetingItemGroupAcquired(competingItemGroup);
                }
            }
        });
    }

    /**
     * Released counterpart of the acquired notice, with the same reply-first order and the same
     * illegal-argument failures.
     */
    public void notifyCompetingItemGroupReleased(
            EventLoop eventLoop,
            ParcelRequest request,
            CompetitionCallback callback) {
        try {
            Bundle bundle = ParcelableParam.from(request.getParam(), Bundle.class).getParcelable();
            String itemGroupKey = bundle.getString("competing-item-group.id");

            if (null == itemGroupKey) {
                callbackFailure(
                        eventLoop,
                        callback,
                        new CallException(
                                CallException.CODE_ILLEGAL_ARGUMENT,
                                "Illegal argument. notifyCompetingItemGroupReleased, "
                                        + "sessionId is null."));
                return;
            }

            callbackSuccess(eventLoop, callback);

            notifyCompetingItemGroupReleased(itemGroupKey);
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            callbackFailure(eventLoop, callback, new CallException(CallException.CODE_ILLEGAL_ARGUMENT, "Illegal argument."));
        }
    }

    /**
     * Same snapshot-then-post pattern as the acquired case, calling onCompetingItemGroupReleased
     * instead.
     */
    private void notifyCompetingItemGroupReleased(String itemGroupKey) {
        final List<CompetitionListener> listeners = new LinkedList<>();
        final CompetingItemGroup competingItemGroup;

        synchronized (mListenerLock) {
            competingItemGroup = mCompetingItemGroups.get(itemGroupKey);
            // A group whose last listener has left since the master's notice has no one to tell.
            if (mListeners.containsKey(itemGroupKey)) {
                listeners.addAll(mListeners.get(itemGroupKey));
            }
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CompetitionListener listener : listeners) {
                    listener.onCompetingItemGroupReleased(competingItemGroup);
                }
            }
        });
    }

    /**
     * Runs the callback directly when already on the event loop's thread and otherwise posts it
     * there, so callers always see the result on that loop.
     */
    private void callbackSuccess(EventLoop eventLoop, final CompetitionCallback callback) {
        if (eventLoop.inEventLoop()) {
            callback.onSuccess();
        } else {
            eventLoop.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * Same thread rule as callbackSuccess, carrying the error to onFailure.
     */
    private void callbackFailure(
            EventLoop eventLoop,
            final CompetitionCallback callback,
            final CallException e) {
        if (eventLoop.inEventLoop()) {
            callback.onFailure(e);
        } else {
            eventLoop.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }

    /**
     * Reply channel for a master notice; each request answers it once, with either success or
     * failure.
     */
    public interface CompetitionCallback {

        void onSuccess();

        void onFailure(CallException e);
    }
}
