/*
 * Stand-in for the master, the outside program that routes calls, events and directives between
 * robot apps. It serves the one app it is bound to: it reads the app's robot manifest as the master
 * does, and computes every answer from what it has been sent.
 */
package stubs.master;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.competition.CompetingItemDetailList;
import com.calrorex.component.validate.ManifestComponentInfoSource;
import com.calrorex.master.Master;
import com.calrorex.master.MasterConnection;
import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelResponse;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.service.ServiceInfo;
import com.calrorex.transport.connection.Connection;
import com.calrorex.transport.connection.OutgoingCallback;
import com.calrorex.transport.message.CallException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The master's end of the app's connection. A request for a service goes back to the app, after
 * the master has had the app create the service (once) and tell its competing items; responses,
 * cancels and events are relayed.
 */
public class MasterStandIn implements Connection {

    private static final OutgoingCallback IGNORED = new OutgoingCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    private final ManifestComponentInfoSource mManifest;
    private Connection mApp;

    /**
     * Services by name, in the order they were first named. Guarded by this.
     */
    private final Map<String, ServiceState> mServices = new LinkedHashMap<>();

    /**
     * What to do with the answers to the master's own requests, by request id. Guarded by this.
     */
    private final Map<String, Answer> mOwnRequests = new HashMap<>();

    public MasterStandIn(Context context) {
        mManifest = new ManifestComponentInfoSource(context);
    }

    /**
     * Binds to the app, as the master does when the app starts.
     */
    public void bind(Master master) {
        mApp = master.connect(this);
    }

    /**
     * Has the app create every service its manifest declares.
     */
    public synchronized void startServices() {
        for (ServiceInfo serviceInfo : mManifest.getServiceInfoList()) {
            service(serviceInfo.getName());
        }
    }

    /**
     * @return each named service's state: "starting", "available" with its competing items, or
     * "unavailable" with the reason
     */
    public synchronized Map<String, String> getServiceStates() {
        Map<String, String> states = new LinkedHashMap<>();
        for (Map.Entry<String, ServiceState> entry : mServices.entrySet()) {
            states.put(entry.getKey(), entry.getValue().mState);
        }
        return states;
    }

    @Override
    public void write(ParcelMessage message, OutgoingCallback callback) {
        mApp.onRead(message, callback);
    }

    @Override
    public synchronized void onRead(ParcelMessage message, OutgoingCallback callback) {
        ParcelRequest request = message.getRequest();
        ParcelResponse response = message.getResponse();
        if (response != null) {
            Answer answer = mOwnRequests.remove(response.getRequestId());
            if (answer != null) {
                answer.onAnswer(response);
            } else {
                write(message, IGNORED);
            }
        } else if (request == null) {
            write(message, IGNORED);
        } else if ("service".equals(request.getContext().getResponderType())) {
            callService(request);
        } else {
            fail(request, new CallException(CallException.CODE_NOT_FOUND,
                    "No such responder. " + request.getContext().getResponderType()));
        }

        callback.onSuccess();
    }

    private void callService(ParcelRequest request) {
        String name = request.getContext().getResponder();
        if (mManifest.getServiceInfo(name) == null) {
            fail(request, new CallException(CallException.CODE_NOT_FOUND,
                    name + " service NOT found."));
            return;
        }

        ServiceState state = service(name);
        if (state.mQueued != null && !request.getConfig().isCancelPrevious()) {
            state.mQueued.add(request);
        } else {
            write(new ParcelMessage(request), IGNORED);
        }
    }

    /**
     * The state of a service; the first time it is named, the app creates it and tells its
     * competing items, and its requests wait until then.
     */
    private ServiceState service(final String name) {
        ServiceState state = mServices.get(name);
        if (state != null) {
            return state;
        }

        final ServiceState newState = new ServiceState();
        mServices.put(name, newState);

        Bundle param = new Bundle();
        param.putString("service-name", name);
        command(MasterConnection.PATH_SERVICE_CREATE, name, param, null);
        command(MasterConnection.PATH_SERVICE_COMPETING_ITEMS, name, param, new Answer() {
            @Override
            public void onAnswer(ParcelResponse response) {
                if (response.getFailure() == null) {
                    newState.mItems = read(response, CompetingItemDetailList.class)
                            .getCompetingItemDetailList();
                    List<String> itemIds = new ArrayList<>();
                    for (CompetingItemDetail item : newState.mItems) {
                        itemIds.add(item.getItemId());
                    }
                    newState.mState = "available, competing items " + itemIds;
                } else {
                    newState.mState = "unavailable: " + response.getFailure().getMessage();
                }

                List<ParcelRequest> queued = newState.mQueued;
                newState.mQueued = null;
                for (ParcelRequest request : queued) {
                    write(new ParcelMessage(request), IGNORED);
                }
            }
        });
        return newState;
    }

    /**
     * Sends a command of the master to the app; a null answer ignores its answer.
     */
    private void command(String path, String responder, Parcelable param, Answer answer) {
        ParcelRequest request = new ParcelRequest(path, ParcelableParam.create(param),
                new ParcelRequestContext.Builder("app", responder)
                        .setRequesterType("master")
                        .build(),
                new ParcelRequestConfig.Builder().build());
        mOwnRequests.put(request.getId(), answer == null ? new Answer() {
            @Override
            public void onAnswer(ParcelResponse response) {
            }
        } : answer);
        write(new ParcelMessage(request), IGNORED);
    }

    private void fail(ParcelRequest request, CallException e) {
        write(new ParcelMessage(ParcelResponse.failure(request.getId(), e)), IGNORED);
    }

    private static <T extends Parcelable> T read(ParcelResponse response, Class<T> clazz) {
        try {
            return ParcelableParam.from(response.getParam(), clazz).getParcelable();
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Answer {

        void onAnswer(ParcelResponse response);

    }

    private static class ServiceState {

        String mState = "starting";
        List<CompetingItemDetail> mItems = new ArrayList<>();

        /**
         * Requests waiting for the service's competing items; null once they are known.
         */
        List<ParcelRequest> mQueued = new ArrayList<>();

    }

}
