/*
 * Holds speech context strings by key in a Hashtable cache, and keeps only the contexts marked
 * persistent in the private "sp_speech_context" SharedPreferences. The cache is loaded from those
 * preferences at construction, so persisted contexts come back after a restart. Each write updates
 * the cache first, then persists the value or removes it from storage.
 */
package com.calrorex.speech;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.Map;

/**
 * Context 的池化管理
 */
public class DefaultSpeechContextPool {

    private SharedPreferences mSharedPreferences;

    /**
     * 内存缓存
     */
    private Map<String, String> mContextCacheTable;

    public DefaultSpeechContextPool(Context context) {
        mSharedPreferences = context.getSharedPreferences(
                "sp_speech_context", Context.MODE_PRIVATE
        );

        // Preloads every persisted entry; each stored value is cast to String.
        mContextCacheTable = getPersistentContext(); //初始化
    }

    public String getContext(String key) {
        return mContextCacheTable.get(key);
    }

    public Map<String, String> getContexts() {
        // Returns the live cache map itself, so later inserts and removals show through it.
        return mContextCacheTable;
    }

    private Map<String, String> getPersistentContext() {
        Map<String, String> map = new Hashtable<>();

        Map<String, ?> spMap = mSharedPreferences.getAll();
        if (spMap != null && !spMap.isEmpty()) {
            for (Map.Entry<String, ?> entry :
                    spMap.entrySet()) {
                map.put(entry.getKey(), (String) entry.getValue());
            }

            return map;
        } else return map;
    }

    public void insert(String key, String speechContext, boolean persistent) {
        mContextCacheTable.put(key, speechContext);

        // A non-persistent insert also deletes any stored value, so a restart cannot bring back an
        // older persistent context for this key.
        if (persistent) putPersistentContext(key, speechContext);
        else deletePersistent(key);
    }

    public void unsetContext(String key) {
        mContextCacheTable.remove(key);
        deletePersistent(key);
    }

    private void deletePersistent(String key) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(key);

        // commit writes synchronously, so storage is up to date when insert or unsetContext
        // returns.
        editor.commit();
    }

    private void putPersistentContext(String key, String speechContext) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, speechContext);

        editor.commit();
    }
}
