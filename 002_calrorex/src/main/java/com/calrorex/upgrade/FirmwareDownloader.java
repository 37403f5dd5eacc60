/*
 * Contract of the download service's module. A caller picks a FirmwarePackageGroup with ready,
 * drives it with start and stop, and drops it with clear; each of these answers through a Promise
 * that fails with DownloadOperationException. The read methods report the current group, state and
 * byte counts, and the register/unregister pairs push state and progress changes as they happen.
 */
package com.calrorex.upgrade;

import com.calrorex.async.Promise;

/**
 * Downloads a group of firmware packages: readied, started, stopped and cleared, telling its
 * state (one of DownloadState's) and progress to its listeners. Declared as the module of the
 * firmware download service.
 */
public interface FirmwareDownloader {

    /**
     * @return the group readied, a group of no packages when cleared
     */
    FirmwarePackageGroup packageGroup();

    /**
     * One of the DownloadState STATE_ constants.
     */
    int state();

    long totalBytes();

    long downloadedBytes();

    /**
     * @return bytes per second while downloading, else 0
     */
    int speed();

    /**
     * Takes the group that later start, stop and clear act on; packageGroup then returns it.
     */
    Promise<Void, DownloadOperationException> ready(FirmwarePackageGroup packageGroup);

    Promise<Void, DownloadOperationException> start();

    Promise<Void, DownloadOperationException> stop();

    Promise<Void, DownloadOperationException> clear();

    /**
     * Listeners are notified with this downloader as sender, so one listener can tell several
     * downloaders apart.
     */
    void registerStateListener(DownloadStateListener listener);

    void unregisterStateListener(DownloadStateListener listener);

    void registerProgressListener(DownloadProgressListener listener);

    void unregisterProgressListener(DownloadProgressListener listener);

}
