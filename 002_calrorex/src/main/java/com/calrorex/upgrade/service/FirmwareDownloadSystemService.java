/*
 * Exposes a firmware downloader module as a robot system service. Call paths read the current
 * package group, state and progress, and drive the download through ready, start, stop and clear.
 * The downloader is created asynchronously. Once it arrives it is stored in a volatile field that
 * every handler reads, the service is marked available, and two listeners are registered that
 * republish state and progress changes as parcelable events. The four operation handlers pass the
 * downloader's promise to a shared call adapter, with a converter that turns
 * DownloadOperationException into CallException.
 */
package com.calrorex.upgrade.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.Promise;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;
import com.calrorex.upgrade.DownloadException;
import com.calrorex.upgrade.DownloadOperationException;
import com.calrorex.upgrade.DownloadProgress;
import com.calrorex.upgrade.DownloadProgressListener;
import com.calrorex.upgrade.DownloadState;
import com.calrorex.upgrade.DownloadStateListener;
import com.calrorex.upgrade.FirmwareDownloader;
import com.calrorex.upgrade.FirmwarePackageGroup;

public class FirmwareDownloadSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("FirmwareDownloadSystemService");

    /**
     * Shared adapter for ready, start, stop and clear; each call gives it the downloader's promise
     * and a converter for failures.
     */
    private ParcelableCallProcessAdapter mCallProcessor = new ParcelableCallProcessAdapter();
    /**
     * Null until the module creator calls back; volatile so handlers and listeners on other
     * threads see the reference stored in notifyModuleCreated.
     */
    private volatile FirmwareDownloader mFirmwareDownloader;

    /**
     * The same listener objects passed to register are later passed to unregister in
     * onServiceDestroy, so they are held in final fields.
     */
    private final TheDownloadStateListener mStateListener = new TheDownloadStateListener();
    private final TheDownloadProgressListener mProgressListener = new TheDownloadProgressListener();

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");
        try {
            // createModule hands the module over through the notifier rather than returning it; if
            // none is declared, ModuleNotFoundException marks the service unavailable and the
            // field stays null.
            ServiceModules.getModuleCreator(FirmwareDownloader.class).createModule(
                    FirmwareDownloader.class, new ModuleCreatedNotifier<FirmwareDownloader>() {

                        @Override
                        public void notifyModuleCreated(FirmwareDownloader controller) {
                            LOGGER.i("Service module FirmwareDownloader created.");

                            // The field is set before notifyServiceAvailable so calls accepted
                            // after availability find a downloader; listeners are registered only
                            // afterwards, so changes before registration produce no events.
                            mFirmwareDownloader = controller;
                            notifyServiceAvailable();

                            mFirmwareDownloader.registerStateListener(mStateListener);
                            mFirmwareDownloader.registerProgressListener(mProgressListener);
                        }
                    });
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module FirmwareDownloader NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(FirmwareDownloader) of the" +
                    " service is NOT declared.");
        }
    }

    @OnCall(path = "/firmware/upgrade/group/downloading")
    public void getDownloading(Request request, Responder responder) {
        responder.respondSuccess(ParcelableParam.create(mFirmwareDownloader.packageGroup()));
    }

    @OnCall(path = "/firmware/upgrade/group/download/state")
    public void getState(Request request, Responder responder) {
        // Polled state carries error code 0 and a null message, whereas the state event uses the
        // exception's code and message, or 0 and an empty string when there is none.
        responder.respondSuccess(ParcelableParam.create(
                new DownloadState(mFirmwareDownloader.state(), 0, null)));
    }

    @OnCall(path = "/firmware/upgrade/group/download/progress")
    public void getProgress(Request request, Responder responder) {
        // Built from three separate reads of the downloader: total bytes, bytes downloaded so far
        // and current speed.
        DownloadProgress progress =
                new DownloadProgress(mFirmwareDownloader.totalBytes(),
                		mFirmwareDownloader.downloadedBytes(),
                		mFirmwareDownloader.speed());
        responder.respondSuccess(ParcelableParam.create(progress));
    }

    @OnCall(path = "/firmware/package/group/download/ready")
    public void ready(Request request, final Responder responder) {
        // A null parse result ends the call here with no further response from this method.
        final FirmwarePackageGroup packageGroup = ParcelableParamParser.parseParam(request,
                FirmwarePackageGroup.class, responder);
        if (packageGroup == null) {
            return;
        }

        // A count of 0 or below is rejected with CODE_ILLEGAL_ARGUMENT before the downloader is
        // touched, e.g. an empty group gets the failure and ready is never called.
        if (packageGroup.getPackageCount() <= 0) {
            responder.respondFailure(CallException.CODE_ILLEGAL_ARGUMENT,
                    "Bad request. Illegal package group which has no " +
                    "firmware packages.");
            return;
        }

        // The ready promise yields no value; a DownloadOperationException failure becomes a
        // CallException with the same code, message and extended code.
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.Callable<Void, DownloadOperationException>() {

            @Override
            public Promise<Void, DownloadOperationException> call() throws CallException {
                return mFirmwareDownloader.ready(packageGroup);
            }

        }, new CallProcessAdapter.FConverter<DownloadOperationException>() {

            @Override
            public CallException convertFail(DownloadOperationException e) {
                return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
            }
        });
    }

    @OnCall(path = "/firmware/package/group/download/start")
    public void start(Request request, final Responder responder) {
        // Takes no request parameters; outcome comes from the downloader's start promise through
        // the same adapter and converter as ready.
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.Callable<Void, DownloadOperationException>() {

                    @Override
                    public Promise<Void,DownloadOperationException> call() throws CallException {
                        return mFirmwareDownloader.start();
                    }
                }, new CallProcessAdapter.FConverter<DownloadOperationException>() {

                    @Override
                    public CallException convertFail(DownloadOperationException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/firmware/package/group/download/stop")
    public void stop(Request request, final Responder responder) {
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.Callable<Void, DownloadOperationException>() {

                    @Override
                    public Promise<Void,DownloadOperationException> call() throws CallException {
                        return mFirmwareDownloader.stop();
                    }
                }, new CallProcessAdapter.FConverter<DownloadOperationException>() {

                    @Override
                    public CallException convertFail(DownloadOperationException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @OnCall(path = "/firmware/package/group/download/clear")
    public void clear(Request request, final Responder responder) {
        // Delegates to clear with no argument checks, using the same adapter and converter
        // pattern.
        mCallProcessor.onVoidReturnCall(responder,
                new CallProcessAdapter.Callable<Void, DownloadOperationException>() {

                    @Override
                    public Promise<Void,DownloadOperationException> call() throws CallException {
                        return mFirmwareDownloader.clear();
                    }
                }, new CallProcessAdapter.FConverter<DownloadOperationException>() {

                    @Override
                    public CallException convertFail(DownloadOperationException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                });
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so nothing happens if the module was never created; for a
        // module that is not ModuleDestroyable the listeners are not removed either.
        if (mFirmwareDownloader instanceof ModuleDestroyable) {
            // Listeners are removed before destroyModule so the service stops receiving callbacks
            // before the module is torn down.
            mFirmwareDownloader.unregisterStateListener(mStateListener);
            mFirmwareDownloader.unregisterProgressListener(mProgressListener);

            ((ModuleDestroyable) mFirmwareDownloader).destroyModule();
            LOGGER.i("Service module FirmwareDownloader destroyed.");
        }
    }

    /**
     * Publishes each state change as FIRMWARE_DOWNLOAD_STATE_CHANGE; a null exception becomes code
     * 0 and an empty message.
     */
    private class TheDownloadStateListener implements DownloadStateListener {

        @Override
        public void onStateChange(FirmwareDownloader sender, int state, DownloadException e) {
            publish("event.action.FIRMWARE_DOWNLOAD_STATE_CHANGE", new DownloadState(state,
                    e == null ? 0 : e.getCode(), e == null ? "" : e.getMessage()),
                    "content-type/parcelable");
        }
    }

    /**
     * Total bytes are read from the stored downloader at publish time, while downloaded bytes and
     * speed come from the callback; the sender argument is not used.
     */
    private class TheDownloadProgressListener implements DownloadProgressListener {

        @Override
        public void onProgressChange(FirmwareDownloader sender, long downloadedBytes, int speed) {
            publish("event.action.FIRMWARE_DOWNLOAD_PROGRESS_CHANGE",
                    new DownloadProgress(mFirmwareDownloader.totalBytes(), downloadedBytes, speed),
                    "content-type/parcelable");
        }
    }
}
