/*
 * Links this process with the master in both directions. Outgoing messages are handed
 * synchronously to the master's connection set by connect; until one is set, they fail through the
 * callback. Incoming messages are routed by what they carry: a response goes to the IPC callable
 * and an event to both local subscribers. A request is dispatched by its responder type and path
 * to the skill lifecycle, the service lifecycle or the competition observable. Commands and
 * competition notices get an answer built on an IPCResponder for the request.
 */
package com.calrorex.master;

import android.os.Looper;
import android.os.Parcelable;

import com.calrorex.competition.CompetitionObservable;
import com.calrorex.concurrent.EventLoop;
import com.calrorex.master.transport.message.IPCResponder;
import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.service.ServiceLifecycle;
import com.calrorex.transport.connection.Connection;
import com.calrorex.transport.connection.OutgoingCallback;
import com.calrorex.transport.message.CallException;

/**
 * This app's end of the link with the master. Outbound it hands messages to the master's end once
 * one is connected. Inbound it dispatches each message: responses to the calls waiting for them,
 * events to the subscribers, the master's commands (the PATH_ constants here and in SkillLifecycle)
 * to the lifecycles, directives to the SkillLifecycle, and requests for a service to the
 * ServiceLifecycle.
 */
public class MasterConnection implements Connection {

    /**
     * Commands of the master, each with a Bundle holding "service-name".
     */
    public static final String PATH_SERVICE_CREATE = "/app/service/create";
    public static final String PATH_SERVICE_DESTROY = "/app/service/destroy";
    public static final String PATH_SERVICE_COMPETING_ITEMS = "/app/service/competing-items";

    /**
     * Notices of the master, each with a Bundle holding "competing-item-group.id".
     */
    public static final String PATH_COMPETING_ITEM_GROUP_ACQUIRED =
            "/app/competing-item-group/acquired";
    public static final String PATH_COMPETING_ITEM_GROUP_RELEASED =
            "/app/competing-item-group/released";

    private final Unsafe mUnsafe;
    /**
     * Written by connect and read by write on any thread, hence volatile.
     */
    private volatile Connection mMaster;

    /**
     * Answers to the master's notices are sent from the main thread.
     */
    private final EventLoop mMainLoop = new EventLoop() {
        @Override
        public void post(Runnable runnable) {
            // Runs the task later on the main thread through Unsafe's main Handler.
            mUnsafe.getHandlerOnMainThread().post(runnable);
        }

        @Override
        public boolean inEventLoop() {
            // True when the caller is already on the main thread.
            return Looper.myLooper() == Looper.getMainLooper();
        }
    };

    MasterConnection(Unsafe unsafe) {
        mUnsafe = unsafe;
    }

    void connect(Connection master) {
        mMaster = master;
    }

    @Override
    public void write(ParcelMessage message, OutgoingCallback callback) {
        // Read once, so the null check and the call use the same connection.
        Connection master = mMaster;
        if (master == null) {
            callback.onFailure(new IllegalStateException("Master is not connected."));
            return;
        }

        // The message goes straight to the master's onRead on the calling thread.
        master.onRead(message, callback);
    }

    @Override
    public void onRead(ParcelMessage message, OutgoingCallback callback) {
        // A message is checked for a response first, then for an event; anything else is taken to
        // be a request.
        if (message.getResponse() != null) {
            mUnsafe.getIpcByMasterCallable().onResponse(message.getResponse());
        } else if (message.getEvent() != null) {
            // Each event goes to both subscribers, the SDK user's first.
            mUnsafe.getSubscriberForSdkUser().deliver(message.getEvent());
            mUnsafe.getSubscriberInternal().deliver(message.getEvent());
        } else {
            dispatch(message.getRequest());
        }

        // Success means only that the message was handed on; answers to commands travel separately
        // through their responders.
        callback.onSuccess();
    }

    private void dispatch(ParcelRequest request) {
        ServiceLifecycle serviceLifecycle = mUnsafe.getServiceLifecycle();
        // String.valueOf turns a null path into "null", so the comparisons below never throw.
        String path = String.valueOf(request.getPath());
        // Checked before any path, so a request with responder type "skills" is always treated as
        // a directive, whatever its path.
        if ("skills".equals(request.getContext().getResponderType())) {
            mUnsafe.getSkillLifecycle().handleDirective(request);
        } else if (PATH_SERVICE_CREATE.equals(path)) {
            serviceLifecycle.notifyServiceCreate(request, answer(request));
        } else if (PATH_SERVICE_DESTROY.equals(path)) {
            serviceLifecycle.notifyServiceDestroy(request, answer(request));
        } else if (PATH_SERVICE_COMPETING_ITEMS.equals(path)) {
            serviceLifecycle.getCompetingItems(request, answer(request));
        } else if (PATH_COMPETING_ITEM_GROUP_ACQUIRED.equals(path)) {
            // Competition notices get the main loop and an answer adapted by answerNotice.
            mUnsafe.getCompetitionObservable().notifyCompetingItemGroupAcquired(
                    mMainLoop, request, answerNotice(request));
        } else if (PATH_COMPETING_ITEM_GROUP_RELEASED.equals(path)) {
            mUnsafe.getCompetitionObservable().notifyCompetingItemGroupReleased(
                    mMainLoop, request, answerNotice(request));
        } else if (path.startsWith("/app/skill/")) {
            mUnsafe.getSkillLifecycle().handleCommand(request);
        } else {
            // Any other path is treated as a call to a service.
            serviceLifecycle.handlePathRequest(request);
        }
    }

    /**
     * Adapts the competition callback onto the generic answer, replying with no value on success.
     */
    private CompetitionObservable.CompetitionCallback answerNotice(ParcelRequest request) {
        final ServiceLifecycle.ServiceCallback<Void> answer = answer(request);
        return new CompetitionObservable.CompetitionCallback() {
            @Override
            public void onSuccess() {
                answer.onSuccess(null);
            }

            @Override
            public void onFailure(CallException e) {
                answer.onFailure(e);
            }
        };
    }

    /**
     * Answers the master's command with the result.
     */
    private <T> ServiceLifecycle.ServiceCallback<T> answer(ParcelRequest request) {
        // One responder per request, built on this connection and the request it answers.
        final IPCResponder responder = new IPCResponder(this, request);
        return new ServiceLifecycle.ServiceCallback<T>() {
            @Override
            public void onSuccess(T t) {
                // The result is cast to Parcelable, so a T that is not one throws
                // ClassCastException here.
                responder.respondSuccess(ParcelableParam.create((Parcelable) t));
            }

            @Override
            public void onFailure(CallException e) {
                responder.respondFailure(e);
            }
        };
    }

}
