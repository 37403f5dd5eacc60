/*
 * Tracks the RobotService instances running in this process and routes master requests to them
 * across two threads. Lifecycle and request entry points post work onto a private event loop,
 * where the registry of living services is read or changed. Calls into service code itself, such
 * as onCallableCreate, onCallableDestroy, getCompetingItems and the annotated call methods, are
 * posted to the main-thread handler. A service is registered before it is available, and requests
 * arriving in between are queued per service name. Those requests are later run, failed or dropped
 * when notifyServiceAvailable or notifyServiceUnavailable arrives. Responders of dispatched calls
 * are kept by request id so a later request can cancel them.
 */
package com.calrorex.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.calrorex.annotation.CallAnnotationsLoader;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.competition.CompetingItemDetailList;
import com.calrorex.component.ComponentInfo;
import com.calrorex.component.ComponentInfoSource;
import com.calrorex.concurrent.EventLoop;
import com.calrorex.concurrent.impl.HandlerThreadEventLoop;
import com.calrorex.master.Unsafe;
import com.calrorex.master.log.MasterLoggerFactory;
import com.calrorex.master.transport.message.IPCResponder;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.connection.Connection;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ServiceLifecycle {

    private static final Logger LOGGER = MasterLoggerFactory.getLogger("ServiceLifecycle");

    private final Context mContext;
    /**
     * Runs every *InLoop method; mRequestMaps is touched only from tasks posted here.
     */
    private final EventLoop mServiceEventLoop;
    /**
     * Every call into RobotService code in this class goes through this handler.
     */
    private final Handler mMainThreadHandler;
    private final Unsafe mUnsafe;

    /**
     * Keyed by the service class's Class.getName(), which the request handlers match against
     * ServiceInfo.getClassName(); reads take the read lock and changes take the write lock of
     * mLivingServicesLock.
     */
    private final HashMap<String, LivingService> mLivingServices = new HashMap<>();
    private final ReentrantReadWriteLock mLivingServicesLock = new ReentrantReadWriteLock();
    /**
     * Keyed by request id; an entry is removed when its responder reports itself unavailable or
     * when a cancel request takes it.
     */
    private final ConcurrentHashMap<String, IPCResponder> mResponders = new ConcurrentHashMap<>();
    private final ComponentInfoSource mSource;

    /**
     * Keyed by service name (not class name), each list in arrival order; it has no lock of its
     * own and is read and written only inside tasks run on mServiceEventLoop.
     */
    private final HashMap<String, LinkedList<RequestRunnable>> mRequestMaps = new HashMap<>();

    private final Object mCallMapLock = new Object();
    /**
     * Path-to-method map filled once by loadCalls; volatile so the double-checked load publishes
     * it to the main thread, which reads it in invokeServiceRequestInMain.
     */
    private volatile Map<String, Method> mCalls;

    public ServiceLifecycle(Context context, ComponentInfoSource source, Unsafe unsafe) {
        this.mContext = context;
        this.mSource = source;
        this.mUnsafe = unsafe;

        this.mServiceEventLoop = new HandlerThreadEventLoop();
        this.mMainThreadHandler = mUnsafe.getHandlerOnMainThread();
    }

    /**
     * Returns null when the class was never created or has been destroyed; it does not check
     * whether the service is available.
     */
    public RobotService getLivingService(Class<? extends RobotService> serviceClass) {
        mLivingServicesLock.readLock().lock();
        try {
            LivingService livingService = mLivingServices.get(serviceClass.getName());
            if (livingService == null) {
                return null;
            }
            return livingService.getService();
        } finally {
            mLivingServicesLock.readLock().unlock();
        }
    }

    /**
     * Resolves the name from the component source rather than the registry, so it works before the
     * service exists; an unconfigured class throws IllegalStateException.
     */
    String getServiceName(Class<? extends RobotService> serviceClass) {
        mLivingServicesLock.readLock().lock();
        try {
            ServiceInfo serviceInfo = mSource.getServiceInfo(serviceClass);
            if (serviceInfo == null) {
                throw new IllegalStateException("Service NOT configured in the xml file.");
            }
            return serviceInfo.getName();
        } finally {
            mLivingServicesLock.readLock().unlock();
        }
    }

    /**
     * Returns at once; any exception from the start is thrown later on the event loop's thread,
     * not to the caller.
     */
    public void startMasterService(final Class<? extends RobotService> serviceClass) {
        mServiceEventLoop.post(new Runnable() {
            @Override
            public void run() {
                startMasterServiceInLoop(serviceClass);
            }
        });
    }

    private void startMasterServiceInLoop(Class<? extends RobotService> serviceClass) {
        mLivingServicesLock.readLock().lock();
        try {
            // A second start for an already registered class only logs a warning and returns.
            if (mLivingServices.get(serviceClass.getName()) != null) {
                LOGGER.w("RobotService %s has started...", serviceClass.getName());
                return;
            }
        } finally {
            mLivingServicesLock.readLock().unlock();
        }

        // Starts the Bootstrap component, named explicitly inside this app's package, before the
        // service object is built.
        mContext.startService(
                new Intent().setComponent(new ComponentName(mContext.getPackageName(), "com.calrorex.app.Bootstrap"))
        );

        // Must happen before requests reach invokeServiceRequestInMain; on the first call it can
        // block this loop until mUnsafe reports the components validated.
        loadCalls();
        try {
            // Needs a public no-argument constructor; any failure here, including a duplicate
            // registration in onServiceCreate, becomes an IllegalStateException.
            final RobotService masterService = serviceClass.newInstance();
            onServiceCreate(masterService.getClass(), masterService);
            // By the time onCallableCreate runs on the main thread the service is already
            // registered, but still not available.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    masterService.onCallableCreate();
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(serviceClass.getName() + " can not construct!!!", e);
        }
    }

    /**
     * The Bundle param carries the service name under service-name; the callback is invoked on the
     * event loop thread.
     */
    public void notifyServiceCreate(final ParcelRequest request, final ServiceCallback<Void> callback) {
        mServiceEventLoop.post(new Runnable() {
            @Override
            public void run() {
                notifyServiceCreateInLoop(request, callback);
            }
        });
    }

    private void notifyServiceCreateInLoop(ParcelRequest request, final ServiceCallback<Void> callback) {
        // Passes false as ignoreIfNotCreate: a living service gets no second onCallableCreate,
        // while a missing one is created and then has onCallableCreate posted. The callback hears
        // of success right after the post, possibly before onCallableCreate has run.
        doServiceOperation(request, callback, new ServiceOperation() {
            @Override
            public void onOperate(final LivingService livingService) {
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RobotService masterService = livingService.getService();
                        masterService.onCallableCreate();
                    }
                });
            }
        }, false);
    }

    /**
     * The new entry starts with available false and no reason, so requests for it queue until
     * notifyServiceAvailable. A second put for the same class throws, though the new entry has
     * already replaced the old one in the map.
     */
    private LivingService onServiceCreate(Class<? extends RobotService> serviceClass, RobotService service) {
        mLivingServicesLock.writeLock().lock();
        try {
            ServiceInfo serviceInfo = mSource.getServiceInfo(serviceClass);
            if (serviceInfo == null) {
                throw new IllegalStateException("Service NOT configured in the xml file.");
            }

            LivingService livingService = new LivingService(serviceClass, serviceInfo.getName(), service);
            if (mLivingServices.put(serviceClass.getName(), livingService) != null) {
                throw new IllegalStateException("Service lifecycle error. onCreate has been invoked. ServiceClass=" +
                        serviceClass.getName());
            }

            LOGGER.w("onServiceCreate:%s", serviceClass.getName());
            return livingService;
        } finally {
            mLivingServicesLock.writeLock().unlock();
        }
    }

    public void notifyServiceDestroy(final ParcelRequest request, final ServiceCallback<Void> callback) {
        mServiceEventLoop.post(new Runnable() {
            @Override
            public void run() {
                notifyServiceDestroyInLoop(request, callback);
            }
        });
    }

    private void notifyServiceDestroyInLoop(ParcelRequest request, final ServiceCallback<Void> callback) {
        doServiceOperation(request, callback, new ServiceOperation() {
            @Override
            public void onOperate(final LivingService livingService) {
                // The entry is removed first, so a request handled after this point finds no
                // living service and handlePathRequestInLoop or getCompetingItemsInLoop creates a
                // fresh instance.
                onServiceDestroy(livingService.serviceClass);
                // Queued requests are failed with this reason before onCallableDestroy is posted.
                notifyServiceRequestFailedInLoop(livingService.serviceName, "service has destroyed!!!");
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RobotService masterService = livingService.getService();
                        masterService.onCallableDestroy();
                    }
                });
            }
        }, true);
    }

    /**
     * Removing a class that is not registered throws IllegalStateException; the finally still
     * releases the write lock.
     */
    private void onServiceDestroy(Class<? extends RobotService> serviceClass) {
        mLivingServicesLock.writeLock().lock();
        try {
            if (mLivingServices.remove(serviceClass.getName()) == null) {
                throw new IllegalStateException("Service lifecycle error. onCreate was NOT invoked. ServiceClass=" +
                        serviceClass.getName());
            }

            LOGGER.w("onServiceDestroy:%s", serviceClass.getName());
        } finally {
            mLivingServicesLock.writeLock().unlock();
        }
    }

    /**
     * Drains and removes the whole queue for the name; each request still within its timeout gets
     * an internal-error failure sent over the master connection, and timed-out ones are dropped
     * without a reply.
     */
    private void notifyServiceRequestFailedInLoop(String serviceName, String reason) {
        LinkedList<RequestRunnable> requestRunnables = mRequestMaps.remove(serviceName);
        if (null != requestRunnables) {
            RequestRunnable requestRunnable;
            while (null != (requestRunnable = requestRunnables.pollFirst())) {
                if (!requestRunnable.timeout()) {
                    IPCResponder ipcResponder = newRemoteResponder(mUnsafe.getMasterConnection(), requestRunnable.request);
                    ipcResponder.respondFailure(new CallException(CallException.CODE_INTERNAL_ERROR, "Service internal error, " + reason));
                }
            }
        }
    }

    /**
     * Shared body of service create and destroy: reads the service name from the request's Bundle,
     * resolves it through mSource, then acts on the registry. ignoreIfNotCreate true selects the
     * destroy behaviour and false the create behaviour.
     */
    private void doServiceOperation(ParcelRequest request, ServiceCallback<Void> callback,
                                    ServiceOperation operation, boolean ignoreIfNotCreate) {
        String service = null;
        try {
            Bundle bundle = ParcelableParam.from(request.getParam(), Bundle.class).getParcelable();
            service = bundle.getString("service-name");
            // An empty or null name becomes a CallException so it shares the catch below with
            // other argument errors.
            if (TextUtils.isEmpty(service)) {
                throw new CallException(CallException.CODE_ILLEGAL_ARGUMENT, "Illegal argument. service name is null.");
            }
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            callback.onFailure(new CallException(CallException.CODE_ILLEGAL_ARGUMENT, "Illegal argument."));
            return;
        } catch (CallException e) {
            callback.onFailure(e);
            return;
        }

        // Loaded before any instance can be created here, so calls routed to that service find the
        // method map.
        loadCalls();
        ServiceInfo serviceInfo = mSource.getServiceInfo(service);
        if (serviceInfo == null) {
            callback.onFailure(new CallException(CallException.CODE_ILLEGAL_ARGUMENT, service + " service NOT found."));
            return;
        }
        LivingService livingService;
        mLivingServicesLock.readLock().lock();
        try {
            // The configured class name is the registry key, matching Class.getName() used in
            // onServiceCreate.
            livingService = mLivingServices.get(serviceInfo.getClassName());
        } finally {
            mLivingServicesLock.readLock().unlock();
        }
        // With the service already living, destroy runs the operation, while create only reports
        // success.
        if (livingService != null) {
            if (ignoreIfNotCreate) {
                operation.onOperate(livingService);
            }
            callback.onSuccess(null);
            return;
        }

        // Destroying a service that is not living still reports success, so repeated destroys do
        // not fail the caller.
        if (ignoreIfNotCreate) {
           LOGGER.e("doServiceOperation, livingService is null, should not happen here:" + serviceInfo.getClassName());
            callback.onSuccess(null);
            return;
        }

        // On the create path any failure is reported to the callback and also thrown, so the
        // exception reaches the event loop thread as well.
        try {
            LivingService livingServiceNew = createService(serviceInfo.getClassName());
            operation.onOperate(livingServiceNew);
            callback.onSuccess(null);
        } catch (Exception e) {
            callback.onFailure(new CallException(CallException.CODE_INTERNAL_ERROR, "Can NOT start service. serviceClass=" + serviceInfo.getClassName()));
            throw new IllegalStateException(serviceInfo.getClassName() + " can not construct!!!");
        }
    }

    /**
     * Builds the class with its no-argument constructor and registers it without posting
     * onCallableCreate. A class that is not a RobotService fails with ClassCastException, which
     * every caller catches as Exception.
     */
    private LivingService createService(String className)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        final RobotService service = (RobotService) Class.forName(className).newInstance();

        return onServiceCreate(service.getClass(), service);
    }

    public void getCompetingItems(final ParcelRequest request, final ServiceCallback<CompetingItemDetailList> callback) {
        mServiceEventLoop.post(new Runnable() {
            @Override
            public void run() {
                getCompetingItemsInLoop(request, callback);
            }
        });
    }

    /**
     * Unlike doServiceOperation, it does not call loadCalls, and a missing service is created
     * without onCallableCreate and so starts unavailable.
     */
    private void getCompetingItemsInLoop(ParcelRequest request, final ServiceCallback<CompetingItemDetailList> callback) {
        String service = null;
        try {
            Bundle bundle = ParcelableParam.from(request.getParam(), Bundle.class).getParcelable();
            service = bundle.getString("service-name");
            if (TextUtils.isEmpty(service)) {
                throw new CallException(CallException.CODE_ILLEGAL_ARGUMENT, "Illegal argument. service name is null.");
            }
        } catch (ParcelableParam.InvalidParcelableParamException e) {
            callback.onFailure(new CallException(CallException.CODE_ILLEGAL_ARGUMENT, "Illegal argument."));
            return;
        } catch (CallException e) {
            callback.onFailure(e);
            return;
        }

        ServiceInfo serviceInfo = mSource.getServiceInfo(service);
        if (serviceInfo == null) {
            callback.onFailure(new CallException(CallException.CODE_ILLEGAL_ARGUMENT, service + " service NOT found."));
            return;
        }

        LivingService livingService;
        mLivingServicesLock.readLock().lock();
        try {
            livingService = mLivingServices.get(serviceInfo.getClassName());
        } finally {
            mLivingServicesLock.readLock().unlock();
        }
        if (livingService == null) {
            LOGGER.e("livingService is null, should not happen here:" + service + ", getCompetingItems");
            try {
                livingService = createService(serviceInfo.getClassName());
            } catch (Exception e) {
                callback.onFailure(new CallException(CallException.CODE_INTERNAL_ERROR, "Create service failed."));
                return;
            }
        }
        final RobotService robotService = livingService.getService();
        // Available: items are collected on the main thread now. Unavailable with no reason: the
        // collection waits in the queue for notifyServiceAvailable. Unavailable with a reason: the
        // call fails at once.
        if (livingService.available) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CompetingItemDetailList data = getCompetingItemsInMain(robotService);
                        callback.onSuccess(data);
                    } catch (CallException e) {
                        callback.onFailure(e);
                    }
                }
            });
        } else {
            if (TextUtils.isEmpty(livingService.reason)) {
                LinkedList<RequestRunnable> requestRunnables = mRequestMaps.get(livingService.serviceName);
                if (null == requestRunnables) {
                    requestRunnables = new LinkedList<>();
                    mRequestMaps.put(livingService.serviceName, requestRunnables);
                }
                // If the service later becomes unavailable or is destroyed, the queued entry is
                // answered with an IPC failure built from the request, and this callback is not
                // called.
                requestRunnables.add(new RequestRunnable(request, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CompetingItemDetailList data = getCompetingItemsInMain(robotService);
                            callback.onSuccess(data);
                        } catch (CallException e) {
                            callback.onFailure(e);
                        }
                    }
                }));
            } else {
                callback.onFailure(new CallException(CallException.CODE_INTERNAL_ERROR, "Service internal error, " + livingService.reason));
            }
        }
    }

    /**
     * A null list counts as no items. Every item is checked and logged, and one bad item fails the
     * whole list with an internal error.
     */
    private CompetingItemDetailList getCompetingItemsInMain(RobotService masterService) throws CallException {
        List<CompetingItemDetail> items = masterService.getCompetingItems();

        if (items == null) {
            return new CompetingItemDetailList();
        }

        HashSet<String> existed = new HashSet<>();
        boolean itemsLegal = true;
        String serviceName = masterService.getName();
        for (CompetingItemDetail item : items) {
            // The checks are exclusive per item: a duplicate id is reported without looking at its
            // service or call paths. For ids a, b, a, only the third item is logged as a
            // duplicate, and the call throws.
            if (!existed.add(item.getItemId())) {
                itemsLegal = false;
                LOGGER.e("Duplicate competing item. itemId=%s", item.getItemId());
            } else if (!serviceName.equals(item.getService())) {
                LOGGER.e("Illegal competing item. Unexpected service name. service=%s, should be %s",
                        item.getService(), serviceName);
                itemsLegal = false;
            } else if (item.getCallPathList() == null || item.getCallPathList().isEmpty()) {
                LOGGER.e("Illegal competing item. Empty call path list. item=%s", item);
                itemsLegal = false;
            }
        }

        if (itemsLegal) {
            return new CompetingItemDetailList(items);
        }

        throw new CallException(CallException.CODE_INTERNAL_ERROR, "Service internal error. return illegal competing items.");
    }

    public void handlePathRequest(final ParcelRequest request) {
        mServiceEventLoop.post(new Runnable() {
            @Override
            public void run() {
                handlePathRequestInLoop(request);
            }
        });
    }

    private void handlePathRequestInLoop(final ParcelRequest request) {
        // The responder field of the request context names the target service; an unknown name is
        // only logged and the request gets no response.
        String serviceName = request.getContext().getResponder();
        final ComponentInfo serviceInfo = mSource.getServiceInfo(serviceName);
        if (serviceInfo == null) {
            LOGGER.e("Service NOT found. name=" + serviceName);
            return;
        }

        //处理取消请求
        if (request.getConfig().isCancelPrevious()) {
            // A cancel request only stops the earlier call found by its id and is itself never
            // dispatched; an id that is not in mResponders is ignored.
            IPCResponder responder = mResponders.remove(request.getConfig().getPreviousRequestId());
            if (responder != null) {
                responder.cancel(mUnsafe.getHandlerOnMainThread());
            }
            return;
        }
        // This responder sends only the failures from this method; a dispatched call gets its own
        // responder in invokeServiceRequestInMain.
        final IPCResponder ipcResponder = newRemoteResponder(mUnsafe.getMasterConnection(), request);
        LivingService livingService;
        mLivingServicesLock.readLock().lock();
        try {
            livingService = mLivingServices.get(serviceInfo.getClassName());
        } finally {
            mLivingServicesLock.readLock().unlock();
        }
        if (livingService == null) {
            LOGGER.e("livingService is null, should not happen here:" + request.getPath());
            try {
                livingService = createService(serviceInfo.getClassName());
            } catch (Exception e) {
                ipcResponder.respondFailure(new CallException(CallException.CODE_INTERNAL_ERROR, "Create service failed"));
                return;
            }
        }

        final RobotService robotService = livingService.getService();
        // Same three-way choice as for competing items: dispatch now, queue until available, or
        // fail with the stored reason.
        if (livingService.available) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    invokeServiceRequestInMain(robotService, request);
                }
            });
        } else {
            if (TextUtils.isEmpty(livingService.reason)) {
                LinkedList<RequestRunnable> requestRunnables = mRequestMaps.get(livingService.serviceName);
                if (null == requestRunnables) {
                    requestRunnables = new LinkedList<>();
                    mRequestMaps.put(livingService.serviceName, requestRunnables);
                }
                requestRunnables.add(new RequestRunnable(request, new Runnable() {
                    @Override
                    public void run() {
                        invokeServiceRequestInMain(robotService, request);
                    }
                }));
            } else {
                ipcResponder.respondFailure(new CallException(CallException.CODE_INTERNAL_ERROR, "Service internal error, " + livingService.reason));
            }
        }
    }

    /**
     * Runs on the main thread. The responder is registered by request id before the handler runs,
     * so a cancel request can reach it while the call is in progress.
     */
    private void invokeServiceRequestInMain(RobotService masterService, final ParcelRequest request) {
        IPCResponder responder = newRemoteResponder(mUnsafe.getMasterConnection(), request);
        responder.startTimeoutTimingIfCan();
        mResponders.put(request.getId(), responder);
        responder.setUnavailableListener(new IPCResponder.UnavailableListener() {
            @Override
            public void onUnavailable() {
                mResponders.remove(request.getId());
            }
        });

        // mCalls is read without loadCalls, so this depends on an earlier startMasterServiceInLoop
        // or doServiceOperation having loaded it. A path with no method throws here after the
        // responder is already registered.
        Method method = mCalls.get(request.getPath());
        if (method == null) {
            throw new IllegalStateException(request.getPath() + " Not implemented!!!");
        }

        // Reflection failures, including exceptions thrown by the handler itself and wrapped in
        // InvocationTargetException, are rethrown unchecked on the main thread.
        try {
            invokeMethod(masterService, method, request, responder);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The volatile read skips the lock once the map is loaded, and the second check under
     * mCallMapLock stops concurrent first callers from loading twice; the wait for validation
     * happens only on that first load.
     */
    private void loadCalls() {
        if (null == mCalls) {
            synchronized (mCallMapLock) {
                if (null == mCalls) {
                    mUnsafe.waitUntilComponentsValidated();
                    mCalls = CallAnnotationsLoader.getCallMethodMap();
                }
            }
        }
    }

    /**
     * Passes exactly the request and the responder, so each mapped method must accept that pair in
     * that order.
     */
    private void invokeMethod(RobotService service, Method method, Request request, Responder responder)
            throws IllegalAccessException, InvocationTargetException {
        method.invoke(service, request, responder);
    }

    private IPCResponder newRemoteResponder(Connection connection, ParcelRequest request) {
        return new IPCResponder(connection, request);
    }

    /**
     * Posted to the loop so it is ordered with the request handling that fills mRequestMaps.
     */
    protected void notifyServiceAvailable(final Class<? extends RobotService> clazz) {
        mServiceEventLoop.post(new Runnable() {
            @Override
            public void run() {
                notifyServiceAvailableInLoop(clazz);
            }
        });
    }

    private void notifyServiceAvailableInLoop(Class<? extends RobotService> clazz) {
        LivingService livingService;
        mLivingServicesLock.readLock().lock();
        try {
            livingService = mLivingServices.get(clazz.getName());
        } finally {
            mLivingServicesLock.readLock().unlock();
        }
        // Marking a class available before it is registered is a lifecycle error and throws on the
        // loop thread.
        if (null == livingService) {
            throw new IllegalStateException("notifyServiceAvailable error.onServiceCreate not invoke. serviceClass=" +
                    clazz.getName());
        }
        // Set before draining, so requests handled after this task go straight to the main thread;
        // reason is left unchanged.
        livingService.available = true;
        LinkedList<RequestRunnable> requestRunnables = mRequestMaps.remove(livingService.serviceName);
        if (null != requestRunnables) {
            RequestRunnable requestRunnable;
            // Queued work is posted in arrival order. A request past its timeout is logged and
            // dropped without any response; for example, when=1000 and timeout=500 checked at 1600
            // gives 600 > 500, so it is dropped unless sticky.
            while (null != (requestRunnable = requestRunnables.pollFirst())) {
                if (requestRunnable.timeout()) {
                    LOGGER.w("request %s timeout, drop it.", requestRunnable.request.toString());
                } else {
                    mMainThreadHandler.post(requestRunnable.runnable);
                }
            }
        }
    }

    protected void notifyServiceUnavailable(final Class<? extends RobotService> clazz, final String reason) {
        mServiceEventLoop.post(new Runnable() {
            @Override
            public void run() {
                notifyServiceUnavailableInLoop(clazz, reason);
            }
        });
    }

    /**
     * Called through notifyServiceUnavailable to mark a registered service unavailable, store the
     * reason and fail its queued requests.
     */
    private void notifyServiceUnavailableInLoop(Class<? extends RobotService> clazz, String reason) {
        LivingService livingService;
        mLivingServicesLock.readLock().lock();
        try {
            livingService = mLivingServices.get(clazz.getName());
        } finally {
            mLivingServicesLock.readLock().unlock();
        }
        if (null == livingService) {
            throw new IllegalStateException("notifyServiceAvailable error.onServiceCreate not invoke. serviceClass=" +
                    clazz.getName());
        }
        // Afterwards, new requests fail at once with this reason if it is non-empty; with an empty
        // or null reason they queue again, as for a newly created service.
        livingService.available = false;
        livingService.reason = reason;
        notifyServiceRequestFailedInLoop(livingService.serviceName, livingService.reason);
    }

    /**
     * Depending on the path, it is called on the event loop thread or, for competing items, on the
     * main thread.
     */
    public interface ServiceCallback<T> {

        void onSuccess(T t);

        void onFailure(CallException e);
    }

    /**
     * Action doServiceOperation applies to the resolved LivingService, on the event loop thread.
     */
    private interface ServiceOperation {

        void onOperate(LivingService livingService);
    }

    /**
     * Pairs a queued request with the work to post once its service becomes available; the request
     * is kept for timeout checks and failure replies.
     */
    static class RequestRunnable {

        ParcelRequest request;
        Runnable runnable;

        RequestRunnable(ParcelRequest request, Runnable runnable) {
            this.request = request;
            this.runnable = runnable;
        }

        boolean timeout() {
            // Sticky requests never time out; others time out once the time since getWhen()
            // exceeds getTimeout(), measured with System.currentTimeMillis(). With when=1000 and
            // timeout=500, time 1500 is not timed out, while 1501 is.
            return !request.getConfig().isStickily() && System.currentTimeMillis() - request.getWhen() > request.getConfig().getTimeout();
        }
    }

    /**
     * Registry entry pairing a created service with its configured name and its availability
     * state, which notifyServiceAvailable and notifyServiceUnavailable set on the loop thread.
     */
    static class LivingService {

        Class<? extends RobotService> serviceClass;
        String serviceName;
        RobotService service;
        /**
         * Starts false, so a fresh service takes requests only into the queue until it is
         * announced available.
         */
        volatile boolean available;
        // Why the service is unavailable; pending requests fail with it when set
        volatile String reason;

        LivingService(Class<? extends RobotService> serviceClass, String serviceName, RobotService service) {
            this.serviceClass = serviceClass;
            this.serviceName = serviceName;
            this.service = service;
        }

        public RobotService getService() {
            return service;
        }

        /**
         * Leaves out available and reason, so log lines show identity only.
         */
        @Override
        public String toString() {
            return "LivingService{" +
                    "serviceClass=" + serviceClass +
                    ", serviceName='" + serviceName +
                    ", service=" + service +
                    '}';
        }
    }
}
