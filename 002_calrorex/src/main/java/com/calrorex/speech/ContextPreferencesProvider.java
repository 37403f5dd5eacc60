/*
 * Lets other processes store, read and delete named speech context strings, which are kept in a
 * DefaultSpeechContextPool. Writes come through call with a key, a context, a caller binder and a
 * persistence flag. Reads go through query on get and getall URIs, and removal through delete on
 * remove URIs. A non-persistent context is tied to its caller's binder: the provider links to that
 * binder's death and, when it dies, drops every context stored with it. Persistent contexts are
 * unlinked and outlive their caller. Every entry point is synchronized on the provider, so the
 * binder tables and the pool change under one lock.
 */
package com.calrorex.speech;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.BundleCompat;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContextPreferencesProvider extends ContentProvider {

    /**
     * Keys of the Bundle returned by call; RESULT_INFO is filled only on failure.
     */
    private static final String RESULT_CODE = "result";
    private static final String RESULT_INFO = "result_info";

    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 0;

    //============== uri定义 ==============//
    private static final int GET_CONTENT_URI_CODE = 100;
    private static final int GET_ALL_CONTENT_URI_CODE = 101;
    private static final int DELETE_CONTENT_URI_CODE = 102;
    private static final int PUT_CONTENT_URI_CODE = 103;

    /**
     * The key is always read as the third path segment, so get/a/b and remove/a/b both name key b.
     */
    private static final String mGetPath = "get/*/*/";
    private static final String mGetAllPath = "getall/*/";
    private static final String mDeletePath = "remove/*/*/";
    private static final String mPutPath = "put";

    private static final String AUTHORITY = "com.calrorex.speech.provider.context";

    private UriMatcher mUriMatcher;

    /**
     * Maps each non-persistent context key to the binder of the caller that stored it; one binder
     * can own several keys.
     */
    private Hashtable<String, IBinder> mBinderHashtable; //绑定的链接
    /**
     * Holds one death recipient per distinct binder, so a binder that owns several keys is linked
     * to death only once.
     */
    private Hashtable<IBinder, IBinder.DeathRecipient> mBinderDeathRecipientHashtable;

    private DefaultSpeechContextPool mDefaultSpeechContextPool; // context的内存池

    /**
     * binder 死亡处理
     */
    private synchronized void onBinderDied(IBinder iBinder) {
        // Synchronized like the entry points: a death notice that arrives during call waits, then
        // removes the context that call has just inserted.
        mBinderDeathRecipientHashtable.remove(iBinder);
        Iterator<Map.Entry<String, IBinder>> iterator = mBinderHashtable.entrySet().iterator();
        // Keys are gathered during iteration and contexts removed afterwards, so the pool is not
        // touched while the binder map is being walked.
        Set<String> keySet = Collections.newSetFromMap(new Hashtable<String, Boolean>()); //创建一个线程安全的set
        while (iterator.hasNext()) {
            Map.Entry<String, IBinder> binderMap = iterator.next();

            if (binderMap.getValue() == iBinder) { //如果是同一个
                keySet.add(binderMap.getKey()); //保存需要清除的key
                iterator.remove(); //删除绑定的记录
            }
        }

        for (String key :
                keySet) {
            mDefaultSpeechContextPool.unsetContext(key); //删除对应的context
        }

    }
    /************** provider 逻辑 -- start ******************/

    @Override
    public boolean onCreate() {
        // Tables and pool are built here because the pool needs getContext(), which is available
        // once onCreate runs.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(
                AUTHORITY, mGetPath, GET_CONTENT_URI_CODE);
        mUriMatcher.addURI(
                AUTHORITY, mGetAllPath, GET_ALL_CONTENT_URI_CODE);
        mUriMatcher.addURI(
                AUTHORITY, mDeletePath, DELETE_CONTENT_URI_CODE);
        mUriMatcher.addURI(
                AUTHORITY, mPutPath, PUT_CONTENT_URI_CODE);

        mBinderHashtable = new Hashtable<>();
        mBinderDeathRecipientHashtable = new Hashtable<>();

        mDefaultSpeechContextPool = new DefaultSpeechContextPool(getContext());

        return true;
    }

    @Override
    public synchronized Bundle call(@NonNull String method,
                                    @Nullable String arg,
                                    @Nullable Bundle extras) {
        Bundle resultBundle = new Bundle();
        if(extras == null){ //直接为空就返回了
            resultBundle.putInt(RESULT_CODE, RESULT_FAIL);
            resultBundle.putString(RESULT_INFO, "Empty data");
            return resultBundle;
        }

        // The method name and arg are not read; any call whose extras carry a non-empty key and
        // context and a live binder stores the context.
        String key = extras.getString("key");
        String context = extras.getString("context");

        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(context)){
            resultBundle.putInt(RESULT_CODE, RESULT_FAIL);
            resultBundle.putString(RESULT_INFO, "Empty key or context");
            return resultBundle;
        }

        IBinder binder = BundleCompat.getBinder(extras, "binder");
        // Absent is_persistent reads as false, so the context is tied to the binder by default.
        boolean isPersistent = extras.getBoolean("is_persistent");

        // A binder is required even for persistent contexts and must be alive at call time.
        if(binder == null || !binder.isBinderAlive()){
            resultBundle.putInt(RESULT_CODE, RESULT_FAIL);
            resultBundle.putString(RESULT_INFO, "Binder is null or dead");
            return resultBundle;
        }

        // Linking runs first so a persistent put also drops any binder tie left by an earlier
        // non-persistent put of the same key.
        linkBinderWithContextLock(key, binder, isPersistent);
        mDefaultSpeechContextPool.insert(key, context, isPersistent);
        resultBundle.putInt(RESULT_CODE, RESULT_SUCCESS);

        return resultBundle;
    }

    @Nullable
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // URIs that match neither get nor getall, including put and remove, return a null cursor
        // rather than an empty one.
        final int code = mUriMatcher.match(uri);

        switch (code) {
            case GET_ALL_CONTENT_URI_CODE:

                cursor = buildQueryAllCursorLock();

                break;
            case GET_CONTENT_URI_CODE:

                String key = getKeyFromUri(uri);
                if (key != null) cursor = buildSingleContextCursorLock(key);

                break;
            default:
                break;
        }

        return cursor;
    }

    /**
     * Has a single context column and at most one row; an unknown key yields an empty cursor.
     */
    private synchronized Cursor buildSingleContextCursorLock(String key) {
        final String[] columns = {"context"};
        MatrixCursor cursor = new MatrixCursor(columns);

        String context = mDefaultSpeechContextPool.getContext(key);
        if (context != null) {
            Object[] values = {context};
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * One row per cached key, in the Hashtable's iteration order, which is unspecified.
     */
    private synchronized Cursor buildQueryAllCursorLock() {
        final String[] columns = {"key", "context"};
        MatrixCursor cursor = new MatrixCursor(columns);

        Map<String, String> allContext = mDefaultSpeechContextPool.getContexts();
        for (Map.Entry<String, String> entry :
                allContext.entrySet()) {
            cursor.addRow(new Object[]{entry.getKey(), entry.getValue()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing; contexts are written only through call.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        final int code = mUriMatcher.match(uri);
        final String key = getKeyFromUri(uri);

        // Delete counts 1 for any non-empty key, even when nothing was stored under it.
        if (code == DELETE_CONTENT_URI_CODE) return deleteContextLock(key);

        return 0;
    }

    private int deleteContextLock(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Clears both cache and persisted copy, then the binder tie, so a later binder death
            // does not touch this key.
            mDefaultSpeechContextPool.unsetContext(key);
            unlinkBinderByKeyLock(key);
            return 1;
        }

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated here; a context is replaced by another call with the same key.
        return 0;
    }

    /************** provider 逻辑 -- end ******************/

    /**
     * 将指定的binder和context关联
     *
     * @param key           上下文对应的key
     * @param currentBinder binder
     * @param ifPersistent  需要持久化
     */
    private void linkBinderWithContextLock(String key,
                                           IBinder currentBinder,
                                           boolean ifPersistent) {
        //持久化，那么需要将它取消掉
        if (ifPersistent) {
            // A persistent context must outlive its caller, so any earlier tie for this key is
            // removed and no new one is made.
            unlinkBinderByKeyLock(key);
            return;
        }

        // 正是绑定的时候放入hashTable
        putBinderAndDeathRecipientLock(currentBinder);

        //是否是已经在的
        if (!mBinderHashtable.containsKey(key)) {
            mBinderHashtable.put(key, currentBinder);
        } else {
            // Example: key k stored by binder A is put again by binder B; k now maps to B, and A's
            // death link is dropped only if no other key still maps to A.
            IBinder formerBinder = mBinderHashtable.get(key);

            //如果之前已经存在了
            if (formerBinder != currentBinder) {
                mBinderHashtable.put(key, currentBinder);

                //若不是又有重新绑定了，那么清理或删除相应的死亡监听
                if (!mBinderHashtable.containsValue(formerBinder)) {
                    removeBinderAndDeathRecipientLock(formerBinder);
                }
            }
        }
    }

    private void unlinkBinderByKeyLock(String key) {
        // The binder keeps its death link while any other key still maps to it.
        IBinder iBinder = mBinderHashtable.remove(key);

        if (iBinder != null) {

            if (!mBinderHashtable.containsValue(iBinder)) {
                removeBinderAndDeathRecipientLock(iBinder);
            }

        }
    }

    private void removeBinderAndDeathRecipientLock(IBinder iBinder) {
        // Checked first because a binder whose linkToDeath failed has no recipient in the table.
        if (mBinderDeathRecipientHashtable.containsKey(iBinder)) {
            IBinder.DeathRecipient deathRecipient =
                    mBinderDeathRecipientHashtable.remove(iBinder);

            iBinder.unlinkToDeath(deathRecipient, 0);
        }
    }

    /**
     * 保存binder和它的death，并监听binder的死亡
     *
     * @param iBinder binder
     */
    private void putBinderAndDeathRecipientLock(final IBinder iBinder) {
        // Only the first key stored for a binder links a recipient; later keys reuse it.
        if (!mBinderDeathRecipientHashtable.containsKey(iBinder)) {
            final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    onBinderDied(iBinder);
                }
            };

            try {
                iBinder.linkToDeath(deathRecipient, 0);
                mBinderDeathRecipientHashtable.put(iBinder, deathRecipient);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private String getKeyFromUri(Uri uri) {
        if (uri != null) {
            List<String> list = uri.getPathSegments();

            // Example: path segments [get, a, b] give b; fewer than three segments give null.
            if (list != null && list.size() > 2)
                return list.get(2);
        }

        return null;
    }
}
