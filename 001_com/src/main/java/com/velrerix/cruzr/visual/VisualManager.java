/*
 * Binds to the visual service in its own app and relays camera, recognition and face data calls to
 * it, passing results back to registered listeners. init() must run first: it stores the context,
 * creates the listener list and binds. When the binding arrives, the manager notifies listeners,
 * registers one binder callback and replays any start request made while unbound. Results come
 * through VisualCallBack, which hands each event to every listener in turn. The start request id
 * is kept so stop() can end the latest request.
 */
package com.velrerix.cruzr.visual;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class VisualManager {

    private static final String TAG = "Visual-Manager";
    private static final String SERVICE_PACKAGE = "com.velrerix.cruzr.visual";
    private static final String SERVICE_ACTION = "com.velrerix.cruzr.visual.service.VisualService";

    public interface OnListener {
        void onDone(String result);

        void onFail(int errCode, String errMsg);

        void onProgress(String message);

        void onConnected();

        void onDisconnected();
    }

    private Context mContext;
    /**
     * Created in init(); addListener and the other list methods throw NullPointerException before
     * that. Being copy-on-write, iteration works on a snapshot, so listeners may add or remove
     * themselves inside a callback.
     */
    private CopyOnWriteArrayList<OnListener> mOnListenerList;

    /**
     * Non-null only while bound; isConnected() reports exactly this.
     */
    private IVisualInterface mVisualService;

    private VisualCallBack mVisualCallBack;

    /**
     * A start request waiting for the binding; cleared once a start reaches the service.
     */
    private VisualParam mParam;

    /**
     * Id of the latest start, used by stop() without arguments.
     */
    private String mRequestId;

    private static VisualManager sInstance;

    /**
     * Creates the instance lazily with a check, a lock and a second check, so concurrent first
     * calls build it once.
     */
    public static VisualManager getInstance() {
        if (sInstance == null) {
            synchronized (VisualManager.class) {
                if (sInstance == null) {
                    sInstance = new VisualManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mContext = context;
        mOnListenerList = new CopyOnWriteArrayList<OnListener>();
        // Calling init() again replaces the list, dropping listeners added earlier.
        bindVisualService();
    }

    public void addListener(OnListener listener) {
        mOnListenerList.add(listener);
    }

    public void removeListener(OnListener listener) {
        mOnListenerList.remove(listener);
    }

    public void clearListener() {
        mOnListenerList.clear();
    }

    public boolean isConnected() {
        return mVisualService != null;
    }

    /**
     * 连接视觉服务
     */
    public void bindVisualService() {
        Log.d(TAG, "bindVisualService");
        // The intent names both action and package, since Android requires an explicit package for
        // service binding.
        Intent intent = new Intent();
        intent.setAction(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // BIND_AUTO_CREATE starts the service if needed; the result arrives later in
        // mServiceConnection.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected : " + name);
            mVisualService = IVisualInterface.Stub.asInterface(service);
            for (OnListener onListener : mOnListenerList) {
                if (onListener != null)
                    onListener.onConnected();
            }
            // Registered after listeners hear onConnected and before the replayed start, so its
            // results reach the new callback.
            registerCallBack();
            // run a start request that was made before the service was bound
            if (mParam != null) {
                start(mParam);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected : " + name);
            mVisualService = null;
            for (OnListener onListener : mOnListenerList) {
                if (onListener != null)
                    onListener.onDisconnected();
            }
            // Listeners are dropped after a disconnect, so callers must add them again after
            // rebinding.
            mOnListenerList.clear();
        }
    };

    private void registerCallBack() {
        try {
            // A new callback object is made on each connection; the field holds it for
            // unRegisterCallBack.
            mVisualCallBack = new VisualCallBack();
            mVisualService.registerCallBack(mVisualCallBack);
        } catch (Exception e) {
            Log.e(TAG, "registerCallBack Exception ", e);
        }
    }

    /**
     * Only called from onDestroy while bound; a null mVisualCallBack skips the remote call.
     */
    private void unRegisterCallBack() {
        try {
            if (mVisualCallBack != null) {
                mVisualService.unRegisterCallBack(mVisualCallBack);
                mVisualCallBack = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "unRegisterCallBack Exception ", e);
        }
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        Log.i(TAG, "openCamera");
        try {
            // When unbound, mVisualService is null and the NullPointerException is caught and
            // logged, as with the other remote calls here.
            mVisualService.openCamera();
        } catch (Exception e) {
            Log.e(TAG, "openCamera Exception ", e);
        }
    }

    /**
     * 关闭相机
     */
    public void closeCamera() {
        Log.i(TAG, "closeCamera");
        try {
            mVisualService.closeCamera();
        } catch (Exception e) {
            Log.e(TAG, "closeCamera Exception ", e);
        }
    }

    /**
     * 启动视觉识别
     */
    public void start(VisualParam param) {
        // When unbound, the request is parked in mParam and a bind is started; onServiceConnected
        // calls start with it again.
        if (mVisualService == null) {
            mParam = param;
            bindVisualService();
            return;
        }
        mParam = null;
        // param must not be null here; an empty id is replaced with a random UUID and written back
        // into param, so the caller and stop() share it.
        if (TextUtils.isEmpty(param.getRequestId())) {
            mRequestId = UUID.randomUUID().toString();
            param.setRequestId(mRequestId);
        } else {
            mRequestId = param.getRequestId();
        }
        Log.i(TAG, "start param : " + param);
        try {
            // The service receives the parameters as JSON text from VisualParam.toJson().
            mVisualService.start(param.toJson());
        } catch (Exception e) {
            Log.e(TAG, "start Exception ", e);
        }
    }

    /**
     * 停止视觉识别
     */
    public void stop() {
        // Without a recorded start, nothing is sent; after a start it stops that latest request
        // id.
        if (TextUtils.isEmpty(mRequestId)) {
            Log.e(TAG, "stop mRequestId is null");
            return;
        }
        stop(mRequestId);
    }

    /**
     * 停止视觉识别
     */
    public void stop(String requestId) {
        Log.i(TAG, "stop requestId : " + requestId);
        try {
            // Unlike the other calls, the null check skips the remote stop when unbound.
            if (mVisualService != null) {
                mVisualService.stop(requestId);
            }
        } catch (Exception e) {
            Log.e(TAG, "stop Exception : " + e);
        }
    }

    /**
     * 销毁处理
     */
    public void onDestroy() {
        // Clears listeners, unregisters the callback when connected, then unbinds, so a later
        // start binds again.
        Log.i(TAG, "onDestroy : " + mVisualService);
        // With the list emptied first, callback events that still arrive during teardown reach no
        // listener.
        mOnListenerList.clear();
        try {
            if (mVisualService != null) {
                unRegisterCallBack();
            }
            mContext.unbindService(mServiceConnection);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy unbindService Exception", e);
        }
        // Cleared even if unbinding threw, so isConnected() turns false.
        mVisualService = null;
    }

    /**
     * 保存人脸
     *
     * @return true/false
     */
    public boolean save(String faceId, String imageFile) {
        try {
            // Returns the service's answer, or false when the call throws, including when unbound.
            return mVisualService.save(faceId, imageFile);
        } catch (Exception e) {
            Log.e(TAG, "save Exception", e);
        }
        return false;
    }

    /**
     * 删除人脸
     *
     * @return true/false
     */
    public boolean deleteFace(List<String> faceIds) {
        try {
            return mVisualService.deleteFace(faceIds);
        } catch (Exception e) {
            Log.e(TAG, "deleteFace Exception : " + e);
        }
        return false;
    }

    /**
     * 删除人脸图片文件
     *
     * @return true/false
     */
    public boolean deleteImageFile(String faceId, List<String> imageFiles) {
        try {
            return mVisualService.deleteImageFile(faceId, imageFiles);
        } catch (Exception e) {
            Log.e(TAG, "deleteImageFile Exception : " + e);
        }
        return false;
    }

    /**
     * 更新人脸图片文件
     *
     * @return true/false
     */
    public boolean updateImageFile(String faceId, String oldImageFile, String newImageFile) {
        try {
            return mVisualService.updateImageFile(faceId, oldImageFile, newImageFile);
        } catch (Exception e) {
            Log.e(TAG, "updateImageFile Exception : " + e);
        }
        return false;
    }

    /**
     * Binder callback the service calls, usually on a binder thread; each listener runs in its own
     * try so one throwing listener does not stop the rest.
     */
    public class VisualCallBack extends IVisualCallBack.Stub {

        @Override
        public void onDone(String result) {
            Log.d(TAG, "onDone result : " + result);
            for (OnListener onListener : mOnListenerList) {
                if (onListener != null) {
                    try {
                        onListener.onDone(result);
                    } catch (Exception e) {
                        Log.e(TAG, "onDone Exception", e);
                    }
                }
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            Log.e(TAG, "onFail code : " + errCode + ", error : " + errMsg);
            for (OnListener onListener : mOnListenerList) {
                if (onListener != null) {
                    try {
                        onListener.onFail(errCode, errMsg);
                    } catch (Exception e) {
                        Log.e(TAG, "onDone Exception", e);
                    }
                }
            }
        }

        @Override
        public void onProgress(String message) {
            Log.d(TAG, "onProgress message : " + message);
            for (OnListener onListener : mOnListenerList) {
                if (onListener != null) {
                    try {
                        onListener.onProgress(message);
                    } catch (Exception e) {
                        Log.e(TAG, "onProgress Exception", e);
                    }
                }
            }
        }
    }
}
