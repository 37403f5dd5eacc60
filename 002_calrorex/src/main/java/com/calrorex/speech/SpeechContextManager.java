/*
 * Entry point for speech contexts: it checks arguments on the caller's thread, then hands each
 * call to a SpeechContextProxy built on the application context. A bad key or context fails at
 * once with IllegalArgumentException instead of a rejected promise, while provider errors arrive
 * later through the returned promise. getContexts takes no argument and is forwarded unchecked.
 */
package com.calrorex.speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrorex.async.Promise;
import com.calrorex.context.RobotContext;
import com.calrorex.json.JsonObjectString;

import java.util.Map;

import org.json.JSONException;

public class SpeechContextManager implements SpeechContextPool<String, JsonObjectString>{
    private SpeechContextProxy mSpeechContextProxy;

    public static final String SERVICE = SpeechConstants.SERVICE_CONTEXT;

    /**
     * The second argument must be an Android Context; anything else, including null, is logged and
     * rejected with IllegalArgumentException, so no instance exists without a proxy.
     */
    private SpeechContextManager(RobotContext robotContext, Object object) throws IllegalArgumentException {
        if (object instanceof Context) {
            // Taking the application context keeps the proxy from holding a shorter-lived Context
            // such as an Activity.
            mSpeechContextProxy = new SpeechContextProxy(((Context) object).getApplicationContext());
        } else {
            Log.e(SpeechContextManager.class.getName(), "Init SpeechContextManager fail,Erorr context object");
            throw new IllegalArgumentException("Init SpeechContextManager fail,Erorr context object");
        }
    }

    @Override
    public Promise<Void, SpeechContextException> setContext(String key, JsonObjectString context)
            throws IllegalArgumentException {
        validateKey(key);
        validateContext(context);
        return mSpeechContextProxy.setContext(key,context);
    }

    @Override
    public Promise<Void, SpeechContextException> setPersistentContext(String key, JsonObjectString context)
            throws IllegalArgumentException {
        validateKey(key);
        validateContext(context);
        return mSpeechContextProxy.setPersistentContext(key,context);
    }

    @Override
    public Promise<Void, SpeechContextException> unsetContext(String key) throws IllegalArgumentException {
        validateKey(key);
        return mSpeechContextProxy.unsetContext(key);
    }

    @Override
    public Promise<JsonObjectString, SpeechContextException> getContext(String key) throws IllegalArgumentException {
        validateKey(key);
        return mSpeechContextProxy.getContext(key);
    }

    @Override
    public Promise<Map<String, JsonObjectString>, SpeechContextException> getContexts() {
        return mSpeechContextProxy.getContexts();
    }

    /**
     * Rejects null and any context whose validate() throws JSONException; the JSONException is not
     * attached as the cause.
     */
    private void validateContext(JsonObjectString context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null");
        }

        try {
            context.validate();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Error context json");
        }
    }

    /**
     * TextUtils.isEmpty rejects both null and a zero-length key; a key made only of spaces passes.
     */
    private void validateKey(String key) throws IllegalArgumentException {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Empty key!");
        }
    }
}
