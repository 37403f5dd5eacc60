/*
 * Carries one file transfer's state across process boundaries as a Parcelable: a local path, a
 * remote url, a progress value and an error message, each with a getter and a setter. The parcel
 * constructor and writeToParcel mirror each other, so the four fields always travel in the same
 * fixed order.
 */
package com.velrerix.cruzr.cruzrcloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a transfer: its local file, its remote url, its progress in percent, and what went
 * wrong when it failed.
 */
public class FileParams implements Parcelable {

    private String localPath;
    private String url;
    private int progress;
    private String errorInfo;

    public FileParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: string, string, int,
     * string. Adding or reordering a field must change both methods together, or every later value
     * is read from the wrong slot.
     */
    protected FileParams(Parcel in) {
        localPath = in.readString();
        url = in.readString();
        progress = in.readInt();
        errorInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(url);
        dest.writeInt(progress);
        dest.writeString(errorInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileParams> CREATOR = new Creator<FileParams>() {
        @Override
        public FileParams createFromParcel(Parcel in) {
            return new FileParams(in);
        }

        @Override
        public FileParams[] newArray(int size) {
            return new FileParams[size];
        }
    };

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
