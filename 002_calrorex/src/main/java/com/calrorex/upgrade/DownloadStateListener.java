package com.calrorex.upgrade;

/**
 * Hears the state changes of a firmware downloader.
 */
public interface DownloadStateListener {

    /**
     * @param e the failure that changed the state, or null for none
     */
    void onStateChange(FirmwareDownloader sender, int state, DownloadException e);

}
