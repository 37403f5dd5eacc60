/*
 * Started-only Service that puts its process in the foreground and passes requests delivered by
 * Intent into Master's connection pipeline. onCreate requires Master to be initialized already and
 * replaces a failing Master.get with a clearer IllegalStateException. onStartCommand reads a
 * ParcelRequest from the intent and hands it to postRequestToConnection.
 */
package com.calrorex.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.calrorex.master.Master;
import com.calrorex.master.Unsafe;
import com.calrorex.master.compat.ForegroundService;
import com.calrorex.master.log.MasterLoggerFactory;
import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.transport.connection.OutgoingCallback;
import com.calrorex.ulog.Logger;

public class Bootstrap extends Service {

    protected static final Logger LOGGER = MasterLoggerFactory.getLogger("MasterSupportService");

    @Override
    public final void onCreate() {
        super.onCreate();

        LOGGER.w("Bootstrap onCreate.");

        // Called here and again on every start command that carries a non-null intent.
        ForegroundService.start(this);

        try {
            // 确保 Master 已初始化
            Master.get();
        } catch (IllegalStateException e) {
            throw new IllegalStateException("You should initialize Master first in your Application.onCreate");
        }
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) { // 服务进程挂掉后 start 系统会把 intent 置为 null
            return START_STICKY;
        }

        LOGGER.w("Bootstrap onStartCommand.");

        ForegroundService.start(this);

        try {
            // A missing extra yields null and is skipped; an extra of another Parcelable type
            // throws ClassCastException on the cast, which is logged instead of crashing the
            // service.
            ParcelRequest request =
                    (ParcelRequest)intent.getParcelableExtra("master.intent.extra.request");
            if (request != null) {
                postRequestToConnection(request);
            }
        } catch (ClassCastException e) {
            LOGGER.e(e);
        }

        // START_STICKY asks the system to restart the service after its process is killed; such
        // restarts arrive with a null intent and return early above.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is driven only through start intents.
        return null;
    }

    /**
     * Feeds the request to the master connection's onRead wrapped in a ParcelMessage, as if it had
     * been read from that connection; success is ignored and a failure is only logged.
     */
    protected void postRequestToConnection(ParcelRequest request) {
        Unsafe.get().getMasterConnection().onRead(
                new ParcelMessage(request),
                new OutgoingCallback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LOGGER.e(e, "Request from onStartCommand pass to pipeline failed.");
                    }

                }
        );
    }

}
