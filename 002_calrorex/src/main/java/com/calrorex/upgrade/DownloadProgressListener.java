/*
 * Callback that a FirmwareDownloader calls with its downloaded byte count and speed while it
 * downloads.
 */
package com.calrorex.upgrade;

/**
 * Hears the progress of a firmware downloader while it downloads.
 */
public interface DownloadProgressListener {

    void onProgressChange(FirmwareDownloader sender, long downloadedBytes, int speed);

}
