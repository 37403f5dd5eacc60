// Stand-in for the robot's firmware downloader: a plain simulated download, no server behind it.
package stubs.upgrade;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.DeferredObject;
import com.calrorex.async.ListenerList;
import com.calrorex.async.Promise;
import com.calrorex.upgrade.DownloadOperationException;
import com.calrorex.upgrade.DownloadProgressListener;
import com.calrorex.upgrade.DownloadState;
import com.calrorex.upgrade.DownloadStateListener;
import com.calrorex.upgrade.FirmwareDownloader;
import com.calrorex.upgrade.FirmwarePackage;
import com.calrorex.upgrade.FirmwarePackageGroup;

/**
 * Downloads the sizes of a readied group's packages at a fixed speed, in timed steps on the main
 * looper, telling each state change and each step to its listeners. Ready is refused while
 * downloading, start unless ready or stopped, and stop unless downloading. All state is touched
 * on the main looper.
 */
public class FirmwareDownloaderStandIn implements FirmwareDownloader {

    private static final long TICK_MILLIS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ListenerList<DownloadStateListener> mStateListeners =
            new ListenerList<>(mHandler);
    private final ListenerList<DownloadProgressListener> mProgressListeners =
            new ListenerList<>(mHandler);

    /**
     * Bytes per second.
     */
    private final int mSpeed;

    private FirmwarePackageGroup mPackageGroup = new FirmwarePackageGroup.Builder().build();
    private int mState = DownloadState.STATE_IDLE;
    private long mTotalBytes;
    private long mDownloadedBytes;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            final long downloaded = Math.min(mTotalBytes,
                    mDownloadedBytes + mSpeed * TICK_MILLIS / 1000);
            mDownloadedBytes = downloaded;
            mProgressListeners.forEach(new Consumer<DownloadProgressListener>() {
                @Override
                public void accept(DownloadProgressListener listener) {
                    listener.onProgressChange(FirmwareDownloaderStandIn.this, downloaded, mSpeed);
                }
            });

            if (mDownloadedBytes == mTotalBytes) {
                setState(DownloadState.STATE_COMPLETED);
            } else {
                mHandler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    /**
     * @param speed bytes per second
     */
    public FirmwareDownloaderStandIn(int speed) {
        mSpeed = speed;
    }

    @Override
    public FirmwarePackageGroup packageGroup() {
        return mPackageGroup;
    }

    @Override
    public int state() {
        return mState;
    }

    @Override
    public long totalBytes() {
        return mTotalBytes;
    }

    @Override
    public long downloadedBytes() {
        return mDownloadedBytes;
    }

    @Override
    public int speed() {
        return mState == DownloadState.STATE_DOWNLOADING ? mSpeed : 0;
    }

    @Override
    public Promise<Void, DownloadOperationException> ready(FirmwarePackageGroup packageGroup) {
        if (mState == DownloadState.STATE_DOWNLOADING) {
            return refused("Downloading; stop or clear first.");
        }

        mPackageGroup = packageGroup;
        mTotalBytes = 0;
        for (FirmwarePackage firmwarePackage : packageGroup.getPackageList()) {
            mTotalBytes += firmwarePackage.getSize();
        }
        mDownloadedBytes = 0;
        setState(DownloadState.STATE_READY);
        return done();
    }

    @Override
    public Promise<Void, DownloadOperationException> start() {
        if (mState != DownloadState.STATE_READY && mState != DownloadState.STATE_STOPPED) {
            return refused("Nothing ready or stopped to download. state=" + mState);
        }

        setState(DownloadState.STATE_DOWNLOADING);
        mHandler.postDelayed(mStep, TICK_MILLIS);
        return done();
    }

    @Override
    public Promise<Void, DownloadOperationException> stop() {
        if (mState != DownloadState.STATE_DOWNLOADING) {
            return refused("Not downloading. state=" + mState);
        }

        mHandler.removeCallbacks(mStep);
        setState(DownloadState.STATE_STOPPED);
        return done();
    }

    @Override
    public Promise<Void, DownloadOperationException> clear() {
        mHandler.removeCallbacks(mStep);
        mPackageGroup = new FirmwarePackageGroup.Builder().build();
        mTotalBytes = 0;
        mDownloadedBytes = 0;
        setState(DownloadState.STATE_IDLE);
        return done();
    }

    @Override
    public void registerStateListener(DownloadStateListener listener) {
        mStateListeners.register(listener);
    }

    @Override
    public void unregisterStateListener(DownloadStateListener listener) {
        mStateListeners.unregister(listener);
    }

    @Override
    public void registerProgressListener(DownloadProgressListener listener) {
        mProgressListeners.register(listener);
    }

    @Override
    public void unregisterProgressListener(DownloadProgressListener listener) {
        mProgressListeners.unregister(listener);
    }

    private void setState(final int state) {
        mState = state;
        mStateListeners.forEach(new Consumer<DownloadStateListener>() {
            @Override
            public void accept(DownloadStateListener listener) {
                listener.onStateChange(FirmwareDownloaderStandIn.this, state, null);
            }
        });
    }

    private static Promise<Void, DownloadOperationException> done() {
        DeferredObject<Void, DownloadOperationException> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred.promise();
    }

    private static Promise<Void, DownloadOperationException> refused(String message) {
        DeferredObject<Void, DownloadOperationException> deferred = new DeferredObject<>();
        deferred.reject(new DownloadOperationException(
                DownloadOperationException.CODE_SERVICE_INTERNAL_ERROR, message));
        return deferred.promise();
    }

}
