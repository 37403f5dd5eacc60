/*
 * Exposes an app's ResourceProvider module to other processes through ContentProvider.call and
 * packs each result into a Bundle with a numeric "retCode". onCreate schedules module creation on
 * the main looper and returns at once, while call blocks in waitUntilLoaded until the creation
 * callback has stored the module and set mLoaded. "GET_LIST" returns all resources of a type; the
 * other methods need a "uri" in the extras and are dispatched by operateSingleResource. Provider
 * failures become error bundles, whereas a cancelled promise is rethrown as IllegalStateException.
 * The standard query, insert, update, delete and getType operations return null or 0.
 */
package com.calrorex.resource.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calrorex.async.CancelledException;
import com.calrorex.resource.Resource;
import com.calrorex.resource.ResourceException;
import com.calrorex.resource.ResourceProvider;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.ServiceModules;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseResourceContentProvider extends ContentProvider {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("BaseResourceContentProvider");

    /**
     * Written once by the module-created callback; volatile so the threads serving call see the
     * assignment.
     */
    private volatile ResourceProvider mResourceProvider;

    /**
     * Set only after mResourceProvider is assigned; because both fields are volatile, a thread
     * that reads true here also sees the module.
     */
    private volatile boolean mLoaded;

    @Override
    public boolean onCreate() {
        // Module creation runs in a main-looper post instead of inside onCreate; if no
        // ResourceProvider was declared, the ModuleNotFoundException surfaces as an
        // IllegalStateException on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceModules.getModuleCreator(ResourceProvider.class).createModule(
                            ResourceProvider.class, new ModuleCreatedNotifier<ResourceProvider>() {
                                @Override
                                public void notifyModuleCreated(ResourceProvider module) {
                                    mResourceProvider = module;
                                    mLoaded = true;

                                    // Waiters in waitUntilLoaded sleep on this provider's monitor,
                                    // so notifyAll has to be issued while holding that same lock.
                                    synchronized (BaseResourceContentProvider.this) {
                                        BaseResourceContentProvider.this.notifyAll();
                                    }
                                }
                            });
                } catch (ModuleNotFoundException e) {
                    throw new IllegalStateException(
                            "Not invoke ServiceModules.declare(ResourceProvider.class, ...) in your application's onCreate.");
                }
            }
        });

        return true;
    }

    /**
     * Reports every outcome in the returned Bundle: "retCode" 0 on success, otherwise the error
     * code plus "extRetCode" and "retMessage". Provider promises are awaited synchronously with
     * get().
     */
    @Override
    public Bundle call(String method, String type, Bundle extras) {
        waitUntilLoaded();

        if (TextUtils.isEmpty(type)) {
            return errorRet(ResourceException.CODE_SERVICE_INTERNAL_ERROR, "Unsupported type. type=" + type);
        }

        // Handled before the extras checks, so a list request works even with a null extras
        // bundle.
        if ("GET_LIST".equals(method)) {
            try {
                List<Resource<Parcelable>> resourceList = mResourceProvider.getResourceList(type)
                        .get();

                Bundle result = succRet();
                result.putParcelableArrayList("retContent",
                        new ArrayList<Parcelable>(resourceList));

                return result;
            } catch (ResourceException e) {
                return errorRet(e.getCode(), e.getExtCode(), e.getMessage());
            } catch (CancelledException e) {
                throw new IllegalStateException(e);
            }
        }

        if (extras == null) {
            return errorRet(ResourceException.CODE_SERVICE_INTERNAL_ERROR, "Illegal extra bundle which is null.");
        }
        // The incoming Bundle is unparcelled with this class's loader so that app-defined
        // Parcelables stored under "uri" and "resource" can be instantiated.
        extras.setClassLoader(getClass().getClassLoader());

        Uri uri = extras.getParcelable("uri");
        if (uri == null) {
            return errorRet(ResourceException.CODE_SERVICE_INTERNAL_ERROR, "Illegal extra bundle which has no uri.");
        }

        return operateSingleResource(method, type, uri, extras);
    }

    /**
     * The unlocked check is a fast path once loading is done; otherwise the flag is rechecked
     * under the lock in a loop to cover spurious wakeups, and an interrupt only restores the
     * interrupt status before the loop goes on waiting.
     */
    private void waitUntilLoaded() {
        if (mLoaded) {
            return;
        }

        synchronized (this) {
            while (!mLoaded) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private Bundle errorRet(int code, String msg) {
        return errorRet(code, 0, msg);
    }

    /**
     * Builds the error shape shared by all failures; the two-argument overload passes 0 as the
     * extended code.
     */
    private Bundle errorRet(int code, int extCode, String msg) {
        Bundle ret = new Bundle();

        ret.putInt("retCode", code);
        ret.putInt("extRetCode", extCode);
        ret.putString("retMessage", msg);

        return ret;
    }

    private Bundle succRet() {
        Bundle ret = new Bundle();
        ret.putInt("retCode", 0);

        return ret;
    }

    /**
     * GET and DELETE need only the uri, while POST, PUT and PATCH also read the "resource"
     * Parcelable from the extras. Any other method name yields CODE_SERVICE_INTERNAL_ERROR with
     * "Unknown method.".
     */
    private Bundle operateSingleResource(String method, String type, Uri uri, Bundle extras) {
        try {
            if ("GET".equals(method)) {
                return succRetWithContent(mResourceProvider.getResource(type, uri).get());
            }

            if ("DELETE".equals(method)) {
                return succRetWithContent(mResourceProvider.deleteResource(type, uri).get());
            }

            @SuppressWarnings("unchecked") Resource<Parcelable> resource = extras.getParcelable("resource");

            if ("POST".equals(method)) {
                return succRetWithContent(
                        mResourceProvider.postResource(type, uri, resource).get());
            }

            if ("PUT".equals(method)) {
                return succRetWithContent(
                        mResourceProvider.putResource(type, uri, resource).get());
            }

            if ("PATCH".equals(method)) {
                return succRetWithContent(
                        mResourceProvider.patchResource(type, uri, resource).get());
            }

            return errorRet(ResourceException.CODE_SERVICE_INTERNAL_ERROR, "Unknown method.");
        } catch (ResourceException e) {
            return errorRet(e.getCode(), e.getExtCode(), e.getMessage());
        } catch (CancelledException e) {
            throw new IllegalStateException(e);
        }
    }

    private Bundle succRetWithContent(Resource<Parcelable> resource) {
        Bundle ret = new Bundle();
        ret.putInt("retCode", 0);
        ret.putParcelable("retContent", resource);

        return ret;
    }


    /**
     * Only call is served; these overrides exist because ContentProvider declares them abstract.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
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
