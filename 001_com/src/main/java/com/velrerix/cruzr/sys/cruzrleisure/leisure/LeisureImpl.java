/*
 * Holds the Hermes connection to the leisure service process and forwards each request with this
 * app's package name. The constructor registers a connection listener and starts connecting; on
 * connect the listener fetches the proxy and, the first time only, calls the init listener. On
 * disconnect it marks the connection lost and schedules a retry on the main thread. Until a proxy
 * exists, every request is skipped: void calls do nothing and getters return null.
 */
package com.velrerix.cruzr.sys.cruzrleisure.leisure;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrerix.cruzr.sys.cruzrleisure.callback.ILeisureProxy;
import com.velrerix.cruzr.sys.cruzrleisure.callback.IinitListener;
import com.velrerix.cruzr.sys.cruzrleisure.callback.InjectLeisureListener;
import com.velrerix.cruzr.sys.cruzrleisure.entity.Leisure;
import com.velrerix.cruzr.sys.cruzrleisure.entity.LeisureOptions;

import java.util.List;

import xiaofei.library.hermes.Hermes;
import xiaofei.library.hermes.HermesListener;
import xiaofei.library.hermes.HermesService;

class LeisureImpl {
    /**
     * Set in onHermesConnected; null until the first connection.
     */
    private ILeisureProxy mProxy;
    private String mPackageName;
    private static final String REMOTE_PACKAGE = "com.velrerix.cruzr.cruzrsysservice";

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static final long RECONNECT_DELAY = 5000;
    private Context mContext;
    /**
     * Set and cleared by the Hermes callbacks; read by the retry task and isConnected().
     */
    private boolean isConnected = false;
    private boolean isInit = false;

    LeisureImpl(Context context, IinitListener listener ) {
        if (context == null) {
            throw new NullPointerException("Error,the context is null !");
        }
        this.mPackageName = context.getPackageName();
        this.mContext = context;

        // The listener is registered before connect() so the connection callback cannot be missed.
        Hermes.setHermesListener(new HermesListener() {
            @Override
            public void onHermesConnected(final Class<? extends HermesService> service) {
                isConnected = true;
                mProxy = Hermes.getInstance(ILeisureProxy.class);
                // notify the init listener only on the first connection
                if (!isInit){
                    if (listener != null){
                        listener.onInit();
                    }
                    isInit = true;
                }
            }

            @Override
            public void onHermesDisconnected(final Class<? extends HermesService> service) {
                super.onHermesDisconnected(service);
                isConnected = false;
                reConnect();
            }
        });

        connect();

    }


    void connect(){
        Hermes.connectApp(mContext, REMOTE_PACKAGE);
    }


    boolean isConnected(){
        return isConnected;
    }

    /**
     * Retries only follow a disconnect callback: a disconnect at time t triggers one connect
     * attempt at t + 5000 ms, skipped if the link came back meanwhile.
     */
    private void reConnect() {
        if (isConnected){
            return;
        }
        mHandler.postDelayed(ReConnectTask, RECONNECT_DELAY);
    }

    /**
     * Field initializers run before the constructor body, so this task exists before any
     * disconnect callback can post it.
     */
    private Runnable ReConnectTask = new Runnable() {

        @Override
        public void run() {
            if (!isConnected) {
                connect();
            }
        }
    };


    void wakeup(String action) {
        if (mProxy != null) {
            mProxy.wakeup(action, mPackageName);
        }
    }


    void prohibitedLeisure() {
        if (mProxy != null) {
            mProxy.prohibitedLeisure(mPackageName);
        }
    }

    void unProhibitedLeisure() {
        if (mProxy != null) {
            mProxy.unProhibitedLeisure(mPackageName);
        }
    }

    /**
     * Returns null when not yet connected or when the service returns null.
     */
    List<Leisure> getLeisures() {
        if (mProxy != null) {
            List<Leisure> list = mProxy.getLeisures(mPackageName);
            if (list != null) {
                // copy the remote list into plain local objects via a JSON round trip
                List<Leisure> newlist = new Gson().fromJson(new Gson().toJson(list),
                        new TypeToken<List<Leisure>>() {
                        }.getType());
                return newlist;
            }
        }
        return null;
    }

    void update(LeisureOptions option, InjectLeisureListener listener) {
        if (mProxy != null) {
            mProxy.update(mPackageName, option, listener);
        }
    }


    public void enableLeisure(String key, boolean isEnable, InjectLeisureListener listener) {
        if (mProxy != null) {
            mProxy.enableLeisure(mPackageName, key, isEnable, listener);
        }
    }


    /**
     * Unlike getLeisures, the object returned by the proxy is handed back directly.
     */
    public Leisure getLeisure(String key) {
        if (mProxy != null) {
            return mProxy.getLeisure(mPackageName, key);
        }
        return null;
    }
}
