/*
 * Immutable snapshot of the downloader's progress, packed into a Parcel so it can travel as the
 * answer to a progress request or as an event param. Its three values are set once in the
 * constructor, then written and read back in the same fixed order. The class does no arithmetic
 * itself; callers derive percentages and remaining time from it.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How far the firmware downloader is: bytes in all, bytes downloaded, and bytes per second.
 * Answered by "/firmware/upgrade/group/download/progress", and the param of the event
 * "event.action.FIRMWARE_DOWNLOAD_PROGRESS_CHANGE".
 */
public class DownloadProgress implements Parcelable {

    public static final Creator<DownloadProgress> CREATOR = new Creator<DownloadProgress>() {
        @Override
        public DownloadProgress createFromParcel(Parcel in) {
            return new DownloadProgress(in);
        }

        @Override
        public DownloadProgress[] newArray(int size) {
            return new DownloadProgress[size];
        }
    };

    /**
     * Longs, so byte counts beyond Integer.MAX_VALUE, about 2.1 GB, still fit.
     */
    private final long mTotalBytes;
    private final long mDownloadedBytes;
    /**
     * Bytes per second, held in an int.
     */
    private final int mSpeed;

    /**
     * Stores the values as given. A caller can derive the share done: a total of 4000 and 1000
     * downloaded give 25 percent, and at a speed of 500 the remaining 3000 bytes take 6 seconds.
     */
    public DownloadProgress(long totalBytes, long downloadedBytes, int speed) {
        mTotalBytes = totalBytes;
        mDownloadedBytes = downloadedBytes;
        mSpeed = speed;
    }

    /**
     * Read order must match writeToParcel: total bytes, downloaded bytes, speed.
     */
    protected DownloadProgress(Parcel in) {
        mTotalBytes = in.readLong();
        mDownloadedBytes = in.readLong();
        mSpeed = in.readInt();
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public long getDownloadedBytes() {
        return mDownloadedBytes;
    }

    public int getSpeed() {
        return mSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is long, long, int. Any change must be matched in the Parcel constructor, or
        // the values are read into the wrong fields.
        dest.writeLong(mTotalBytes);
        dest.writeLong(mDownloadedBytes);
        dest.writeInt(mSpeed);
    }

    @Override
    public String toString() {
        return "DownloadProgress{" +
                "totalBytes=" + mTotalBytes +
                ", downloadedBytes=" + mDownloadedBytes +
                ", speed=" + mSpeed +
                '}';
    }

}
