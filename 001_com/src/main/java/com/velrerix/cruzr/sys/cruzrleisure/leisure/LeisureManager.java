/*
 * Public entry point for apps to the leisure service: a single shared instance wraps a LeisureImpl
 * created by init(). Calls made before init() behave differently by kind: plain calls throw
 * NullPointerException through checeInit, while update and enableLeisure return an already
 * rejected promise. The two promise calls turn the remote side's listener callbacks into a
 * DeferredObject outcome.
 */
package com.velrerix.cruzr.sys.cruzrleisure.leisure;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.velrerix.cruzr.sys.cruzrleisure.callback.IinitListener;
import com.velrerix.cruzr.sys.cruzrleisure.callback.InjectLeisureListener;
import com.velrerix.cruzr.sys.cruzrleisure.entity.Leisure;
import com.velrerix.cruzr.sys.cruzrleisure.entity.LeisureOptions;
import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;

import java.util.List;

/**
 * <p>
 * LeisureManager provides some interface for third party application developers,
 * including wakeup the board and prohibit anyone to wakeup the board ,Also to
 * unprohibit and inject Leisure to the board, update the Leisure ,etc.
 */

public class LeisureManager  {


    /**
     * Replaced on each init() call; each new LeisureImpl registers its own Hermes listener and
     * connects again.
     */
    private LeisureImpl mImpl;


    /**
     * The JVM creates manager once, when get() first loads this holder class.
     */
    static class LeisureHolder {
        static LeisureManager manager = new LeisureManager();
    }

    public static LeisureManager get() {
        return LeisureHolder.manager;
    }


    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, IinitListener listener) {
        mImpl = new LeisureImpl(context, listener);
    }


    /**
     * wakeup the board
     */
    public void wakeup() {
        checeInit();
        // Passes null as the action to the service.
        mImpl.wakeup(null);
    }


    /**
     * wakeup the board with the given skill name
     */
    public void wakeup(String skillName) {
        checeInit();
        // The skill name is sent as the action argument of the proxy's wakeup.
        mImpl.wakeup(skillName);
    }


    /**
     * prohibit the board from leisure for this app
     */
    public void prohibitedLeisure() {
        checeInit();
        mImpl.prohibitedLeisure();
    }

    /**
     * lift the prohibit status set by {@link #prohibitedLeisure()}
     */
    public void unProhibitedLeisure() {
        checeInit();
        mImpl.unProhibitedLeisure();
    }

    /**
     * get the all Leisures of current this app.
     */
    public List<Leisure> getLeisures() {
        checeInit();
        // Null when the service is not yet connected; see LeisureImpl.
        return mImpl.getLeisures();
    }


    public Leisure getLeisure(String key) {
        checeInit();
        return mImpl.getLeisure(key);
    }


    /**
     * update the leisure described by the options; the key is required.
     */
    public Promise<Void, Exception> update(LeisureOptions option) {
        // Deferred result that the checks below reject at once or the listener settles later.
        final DeferredObject<Void, Exception> promise = new DeferredObject<>();
        if (mImpl == null) {
            promise.reject(new NullPointerException("if you want to use the api, please init first !"));
            return promise;
        }
        if (option == null) {
            promise.reject(new NullPointerException("LeisureOptions can not be null !!"));
            return promise;
        }
        // An empty key is rejected, for example options built without calling key(...).
        if (TextUtils.isEmpty(option.key)) {
            promise.reject(new IllegalAccessException("LeisureOptions key can not be null !!"));
            return promise;
        }

        // Settled only when the remote side calls onDone or onFail; the onFail message becomes a
        // RemoteException.
        InjectLeisureListener leisureListener = new InjectLeisureListener() {
            @Override
            public void onDone() {
                promise.resolve(null);
            }

            @Override
            public void onFail(String message) {
                promise.reject(new RemoteException(message));
            }
        };
        // LeisureImpl forwards this only once a proxy exists; before that no listener method is
        // called.
        mImpl.update(option, leisureListener);
        return promise;
    }

    /**
     * Same flow as update, with only the key checked before the call is forwarded.
     */
    public Promise<Void, Exception> enableLeisure(String key, boolean isEnable) {
        final DeferredObject<Void, Exception> promise = new DeferredObject<>();
        if (mImpl == null) {
            promise.reject(new NullPointerException("if you want to use the api, please init first !"));
            return promise;
        }
        if (TextUtils.isEmpty(key)) {
            promise.reject(new IllegalAccessException("key can not be null !!"));
            return promise;
        }

        InjectLeisureListener leisureListener = new InjectLeisureListener() {
            @Override
            public void onDone() {
                promise.resolve(null);
            }

            @Override
            public void onFail(String message) {
                promise.reject(new RemoteException(message));
            }
        };
        mImpl.enableLeisure(key, isEnable, leisureListener);
        return promise;
    }

    public boolean isConnected() {
        // Reports the Hermes link state, which turns false on disconnect until a reconnect
        // succeeds.
        checeInit();
        return mImpl.isConnected();
    }

    private void checeInit(){
        if (mImpl == null){
            throw new NullPointerException("if you want to use the api, please init first !");
        }
    }
}
