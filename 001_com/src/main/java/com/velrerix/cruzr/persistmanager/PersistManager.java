/*
 * Client side of a bound remote service that uploads, downloads and re-uploads files or strings
 * and issues temporary download links. init stores the application context and listener and binds
 * to the service by action and package; once connected, the binder is kept in mIPersist, a death
 * watch is linked, and the listener's initOver is called. Each transfer method first checks
 * isInit, then forwards to the remote interface with an IPersistCallback stub that relays
 * progress, success and failure to the caller's ITransportListener. If the remote process dies,
 * the death recipient clears mIPersist and binds again; destroy unlinks and unbinds.
 */
package com.velrerix.cruzr.persistmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.velrerix.cruzr.cruzrcloud.FileParams;
import com.velrerix.cruzr.cruzrcloud.IPersist;
import com.velrerix.cruzr.cruzrcloud.IPersistCallback;

public class PersistManager {
    private static final String TAG = "PersistManager";
    /**
     * Application context saved by init; bindService, including the rebind from binderDied, uses
     * it, so init must run first.
     */
    private Context mContext;
    private static final String SERVICE_PACKAGE_NAME = "com.velrerix.cruzr.cruzrcloud";
    private static final String SERVICE_ACTION_NAME = "com.velrerix.cruzr.cruzrcloud.service";
    /**
     * Remote proxy; null means not connected, which is all isInit checks.
     */
    private IPersist mIPersist;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches HOLDER, and class
     * initialization makes that happen once without explicit locking.
     */
    private static class HOLDER {
        public static PersistManager INSTANCE = new PersistManager();
    }

