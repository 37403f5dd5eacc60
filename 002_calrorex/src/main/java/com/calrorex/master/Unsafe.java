/*
 * Holds the single set of runtime objects of this process and gives framework code access to them.
 * The constructor builds them in dependency order. First come the connection to the master and the
 * IPC callable on it, then the subscribers and publisher. Next are the marshaller factories, with
 * the Parcelable one preset, and the global call callable. Last come the service fetcher and the
 * lifecycles, which share one manifest source. initialize creates the instance once, and get
 * throws until then.
 */
package com.calrorex.master;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.call.CallMasterCallable;
import com.calrorex.call.IPCByMasterCallable;
import com.calrorex.competition.CompetitionObservable;
import com.calrorex.component.validate.ManifestComponentInfoSource;
import com.calrorex.event.ConvenientPublisher;
import com.calrorex.event.ConvenientPublisherImpl;
import com.calrorex.event.LocalSubscriber;
import com.calrorex.manager.ServiceFetcher;
import com.calrorex.marshall.Marshaller;
import com.calrorex.marshall.MarshallerFactory;
import com.calrorex.marshall.ParcelableMarshaller;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.service.ServiceLifecycle;
import com.calrorex.skill.SkillLifecycle;
import com.calrorex.transport.connection.Connection;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework's own access to the parts of the runtime in this process, made when
 * {@link Master} is initialized. Not for apps.
 */
public final class Unsafe {

    /**
     * Volatile, so get reads it without locking; it is assigned only after the constructor
     * returns.
     */
    private static volatile Unsafe sUnsafe;

    private final Context mApplicationContext;
    /**
     * Posts to the main looper; MasterConnection uses it to run tasks on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Field initializers run in order before the constructor body, so the IPC callable below
     * already sees this connection. The connection gets this before construction ends, while get()
     * still throws.
     */
    private final MasterConnection mMasterConnection = new MasterConnection(this);
    private final IPCByMasterCallable mIpcByMasterCallable =
            new IPCByMasterCallable(mMasterConnection);
    private final SkillParamCache mSkillParamCache = new SkillParamCache();
    /**
     * Two separate subscribers, one for app code and one for the framework; MasterConnection
     * delivers each event to both.
     */
    private final LocalSubscriber mSubscriberForSdkUser = new LocalSubscriber();
    private final LocalSubscriber mSubscriberInternal = new LocalSubscriber();
    private final ConvenientPublisher mPublisher = new ConvenientPublisherImpl(this);
    private final ConcurrentHashMap<String, MarshallerFactory> mMarshallerFactories =
            new ConcurrentHashMap<>();
    private final CallMasterCallable mGlobalCallMasterCallable;
    private final ServiceFetcher mServiceFetcher;
    private final ServiceLifecycle mServiceLifecycle;
    private final SkillLifecycle mSkillLifecycle;
    private final CompetitionObservable mCompetitionObservable;

    private Unsafe(Context applicationContext) {
        mApplicationContext = applicationContext;
        // The Parcelable factory is there from the start, and it creates a fresh
        // ParcelableMarshaller on each create call.
        mMarshallerFactories.put(ParcelableMarshaller.CONTENT_TYPE, new MarshallerFactory() {
            @Override
            public Marshaller create() {
                return new ParcelableMarshaller();
            }
        });
        // Built on the same IPC callable and main handler, with a request context of requester
        // type "global-context"; the competition observable below uses it.
        mGlobalCallMasterCallable = new CallMasterCallable(mIpcByMasterCallable, mMainHandler,
                new ParcelRequestContext.Builder("master")
                        .setRequesterType("global-context")
                        .build());
        mServiceFetcher = new ServiceFetcher(applicationContext);

        // Reading the manifest validates it, so validation ends here.
        ManifestComponentInfoSource source = new ManifestComponentInfoSource(applicationContext);
        // Both lifecycles share the one manifest source read above.
        mServiceLifecycle = new ServiceLifecycle(applicationContext, source, this);
        mSkillLifecycle = new SkillLifecycle(source, this);
        mCompetitionObservable = new CompetitionObservable(mGlobalCallMasterCallable, mMainHandler);
    }

    /**
     * Synchronizing around the null check means the first context wins and later calls change
     * nothing.
     */
    static synchronized void initialize(Context applicationContext) {
        if (sUnsafe == null) {
            sUnsafe = new Unsafe(applicationContext);
        }
    }

    /**
     * @throws IllegalStateException before {@link Master} is initialized
     */
    public static Unsafe get() {
        Unsafe unsafe = sUnsafe;
        if (unsafe == null) {
            throw new IllegalStateException("Master is not initialized.");
        }
        return unsafe;
    }

    /**
     * Public callers get only the Connection interface; the package-private getter below gives
     * Master the MasterConnection it connects.
     */
    public Connection getMasterConnection() {
        return mMasterConnection;
    }

    MasterConnection getMasterConnectionInternal() {
        return mMasterConnection;
    }

    public IPCByMasterCallable getIpcByMasterCallable() {
        return mIpcByMasterCallable;
    }

    public SkillParamCache getSkillParamCache() {
        return mSkillParamCache;
    }

    public Handler getHandlerOnMainThread() {
        return mMainHandler;
    }

    public ServiceFetcher getServiceFetcher() {
        return mServiceFetcher;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public CallMasterCallable getGlobalCallMasterCallable() {
        return mGlobalCallMasterCallable;
    }

    public ConvenientPublisher getPublisher() {
        return mPublisher;
    }

    public LocalSubscriber getSubscriberForSdkUser() {
        return mSubscriberForSdkUser;
    }

    public LocalSubscriber getSubscriberInternal() {
        return mSubscriberInternal;
    }

    /**
     * @return the factory, or null for a content type that has none
     */
    public MarshallerFactory getMarshallerFactory(String contentType) {
        // The null check comes first because ConcurrentHashMap.get throws NullPointerException for
        // a null key.
        return contentType == null ? null : mMarshallerFactories.get(contentType);
    }

    void addMarshallerFactory(String contentType, MarshallerFactory factory) {
        // Replaces any factory for the same type, including the preset Parcelable one;
        // ConcurrentHashMap rejects a null type or factory with NullPointerException.
        mMarshallerFactories.put(contentType, factory);
    }

    public ServiceLifecycle getServiceLifecycle() {
        return mServiceLifecycle;
    }

    public SkillLifecycle getSkillLifecycle() {
        return mSkillLifecycle;
    }

    public CompetitionObservable getCompetitionObservable() {
        return mCompetitionObservable;
    }

    /**
     * The components are validated while Unsafe is made, so they are when it can be had.
     */
    public void waitUntilComponentsValidated() {
    }

}
