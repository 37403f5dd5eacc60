/*
 * Parcelable request for a face search, carrying an image file path, a group id, a serial number
 * and a search mode. Setters return this, so a request can be built in one chain. The Parcel
 * constructor reads the four values in the order writeToParcel writes them.
 */
package com.velrerix.cruzr.identify_param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 *     @description:  人脸搜索请求参数
 * </pre>
 */
public class SkillIdentifyRequest implements Parcelable {

    // 混合模式
    public static final int MODE_MIX = 0;
    // 在线模式
    public static final int MODE_ONLINE = 1;
    // 本地模式
    public static final int MODE_LOCAL = 2;

    private String faceImgFilePath;
    private String groupId;
    private String serialNum;
    /**
     * Expected to hold one of the MODE_ constants; if left unset it is 0, which is MODE_MIX.
     */
    private int mode;

    public String getFaceImgFilePath() {
        return faceImgFilePath;
    }

    /**
     * For example, new SkillIdentifyRequest().setFaceImgFilePath(path).setMode(MODE_LOCAL) yields
     * one request with both values set.
     */
    public SkillIdentifyRequest setFaceImgFilePath(String faceImgFilePath) {
        this.faceImgFilePath = faceImgFilePath;
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public SkillIdentifyRequest setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public SkillIdentifyRequest setSerialNum(String serialNum) {
        this.serialNum = serialNum;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public SkillIdentifyRequest setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public SkillIdentifyRequest() {
    }

    /**
     * The read order must match writeToParcel: three strings, then the mode int.
     */
    protected SkillIdentifyRequest(Parcel in) {
        faceImgFilePath = in.readString();
        groupId = in.readString();
        serialNum = in.readString();
        mode = in.readInt();
    }

    /**
     * Parcel locates this field by name to rebuild requests.
     */
    public static final Creator<SkillIdentifyRequest> CREATOR = new Creator<SkillIdentifyRequest>() {
        @Override
        public SkillIdentifyRequest createFromParcel(Parcel in) {
            return new SkillIdentifyRequest(in);
        }

        @Override
        public SkillIdentifyRequest[] newArray(int size) {
            return new SkillIdentifyRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(faceImgFilePath);
        dest.writeString(groupId);
        dest.writeString(serialNum);
        dest.writeInt(mode);
    }
}
