/*
 * Serves locating and navigation calls by forwarding them to a Navigator module created when the
 * service starts, and republishes the navigator's location changes as events. After the module
 * creator reports the navigator, the service stores it, announces itself available and registers
 * its single location listener, which it unregisters again on destroy. Query paths answer
 * synchronously from the navigator. Locating and navigating instead return progressive promises,
 * which the shared call processor turns into replies. Those two long-running paths are also
 * declared together as one competing item.
 */
package com.calrorex.navigation.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.navigation.LocatingException;
import com.calrorex.navigation.LocatingOption;
import com.calrorex.navigation.LocatingProgress;
import com.calrorex.navigation.Location;
import com.calrorex.navigation.LocationException;
import com.calrorex.navigation.LocationListener;
import com.calrorex.navigation.NavigationException;
import com.calrorex.navigation.NavigationOption;
import com.calrorex.navigation.NavigationProgress;
import com.calrorex.navigation.Navigator;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

public class NavigationSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("NavigationSystemService");

    /**
     * Written only in the module-created callback and read by the request handlers; volatile makes
     * that write visible across threads. It stays null when the module is not found.
     */
    private volatile Navigator mNavigator;

    /**
     * Created once in the constructor, so the same instance is registered at creation and
     * unregistered on destroy.
     */
    private TheLocationListener mListener;

    private ParcelableCallProcessAdapter mCallProcessor;

    public NavigationSystemService() {
        mListener = new TheLocationListener();
    }

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");
        mCallProcessor = new ParcelableCallProcessAdapter();
        try {
            // The navigator arrives through the notifier rather than as a return value, so
            // availability and listener registration both happen inside that callback.
            ServiceModules.getModuleCreator(Navigator.class).createModule(Navigator.class,
                    new ModuleCreatedNotifier<Navigator>() {
                        @Override
                        public void notifyModuleCreated(Navigator controller) {
                            LOGGER.i("Service module Navigator created.");
                            mNavigator = controller;
                            notifyServiceAvailable();
                            // The listener is registered after availability is announced, so
                            // location changes reach publish only from this point on.
                            mNavigator.registerListener(mListener);
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module Navigator NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(Navigator) of the service is NOT" +
                    " declared.");
        }
    }

    /**
     * Declares one competing item named navigator under this service's name. It covers only the
     * locate/self and navigate paths; the query paths are not part of it.
     */
    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        return Collections.singletonList(
                new CompetingItemDetail.Builder(getName(), "navigator")
                        .addCallPath("/navigation/locate/self")
                        .addCallPath("/navigation/navigate")
                        .build()
        );
    }

    /**
     * Answers synchronously without the call processor. A null location becomes a failure with
     * CODE_SERVICE_INTERNAL_ERROR, and a LocationException is passed on with its code, message and
     * extended code.
     */
    @OnCall(path = "/navigation/location/current")
    public void getCurrentLocation(Request request, Responder responder) {
        try {
            Location location = mNavigator.getCurrentLocation();
            if (location == null) {
                responder.respondFailure(
                        new CallException(LocationException.CODE_SERVICE_INTERNAL_ERROR,
                                "Service module return null location."));
            } else {
                responder.respondSuccess(ParcelableParam.create(location));
            }
        } catch (LocationException e) {
            responder.respondFailure(
                    new CallException(e.getCode(), e.getMessage(), e.getExtCode()));
        }
    }

    /**
     * Parses a LocatingOption and hands the processor the navigator's ProgressivePromise, which
     * carries LocatingProgress values as well as the final Location.
     */
    @OnCall(path = "/navigation/locate/self")
    public void locateSelf(Request request, final Responder responder) {
        final LocatingOption option = ParcelableParamParser.parseParam(
                request, LocatingOption.class, responder);
        if (option == null) {
            return;
        }

        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.ProgressiveCallable<
                        Location, LocatingException, LocatingProgress>() {
                    @Override
                    public ProgressivePromise<Location, LocatingException, LocatingProgress>
                    call() throws CallException {
                        return mNavigator.locateSelf(option);
                    }
                },

                new CallProcessAdapter.FConverter<LocatingException>() {
                    @Override
                    public CallException convertFail(LocatingException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    /**
     * Replies at once with a BoolValue read from the navigator. This handler has no parameter and
     * no failure path.
     */
    @OnCall(path = "/navigation/locating")
    public void isLocatingSelf(Request request, final Responder responder) {
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mNavigator.isLocatingSelf())));
    }

    @OnCall(path = "/navigation/located")
    public void isSelfLocated(Request request, final Responder responder) {
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mNavigator.isSelfLocated())));
    }

    /**
     * Uses onVoidReturnCall because the navigator's promise resolves to Void, unlike locateSelf,
     * which resolves to a Location.
     */
    @OnCall(path = "/navigation/navigate")
    public void navigate(Request request, final Responder responder) {
        final NavigationOption option = ParcelableParamParser.parseParam(
                request, NavigationOption.class, responder);
        if (option == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(
                responder,

                new CallProcessAdapter.ProgressiveCallable<
                        Void, NavigationException, NavigationProgress>() {
                    @Override
                    public ProgressivePromise<Void, NavigationException, NavigationProgress>
                    call() throws CallException {
                        return mNavigator.navigate(option);
                    }
                },

                new CallProcessAdapter.FConverter<NavigationException>() {
                    @Override
                    public CallException convertFail(NavigationException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/navigation/navigating")
    public void isNavigating(Request request, final Responder responder) {
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mNavigator.isNavigating())));
    }

    @Override
    protected void onServiceDestroy() {
        // The listener is unregistered from any navigator, before a ModuleDestroyable one is
        // destroyed. Nothing runs if no module was created.
        if (mNavigator != null) {
            mNavigator.unregisterListener(mListener);
        }
        if (mNavigator instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mNavigator).destroyModule();
            LOGGER.i("Service module Navigator destroyed.");
        }
    }

    /**
     * Declared as an inner class so it can call the service's publish. Each location change is
     * sent on the navigation event topic with the parcelable content type.
     */
    private class TheLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            publish("event.action.navigation.NAVIGATION", location, "content-type/parcelable");
        }
    }
}
