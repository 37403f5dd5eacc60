/*
 * Talks to the speech context content provider, running each operation on a cached thread pool and
 * reporting through a DeferredObject that is returned before the work runs. Writes go through
 * ContentResolver.call with a set_context extras Bundle, removals through delete on a /remove URI,
 * and reads through query on /get or /getall URIs whose context column is parsed and validated as
 * JSON. A SpeechContextException thrown inside a task rejects the promise unchanged; any other
 * RuntimeException, such as from a missing provider, is wrapped with CODE_SERVICE_UNAVAILABLE.
 */
package com.calrorex.speech;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.support.v4.app.BundleCompat;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.json.JsonObjectString;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class SpeechContextProxy implements SpeechContextPool<String, JsonObjectString> {
    /**
     * One Binder shared by every instance in the process and sent with each set_context call under
     * the binder key.
     */
    private static final Binder sBinder = new Binder();
    private final ContentResolver mResolver;
    private final Executor mExecutor;

    public SpeechContextProxy(Context context) {
        this.mResolver = context.getContentResolver();
        // A cached pool starts threads as needed and reuses idle ones, so concurrent calls run in
        // parallel rather than queueing.
        this.mExecutor = Executors.newCachedThreadPool();
    }

    @Override
    public Promise<Void, SpeechContextException> setContext(final String key, final JsonObjectString context) {
        final DeferredObject<Void, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setContext(key, context, false);
                    // Reached only when the call returned without throwing; the provider's reply
                    // is not inspected.
                    promise.resolve(null);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                } catch (RuntimeException e) {
                    // The provider is missing or refuses this app.
                    promise.reject(new SpeechContextException(
                            SpeechContextException.CODE_SERVICE_UNAVAILABLE, e));
                }
            }
        });

        return promise;
    }

    /**
     * persistent becomes the is_persistent flag: false from setContext, true from
     * setPersistentContext. The context is sent as its JSON text.
     */
    private void setContext(String key, JsonObjectString context, boolean persistent) throws SpeechContextException {
        Bundle extras = new Bundle();
        extras.putString(SpeechConstants.COLUMN_KEY, key);
        // The context travels as its toString() JSON text; a null context throws
        // NullPointerException here, which the calling task wraps as CODE_SERVICE_UNAVAILABLE.
        extras.putString(SpeechConstants.COLUMN_CONTEXT, context.toString());
        extras.putBoolean(SpeechConstants.BUNDLE_IS_PERSISTENT, persistent);
        // BundleCompat.putBinder stores the IBinder in the Bundle through the support library, so
        // the same code works below API 18.
        BundleCompat.putBinder(extras, SpeechConstants.BUNDLE_BINDER, sBinder);
        // The Bundle returned by call is ignored, so only a thrown exception marks a failed write.
        mResolver.call(getMainUri(), SpeechConstants.METHOD_SET_CONTEXT, null, extras);
    }

    @Override
    public Promise<Void, SpeechContextException> setPersistentContext(final String key,
                                                                      final JsonObjectString context) {
        final DeferredObject<Void, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same path as setContext except the is_persistent flag is true.
                    setContext(key, context, true);
                    promise.resolve(null);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                } catch (RuntimeException e) {
                    promise.reject(new SpeechContextException(
                            SpeechContextException.CODE_SERVICE_UNAVAILABLE, e));
                }
            }
        });

        return promise;
    }

    @Override
    public Promise<Void, SpeechContextException> unsetContext(final String key) {
        final DeferredObject<Void, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    unsetContextByKey(key);
                    promise.resolve(null);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                } catch (RuntimeException e) {
                    promise.reject(new SpeechContextException(
                            SpeechContextException.CODE_SERVICE_UNAVAILABLE, e));
                }
            }
        });

        return promise;
    }

    private void unsetContextByKey(String key) throws SpeechContextException {
        Uri uri = getDeleteUri(key);
        // The deleted-row count is not checked, so removing a key that does not exist still
        // resolves the promise.
        mResolver.delete(uri, null, null);
    }

    @Override
    public Promise<JsonObjectString, SpeechContextException> getContext(final String key) {
        final DeferredObject<JsonObjectString, SpeechContextException> promise = new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObjectString contextObject = getContextByKey(key);
                    promise.resolve(contextObject);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                } catch (RuntimeException e) {
                    promise.reject(new SpeechContextException(
                            SpeechContextException.CODE_SERVICE_UNAVAILABLE, e));
                }
            }
        });

        return promise;
    }

    private JsonObjectString getContextByKey(String key) throws SpeechContextException {
        Uri uri = getSingleContextUri(key);
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, null, null, null, null);
            // Only the first row is read; a null cursor or an empty result falls through to
            // EMPTY_OBJECT.
            if (cursor != null && cursor.moveToFirst()) {
                int index_context = cursor.getColumnIndex(SpeechConstants.COLUMN_CONTEXT);
                String rawContext = cursor.getString(index_context);
                JsonObjectString context = JsonObjectString.from(rawContext);
                // A JSONException from parsing or validate() is turned below into
                // CODE_SERVICE_INTERNAL_ERROR.
                context.validate();
                return context;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //Error json format
            throw new SpeechContextException(SpeechContextException.CODE_SERVICE_INTERNAL_ERROR,"Error context json");
        }finally {
            // Runs on every path, including the return of a parsed context and the rethrow, so the
            // cursor is always closed once opened.
            if (cursor != null) cursor.close();
        }
        // A missing key resolves with EMPTY_OBJECT rather than null or a rejection.
        return JsonObjectString.EMPTY_OBJECT;
    }

    @Override
    public Promise<Map<String, JsonObjectString>, SpeechContextException> getContexts() {
        final DeferredObject<Map<String, JsonObjectString>, SpeechContextException> promise =
                new DeferredObject<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, JsonObjectString> contextMap = null;
                try {
                    contextMap = getAllContexts();
                    promise.resolve(contextMap);
                } catch (SpeechContextException e) {
                    promise.reject(e);
                } catch (RuntimeException e) {
                    promise.reject(new SpeechContextException(
                            SpeechContextException.CODE_SERVICE_UNAVAILABLE, e));
                }
            }
        });
        return promise;
    }

    /**
     * Builds a fresh map from every row of the getall query; one row with invalid JSON fails the
     * whole read, and a repeated key keeps the context of the later row.
     */
    private Map<String, JsonObjectString> getAllContexts() throws SpeechContextException {
        Map<String, JsonObjectString> contextMap = new HashMap<>();
        Uri uri = getAllContextUri();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, null, null, null, null);
            // A null cursor leaves the map empty, so the promise resolves with an empty map.
            if (cursor != null) {
                // Column positions are looked up once before the loop and reused for every row.
                int index_key = cursor.getColumnIndex(SpeechConstants.COLUMN_KEY);
                int index_context = cursor.getColumnIndex(SpeechConstants.COLUMN_CONTEXT);
                // The cursor starts before the first row, so moveToNext visits the first row too
                // and stops after the last.
                while (cursor.moveToNext()) {
                    String rawContext = cursor.getString(index_context);
                    JsonObjectString context = JsonObjectString.from(rawContext);
                    context.validate();
                    contextMap.put(cursor.getString(index_key), context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //Error json format
            throw new SpeechContextException(SpeechContextException.CODE_SERVICE_INTERNAL_ERROR,"Error context json");
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return contextMap;
    }

    private Uri getSingleContextUri(String key) {
        return Uri.parse("content://" + SpeechConstants.AUTHORITY_CONTEXT +
                "/get/" + SpeechConstants.SP_SPEECH_CONTEXT + "/" + key);
    }

    private Uri getAllContextUri() {
        return Uri.parse("content://" + SpeechConstants.AUTHORITY_CONTEXT +"/getall/"
                + SpeechConstants.SP_SPEECH_CONTEXT);
    }

    private Uri getDeleteUri(String key) {
        return Uri.parse("content://" + SpeechConstants.AUTHORITY_CONTEXT + "/remove/"
                + SpeechConstants.SP_SPEECH_CONTEXT + "/" +key );
    }

    private Uri getPutUri(String key) {
        return Uri.parse("content://" + SpeechConstants.AUTHORITY_CONTEXT + "/put");
    }

    /**
     * Bare authority URI used as the target of the set_context call.
     */
    private Uri getMainUri(){ return Uri.parse("content://" + SpeechConstants.AUTHORITY_CONTEXT); }
}
