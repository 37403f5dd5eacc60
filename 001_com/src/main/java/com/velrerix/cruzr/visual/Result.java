/*
 * Holds the outcome of one visual request, such as its request id, a status code, a message, face
 * data and person details, and moves it between processes as a Parcelable. The constructor taking
 * a Parcel and writeToParcel must keep the same field order, since parcels carry no field names.
 * CREATOR lets Android rebuild single instances and arrays from a parcel.
 */
package com.velrerix.cruzr.visual;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrerix.cruzr.identify_param.PersonDetail;

public class Result implements Parcelable {

    /**
     * Status text constants, separate from the numeric codes in Code.
     */
    public static final String FAIL = "fail";
    public static final String SUCCESS = "success";
    public static final String EXCEPTION = "exception";
    public static final String INTERRUPT = "interrupt";
    public static final String TIME_OUT = "time out";
    public static final String CANCEL = "cancel";
    public static final String CAMERA_OPEN_FAIL = "camera open fail";

    private String requestId;
    private int code;
    private String message;
    private boolean isOnline;
    private String faceId;
    private String imageFile;
    private int faceNum;
    private PersonDetail personDetail;

    /**
     * Numeric codes grouped by value: detection, recognition, camera and cancel failures from 0xe0
     * to 0xe5, match outcomes from 0xa1 to 0xa3.
     */
    public static final class Code {
        public static final int DETECT_FAIL = 0xe0;
        public static final int RECOGNIZE_FAIL = 0xe1;
        public static final int RECOGNIZE_INTERRUPT = 0xe2;
        public static final int RECOGNIZE_TIME_OUT = 0xe3;
        public static final int CAMERA_OPEN_FAIL = 0xe4;
        public static final int CANCEL = 0xe5;

        public static final int RECOGNIZE_FAIL_BROKEN = 0x2010;

        public static final int MATCH = 0xa1;
        public static final int MISMATCH = 0xa2;
        public static final int EXCEPTION = 0xa3;

    }


    public Result() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {

        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }

    };

    /**
     * Reads in exactly the order writeToParcel writes: requestId, code, message, online byte,
     * faceId, imageFile, faceNum, personDetail; moving one read shifts every later field.
     */
    public Result(Parcel in) {
        this.requestId = in.readString();
        this.code = in.readInt();
        this.message = in.readString();
        // Booleans travel as one byte: true is written as 1, and any non-zero byte reads back as
        // true.
        this.isOnline = (in.readByte() != 0);
        this.faceId = in.readString();
        this.imageFile = in.readString();
        this.faceNum = in.readInt();
        // The PersonDetail class loader is passed so the nested parcelable can be found when
        // unparceled.
        this.personDetail = in.readParcelable(PersonDetail.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
        dest.writeInt(this.code);
        dest.writeString(this.message);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.faceId);
        dest.writeString(this.imageFile);
        dest.writeInt(this.faceNum);
        // Flags 0 means a plain write; a null personDetail is allowed by writeParcelable and reads
        // back as null.
        dest.writeParcelable(this.personDetail, 0);
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    /**
     * Builds a debug text of the fields; personDetail appears through its own toString.
     */
    @Override
    public String toString() {
        return "Result{" +
                "requestId='" + requestId + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", isOnline=" + isOnline +
                ", faceId='" + faceId + '\'' +
                ", imageFile='" + imageFile + '\'' +
                ", personDetail=" + personDetail +
                '}';
    }
}