    public void init(Context context, final IPersistInitListener listener) {
        this.mListener= listener;
        // The application context is kept rather than the caller's so this singleton does not hold
        // on to a shorter-lived context such as an activity.
        mContext=context.getApplicationContext();
        bindService();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the connection arrives later in
     * mPersistConnection, so calls made right after init can still find isInit false.
     */
    private void bindService() {
        // 绑定服务
        mContext.getApplicationContext().bindService(new Intent(SERVICE_ACTION_NAME).setPackage(SERVICE_PACKAGE_NAME), mPersistConnection, Context.BIND_AUTO_CREATE);
    }

    public static PersistManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private PersistManager() {

    }

    /**
     * Called on every connection, including one re-established after binderDied, so initOver can
     * run more than once.
     */
    private IPersistInitListener mListener;
    private final ServiceConnection mPersistConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the IPersist proxy; from here isInit is true.
            mIPersist = IPersist.Stub.asInterface(service);
            try {
                // Links the death recipient so a crash of the service process triggers a rebind;
                // if linking throws, it is only printed and the connection is still used.
                service.linkToDeath(mDeathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "PersistManager init success.");
            if (mListener != null) {
                mListener.initOver();
            }
        }

        // Does nothing: mIPersist is kept, and recovery is left to the death recipient.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Unlinks before clearing so the death recipient will not rebind after this teardown;
     * afterwards isInit is false, so uploadFile and downloadFile report not-init and the other
     * calls return early.
     */
    public void destroy(Context context) {
        if (mIPersist != null) {
            mIPersist.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mIPersist = null;
        }
        context.getApplicationContext().unbindService(mPersistConnection);
    }


    /**
     * Unlike the re-upload and special-server calls, a missing connection is reported to
     * callback.fail with error info persist is not init!, and an exception from the remote call is
     * also turned into fail with the exception text.
     */
    public void uploadFile(String filePath, final ITransportListener callback) {
        try {
            if (!isInit()) {
                FileParams tempParams = new FileParams();
                tempParams.setErrorInfo("persist is not init!");
                try {
                    callback.fail(tempParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Each stub method forwards to the caller's listener and catches what it throws, since
            // ITransportListener methods declare Exception and the stub methods do not.
            mIPersist.uploadFile(filePath, new IPersistCallback.Stub() {
                @Override
                public void onProgress(FileParams params) {
                    try {
                        callback.onProgress(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void success(FileParams params) {
                    try {
                        callback.success(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(FileParams params) {
                    try {
                        callback.fail(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached if the remote call throws, for example when the service dies between the
            // isInit check and the call; the failure is passed to callback.fail with e.toString()
            // as error info.
            e.printStackTrace();
            FileParams tempParams = new FileParams();
            tempParams.setErrorInfo(e.toString());
            try {
                callback.fail(tempParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same reporting as uploadFile, but through downFile with a URL and local target path;
     * listener exceptions are also logged under TAG.
     */
    public void downloadFile(final String url, final String localPath, final ITransportListener callback) {
        try {
            if (!isInit()) {
                FileParams tempParams = new FileParams();
                tempParams.setErrorInfo("persist is not init!");
                try {
                    callback.fail(tempParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            mIPersist.downFile(url, localPath, new IPersistCallback.Stub() {
                @Override
                public void onProgress(FileParams param) {
                    try {
                        callback.onProgress(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void success(FileParams param) {
                    try {
                        callback.success(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void fail(FileParams param) {
                    try {
                        callback.fail(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FileParams tempParams = new FileParams();
            tempParams.setErrorInfo(e.toString());
            try {
                callback.fail(tempParams);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * When not connected this returns without calling the callback, and a remote exception is only
     * printed, so the caller hears nothing in either case.
     */
    public void reUploadFile(final String remoteUrl, final String localPath, final ITransportListener callback) {
        if (!isInit()) {
            return;
        }

        try {
            mIPersist.reUploadFile(remoteUrl, localPath, new IPersistCallback.Stub() {
                @Override
                public void onProgress(FileParams param) {
                    try {
                        callback.onProgress(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void success(FileParams param) {
                    try {
                        callback.success(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void fail(FileParams param) {
                    try {
                        callback.fail(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as reUploadFile but sends uploadString as content instead of a local file.
     */
    public void reUploadString(final String remoteUrl, final String uploadString, final ITransportListener callback) {
        if (!isInit()) {
            return;
        }

        try {
            mIPersist.reUploadString(remoteUrl, uploadString, new IPersistCallback.Stub() {
                @Override
                public void onProgress(FileParams param) {
                    try {
                        callback.onProgress(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void success(FileParams param) {
                    try {
                        callback.success(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void fail(FileParams param) {
                    try {
                        callback.fail(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the local file to the server chosen by specialServerName; as with reUploadFile, a
     * missing connection and a remote error reach no callback.
     */
    public void uploadFile2SpecialServer(final String localPath, final String specialServerName, final ITransportListener callback) {
        if (!isInit()) {
            return;
        }

        try {
            mIPersist.uploadFile2SpecialServer(localPath, specialServerName, new IPersistCallback.Stub() {
                @Override
                public void onProgress(FileParams param) {
                    try {
                        callback.onProgress(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void success(FileParams param) {
                    try {
                        callback.success(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void fail(FileParams param) {
                    try {
                        callback.fail(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String counterpart of uploadFile2SpecialServer, with the same silent handling of a missing
     * connection and of remote errors.
     */
    public void uploadString2SpecialServer(final String content, final String specialServerName, final ITransportListener callback) {
        if (!isInit()) {
            return;
        }

        try {
            mIPersist.uploadString2SpecialServer(content, specialServerName, new IPersistCallback.Stub() {
                @Override
                public void onProgress(FileParams param) {
                    try {
                        callback.onProgress(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void success(FileParams param) {
                    try {
                        callback.success(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }

                @Override
                public void fail(FileParams param) {
                    try {
                        callback.fail(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString() + "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to cancel the upload for remoteUrl; does nothing when not connected, and
     * remote errors are only printed.
     */
    public void cancleUploadTask(String remoteUrl) {
        if (!isInit()) {
            return;
        }

        try {
            mIPersist.cancleUploadTask(remoteUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download counterpart of cancleUploadTask, with the same no-op and error handling.
     */
    public void cancleDownloadTask(String url) {
        if (!isInit()) {
            return;
        }

        try {
            mIPersist.cancleDownloadtask(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three outcomes besides a result: empty string when not connected, RuntimeException when sec
     * is outside 1 to MAX_TEMPRORARY_URL_VALUE, and null if the remote call throws. The connection
     * check runs first, so a bad sec while disconnected returns empty instead of throwing. With
     * the bound at 64800, sec 0 or 64801 throws and sec 3600 is forwarded.
     */
    public String getTemporaryURL(String remoteUrl, long sec) throws RuntimeException {
        if (!isInit()) {
            return "";
        }

        if (sec > 0 && sec <= PersistContent.MAX_TEMPRORARY_URL_VALUE) {
            try {
                String result = mIPersist.getTemporaryURL(remoteUrl, sec);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("param sec value must between 0 and " + PersistContent.MAX_TEMPRORARY_URL_VALUE);
        }

        return null;
    }

    /**
     * Skips the range check and asks for the maximum directly; returns empty when not connected
     * and null on a remote error.
     */
    public String getTemporaryURL(String remoteUrl) throws RuntimeException {
        if (!isInit()) {
            return "";
        }

        try {
            String result = mIPersist.getTemporaryURL(remoteUrl, PersistContent.MAX_TEMPRORARY_URL_VALUE);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获得最大过期时间的临时下载链接
     *
     * @param remoteUrl
     * @return
     */
    public String getMaxTemporaryURL(String remoteUrl) {
        // Passing the maximum always satisfies the range check, so the range RuntimeException is
        // never thrown here.
        return getTemporaryURL(remoteUrl, PersistContent.MAX_TEMPRORARY_URL_VALUE);
    }


    /**
     * Runs when the service process dies; clears the proxy and binds again through the same
     * connection, so onServiceConnected restores mIPersist and calls initOver again.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Null after destroy, in which case no rebind is attempted.
            if (mIPersist == null) {
                return;
            }

            // Transfer calls see isInit() as false until the rebind connects again.
            mIPersist.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mIPersist = null;
            Log.d(TAG, "remote service died, re-bindservice");
            // Reuses mPersistConnection and the context saved by init.
            bindService();
        }
    };

    /**
     * True only between onServiceConnected and binderDied or destroy.
     */
    private boolean isInit() {
        if (mIPersist == null) {
            return false;
        }
        return true;
    }
}
