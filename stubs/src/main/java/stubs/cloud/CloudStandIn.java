// Stand-in for the cloud app's service: uploads and downloads against a store kept in memory,
// local files read and written for real, in timed steps.
package stubs.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.velrerix.cruzr.cruzrcloud.FileParams;
import com.velrerix.cruzr.cruzrcloud.IPersist;
import com.velrerix.cruzr.cruzrcloud.IPersistCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A new upload is stored under the url "server/number/name" (the server "cloud_qiniu" unless one
 * is named); a re-upload replaces what a url holds. Each transfer reports 50 and 100 percent, then
 * succeeds, or fails with its error in the FileParams; cancelling it fails it. Runs on the main
 * looper.
 */
public class CloudStandIn extends IPersist.Stub {

    public static final String PACKAGE = "com.velrerix.cruzr.cruzrcloud";
    public static final String ACTION = "com.velrerix.cruzr.cruzrcloud.service";
    private static final String DEFAULT_SERVER = "cloud_qiniu";
    private static final long TICK_MILLIS = 50;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Uploaded content lives only in this map, keyed by url, so it is lost with this object, and a
     * download finds only what this object has received.
     */
    private final Map<String, byte[]> mStore = new HashMap<>();
    private final List<Transfer> mTransfers = new ArrayList<>();
    private int mUploads;

    @Override
    public void uploadFile(String filePath, IPersistCallback callback) {
        uploadFile2SpecialServer(filePath, DEFAULT_SERVER, callback);
    }

    @Override
    public void uploadFile2SpecialServer(String localPath, String serverName,
                                         IPersistCallback callback) {
        // The url is built here from the server name and a counter of new uploads that files and
        // strings share: for example, the second new upload, of /sdcard/a.jpg with no server
        // named, gets cloud_qiniu/2/a.jpg.
        reUploadFile(newUrl(serverName, new File(localPath).getName()), localPath, callback);
    }

    @Override
    public void uploadString2SpecialServer(String content, String serverName,
                                           IPersistCallback callback) {
        reUploadString(newUrl(serverName, "string"), content, callback);
    }

    @Override
    public void reUploadFile(String remoteUrl, String localPath, IPersistCallback callback) {
        byte[] content = null;
        try {
            content = Files.readAllBytes(new File(localPath).toPath());
        } catch (IOException e) {
            // the transfer fails for want of content
        }
        start(new Transfer(true, remoteUrl, localPath, content, callback));
    }

    @Override
    public void reUploadString(String remoteUrl, String uploadString, IPersistCallback callback) {
        start(new Transfer(true, remoteUrl, null, uploadString.getBytes(StandardCharsets.UTF_8),
                callback));
    }

    @Override
    public void downFile(String url, String localPath, IPersistCallback callback) {
        start(new Transfer(false, url, localPath, null, callback));
    }

    @Override
    public void cancleUploadTask(String remoteUrl) {
        cancel(true, remoteUrl);
    }

    @Override
    public void cancleDownloadtask(String url) {
        cancel(false, url);
    }

    /**
     * @return the url, signed to expire sec seconds from now
     */
    @Override
    public String getTemporaryURL(String remoteUrl, long sec) {
        return remoteUrl + "?expires=" + (System.currentTimeMillis() / 1000 + sec);
    }

    private String newUrl(String server, String name) {
        return server + "/" + ++mUploads + "/" + name;
    }

    private void start(Transfer transfer) {
        mTransfers.add(transfer);
        mHandler.postDelayed(transfer, TICK_MILLIS);
    }

    private void cancel(boolean upload, String url) {
        for (Transfer transfer : new ArrayList<>(mTransfers)) {
            if (transfer.mUpload == upload && transfer.mParams.getUrl().equals(url)) {
                mHandler.removeCallbacks(transfer);
                transfer.end(false, "canceled");
            }
        }
    }

    /**
     * Each run is one step.
     */
    private class Transfer implements Runnable {

        private final boolean mUpload;
        private final byte[] mContent;
        private final IPersistCallback mCallback;
        private final FileParams mParams = new FileParams();

        Transfer(boolean upload, String url, String localPath, byte[] content,
                 IPersistCallback callback) {
            mUpload = upload;
            mContent = content;
            mCallback = callback;
            mParams.setUrl(url);
            mParams.setLocalPath(localPath);
        }

        @Override
        public void run() {
            if (mUpload ? mContent == null : !mStore.containsKey(mParams.getUrl())) {
                end(false, mUpload ? "No file " + mParams.getLocalPath()
                        : "Nothing at " + mParams.getUrl());
                return;
            }
            // Each step adds a fixed 50 percent whatever the content's size, so a transfer that
            // passes the check finishes on its second 50 ms step.
            mParams.setProgress(mParams.getProgress() + 50);
            try {
                mCallback.onProgress(mParams);
            } catch (RemoteException ignored) {
            }
            if (mParams.getProgress() < 100) {
                mHandler.postDelayed(this, TICK_MILLIS);
            } else if (mUpload) {
                mStore.put(mParams.getUrl(), mContent);
                end(true, null);
            } else {
                try {
                    Files.write(new File(mParams.getLocalPath()).toPath(),
                            mStore.get(mParams.getUrl()));
                    end(true, null);
                } catch (IOException e) {
                    end(false, e.getMessage());
                }
            }
        }

        void end(boolean success, String errorInfo) {
            mTransfers.remove(this);
            mParams.setErrorInfo(errorInfo);
            try {
                if (success) {
                    mCallback.success(mParams);
                } else {
                    mCallback.fail(mParams);
                }
            } catch (RemoteException ignored) {
            }
        }
    }

}
