/*
 * Exposes an Analytics module to other processes through ContentProvider.call. The query, getType,
 * insert, delete and update methods only log an error and return null or 0. onCreate posts module
 * creation to the main thread and returns at once. The creation callback stores the module, raises
 * mLoaded and wakes any waiting threads. Every call first blocks in waitUntilLoaded until that has
 * happened, then dispatches on the method name and answers with a Bundle whose int "retCode" is 0
 * on success.
 */
package com.calrorex.analytics.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.analytics.Analytics;
import com.calrorex.analytics.Event;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.ServiceModules;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

public class AnalyticsContentProvider extends ContentProvider {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("Analytics-provider");

    /**
     * Both fields are volatile and are written module first, then flag, so a thread that reads
     * mLoaded as true also sees the module without taking the lock.
     */
    private volatile boolean mLoaded;
    private volatile Analytics mAnalytics;

    @Override
    public boolean onCreate() {
        // Creation is posted rather than run inline, so onCreate returns true before the module
        // exists; calls that arrive earlier wait in waitUntilLoaded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    ServiceModules.getModuleCreator(Analytics.class).createModule(
                            Analytics.class,
                            new ModuleCreatedNotifier<Analytics>() {

                                @Override
                                public void notifyModuleCreated(Analytics module) {
                                    mAnalytics = module;
                                    mLoaded = true;

                                    // notifyAll must hold the same monitor that waitUntilLoaded
                                    // waits on; because mLoaded is already true here, a woken
                                    // waiter's loop check passes and it returns.
                                    synchronized (AnalyticsContentProvider.this) {
                                        AnalyticsContentProvider.this.notifyAll();
                                    }
                                }

                            }
                    );
                } catch (ModuleNotFoundException e) {
                    // When no Analytics module has been declared, the lookup's
                    // ModuleNotFoundException becomes an IllegalStateException thrown from the
                    // posted Runnable on the main thread.
                    throw new IllegalStateException(
                            "Not invoke ServiceModules.declare(Analytics.class, ...) in your application's onCreate."
                    );
                }
            }

        });

        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Blocks the calling thread until the module is ready, so getStrategy and recordEvent run
        // only after mAnalytics has been assigned.
        waitUntilLoaded();

        switch (method) {
            case "getStrategy":
                return getStrategy();
            case "recordEvent":
                return recordEvent(extras);
            default:
                // Any other name returns retCode -11, extRetCode 0 (from the three-argument
                // errorRet) and the message "Unknown method".
                return errorRet(-11, "Unknown method");
        }
    }

    private void waitUntilLoaded() {
        // Fast path: once the module has loaded, later calls skip the monitor entirely.
        if (mLoaded) {
            return;
        }

        synchronized (this) {
            // The loop guards against spurious wakeups; an interrupt restores the thread's
            // interrupt status and the loop keeps waiting instead of returning before the module
            // is loaded.
            while (!mLoaded) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private Bundle getStrategy() {
        Bundle ret = new Bundle();
        ret.putInt("retCode", 0);
        ret.putParcelable("strategy", mAnalytics.getStrategy());
        return ret;
    }

    private Bundle recordEvent(Bundle extras) {
        if (extras == null) {
            LOGGER.w("Argument extras is null.");
            return errorRet(
                    -11,
                    "Illegal extra bundle which is null."
            );
        }

        // The class loader must be set before the Parcelable is read, because a Bundle from
        // another process may otherwise fail to resolve the Event class.
        extras.setClassLoader(getClass().getClassLoader());

        Event event = extras.getParcelable("recordEvent");
        mAnalytics.recordEvent(event);

        return succRet();
    }

    private Bundle succRet() {
        Bundle bundle = new Bundle();
        bundle.putInt("retCode", 0);
        return bundle;
    }

    private Bundle errorRet(int retCode, String retMessage) {
        return errorRet(
                retCode,
                0,
                retMessage
        );
    }

    /**
     * Error bundles carry retCode, extRetCode and retMessage, while succRet bundles carry only
     * retCode 0, so callers should read the other keys only when retCode is non-zero.
     */
    private Bundle errorRet(int retCode, int extRetCode, String retMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("retCode", retCode);
        bundle.putInt("extRetCode", extRetCode);
        bundle.putString("retMessage", retMessage);
        return bundle;
    }

    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        LOGGER.e("Unsupported operation.");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        LOGGER.e("Unsupported operation.");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LOGGER.e("Unsupported operation.");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LOGGER.e("Unsupported operation.");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LOGGER.e("Unsupported operation.");
        return 0;
    }

}
