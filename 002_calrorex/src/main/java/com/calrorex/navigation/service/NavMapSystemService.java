/*
 * Exposes map storage operations as remote call paths by handing each request to a NavMapProvider
 * module that is created asynchronously when the service starts. Once the module creator reports
 * the provider, the service stores it and announces itself available. Each handler then parses its
 * parameter, if it takes one, asks the provider for a promise, and lets the shared
 * ParcelableCallProcessAdapter turn that promise into a reply. Every handler pairs its call with a
 * converter that carries a NavMapException's code, message and extended code into a CallException.
 * On shutdown the provider is destroyed only when it implements ModuleDestroyable.
 */
package com.calrorex.navigation.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.Function;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.navigation.NavMap;
import com.calrorex.navigation.NavMapException;
import com.calrorex.navigation.NavMapList;
import com.calrorex.navigation.NavMapProvider;
import com.calrorex.parcelable.StringValue;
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

import java.util.List;

public class NavMapSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("NavMapSystemService");

    /**
     * Written only in the module-created callback, which may run on a different thread from the
     * one serving requests; volatile makes that write visible to the handlers that read it. It is
     * never assigned when the module is not found.
     */
    private volatile NavMapProvider mNavMapProvider;
    /**
     * Created in onServiceCreate before the module is requested, so it is already set when the
     * notifier announces availability.
     */
    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");
        mCallProcessor = new ParcelableCallProcessAdapter();
        try {
            // Asks the creator registered for NavMapProvider to build the module. The provider
            // comes back through the notifier rather than as a return value, so the service
            // becomes available only from inside that callback.
            ServiceModules.getModuleCreator(NavMapProvider.class).createModule(
                    NavMapProvider.class,
                    new ModuleCreatedNotifier<NavMapProvider>() {
                        @Override
                        public void notifyModuleCreated(NavMapProvider navMapProvider) {
                            LOGGER.i("Service module NavMapProvider created.");
                            // The provider is stored before availability is announced, so the
                            // field is already set by the time the service reports itself
                            // available.
                            mNavMapProvider = navMapProvider;
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module NavMapProvider NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(NavMapProvider) of the " +
                    "service is NOT declared.");
        }
    }

    /**
     * Replies with all maps as one NavMapList. The provider yields a promise of a plain
     * List<NavMap>, and mapDone applies the function below to that done value so the reply type
     * matches the Callable's NavMapList.
     */
    @OnCall(path = "/navigation/map/list")
    public void getNavMapList(Request request, final Responder responder) {
        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMapList, NavMapException>() {

                    @Override
                    public Promise<NavMapList, NavMapException> call() throws CallException {
                        return PromiseOperators.mapDone(
                                mNavMapProvider.getNavMapList(),

                                new Function<List<NavMap>, NavMapList, NavMapException>() {
                                    // Wraps the list in the parcelable container type that the
                                    // reply needs; no filtering or sorting happens here.
                                    @Override
                                    public NavMapList apply(List<NavMap> navMaps)
                                            throws NavMapException {
                                        return new NavMapList(navMaps);
                                    }
                                });
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * Looks up one map by an id sent as a StringValue parameter. A null parse result ends the
     * handler before the provider is asked, and this method sends nothing further in that case.
     * navMapId is final because the anonymous Callable reads it.
     */
    @OnCall(path = "/navigation/map")
    public void getNavMap(Request request, final Responder responder) {
        final StringValue navMapId = ParcelableParamParser.parseParam(
                request, StringValue.class, responder);
        if (navMapId == null) {
            return;
        }

        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMap, NavMapException>() {

                    @Override
                    public Promise<NavMap, NavMapException> call() throws CallException {
                        // The id string is read when the processor invokes call(), not when the
                        // handler is entered.
                        return mNavMapProvider.getNavMap(navMapId.get());
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * Passes the parsed NavMap to the provider. The reply is built from the NavMap that the
     * provider's promise resolves to, not from the request parameter.
     */
    @OnCall(path = "/navigation/map/add")
    public void addNavMap(Request request, final Responder responder) {
        final NavMap navMap = ParcelableParamParser.parseParam(request, NavMap.class, responder);
        if (navMap == null) {
            return;
        }

        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMap, NavMapException>() {

                    @Override
                    public Promise<NavMap, NavMapException> call() throws CallException {
                        // The parameter object is handed over as parsed; no field of it is checked
                        // in this class.
                        return mNavMapProvider.addNavMap(navMap);
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * Follows the same flow as addNavMap, except that the parsed map goes to the provider's
     * modifyNavMap.
     */
    @OnCall(path = "/navigation/map/modify")
    public void modifyNavMap(Request request, final Responder responder) {
        final NavMap navMap = ParcelableParamParser.parseParam(request, NavMap.class, responder);
        if (navMap == null) {
            return;
        }

        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMap, NavMapException>() {

                    @Override
                    public Promise<NavMap, NavMapException> call() throws CallException {
                        return mNavMapProvider.modifyNavMap(navMap);
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * Takes a map id in the same way as getNavMap. The promise, and so the reply, carries a NavMap
     * rather than a bare acknowledgement.
     */
    @OnCall(path = "/navigation/map/remove")
    public void removeNavMap(Request request, final Responder responder) {
        final StringValue navMapId = ParcelableParamParser.parseParam(
                request, StringValue.class, responder);
        if (navMapId == null) {
            return;
        }

        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMap, NavMapException>() {

                    @Override
                    public Promise<NavMap, NavMapException> call() throws CallException {
                        return mNavMapProvider.removeNavMap(navMapId.get());
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * Takes no parameter, so the request is not parsed and the provider is asked straight away.
     */
    @OnCall(path = "/navigation/map/current")
    public void getCurrentNavMap(Request request, final Responder responder) {
        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMap, NavMapException>() {

                    @Override
                    public Promise<NavMap, NavMapException> call() throws CallException {
                        return mNavMapProvider.getCurrentNavMap();
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * Selects the current map by id. The reply carries the NavMap that the provider's promise
     * resolves to.
     */
    @OnCall(path = "/navigation/map/current/set")
    public void setCurrentNavMap(Request request, final Responder responder) {
        final StringValue navMapId = ParcelableParamParser.parseParam(
                request, StringValue.class, responder);
        if (navMapId == null) {
            return;
        }

        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMap, NavMapException>() {

                    @Override
                    public Promise<NavMap, NavMapException> call() throws CallException {
                        return mNavMapProvider.setCurrentNavMap(navMapId.get());
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * Clears the current map without a parameter. The promise is still typed with NavMap, like the
     * other handlers, so the same converter shape applies.
     */
    @OnCall(path = "/navigation/map/current/unset")
    public void unsetCurrentNavMap(Request request, final Responder responder) {
        mCallProcessor.onCall(
                responder,

                new CallProcessAdapter.Callable<NavMap, NavMapException>() {

                    @Override
                    public Promise<NavMap, NavMapException> call() throws CallException {
                        return mNavMapProvider.unsetCurrentNavMap();
                    }
                },

                new CallProcessAdapter.FConverter<NavMapException>() {

                    @Override
                    public CallException convertFail(NavMapException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    /**
     * instanceof is false for a null field, so nothing is destroyed when the module was never
     * created. A provider that does not implement ModuleDestroyable is left as it is.
     */
    @Override
    protected void onServiceDestroy() {
        if (mNavMapProvider instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mNavMapProvider).destroyModule();
            LOGGER.i("Service module NavMapProvider destroyed.");
        }
    }
}
