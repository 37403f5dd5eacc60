/*
 * Immutable, parcelable snapshot of the downloader's state value together with the failure code
 * and message that came with the change. The STATE_ constants are the values that getState returns
 * and that FirmwareDownloader.state and DownloadStateListener use as plain int states. Fields are
 * set once, then written and read in one fixed order.
 */
package com.calrorex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the firmware downloader, with the code and message of the failure that changed it
 * (0 for none). Answered by "/firmware/upgrade/group/download/state", and the param of the event
 * "event.action.FIRMWARE_DOWNLOAD_STATE_CHANGE".
 */
public class DownloadState implements Parcelable {

    /**
     * No package group.
     */
    public static final int STATE_IDLE = 0;

    /**
     * A package group is readied, and nothing downloaded.
     */
    public static final int STATE_READY = 1;

    /**
     * While in this state, FirmwareDownloader.speed reports a nonzero bytes-per-second value.
     */
    public static final int STATE_DOWNLOADING = 2;

    /**
     * Stopped part way; a start goes on from there.
     */
    public static final int STATE_STOPPED = 3;

    /**
     * The states are plain ints and only the int crosses the Parcel, so any new state needs a
     * value distinct from 0 to 4 on both ends.
     */
    public static final int STATE_COMPLETED = 4;

    public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
        @Override
        public DownloadState createFromParcel(Parcel in) {
            return new DownloadState(in);
        }

        @Override
        public DownloadState[] newArray(int size) {
            return new DownloadState[size];
        }
    };

    /**
     * The int state, expected to be one of the STATE_ constants above.
     */
    private final int mState;
    /**
     * 0 means no failure caused the change, as the class comment says.
     */
    private final int mCode;
    /**
     * Can be null, because writeString and readString carry a null string through the Parcel.
     */
    private final String mMessage;

    /**
     * Stores the values as given. A plain change to downloading with no failure is
     * (STATE_DOWNLOADING, 0, null); a failure gives a nonzero code and its message.
     */
    public DownloadState(int state, int code, String message) {
        mState = state;
        mCode = code;
        mMessage = message;
    }

    /**
     * Read order must match writeToParcel: state, code, message.
     */
    protected DownloadState(Parcel in) {
        mState = in.readInt();
        mCode = in.readInt();
        mMessage = in.readString();
    }

    public int getState() {
        return mState;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads: state, code, message.
        dest.writeInt(mState);
        dest.writeInt(mCode);
        dest.writeString(mMessage);
    }

    @Override
    public String toString() {
        return "DownloadState{" +
                "state=" + mState +
                ", code=" + mCode +
                ", message='" + mMessage + '\'' +
                '}';
    }

}
