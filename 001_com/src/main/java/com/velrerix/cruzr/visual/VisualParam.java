/*
 * Holds the settings of one visual request as a serializable bean: its type, online mode, UI and
 * saving flags, target face, image location, face group and timeout. Values can be set one by one
 * through setters or collected in the nested Builder. The Builder's build copies them into a new
 * instance through the private constructor. Fields never set keep Java defaults: null for strings,
 * 0 for numbers and false for flags. toJson turns a filled instance into a JSON string with Gson.
 */
package com.velrerix.cruzr.visual;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Every instance field is a String or a primitive, so default Java serialization carries the whole
 * state.
 */
public class VisualParam implements Serializable{

    /**
     * Codes for requestType; TYPE_DEFAULT equals the int default, so an instance whose type is
     * never set reads as TYPE_DEFAULT.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_RECOGNITION = 1;
    public static final int TYPE_DETECTION = 2;
    public static final int TYPE_IMAGE = 3;
    // 请求id
    private String requestId;

    // 请求类型：recognition(人脸识别，人脸检测)
    private int requestType;

    // 识别方式: true=在线识别
    private boolean online;

    // 是否显示准备页面 true=显示
    private boolean showUi;

    // 是否需要将该照片保存在本地数据库中 true=保存
    private boolean saveDb;

    // 是否需要保存识别中照片 true=保存
    private boolean saveImage;

    // 针对视频流识别：是否需要获取当前画面中的所有人脸
    private boolean multiFace;

    // 指定人脸id
    private String faceId;

    // 图片名字 demo:tmp_muji.png
    private String imageFile;

    // 图片路径 demo:/sdcard/ubtech/tempface
    private String imagePath;

    // 人脸库组ID
    private String groupId;

    // 超时时间
    private long timeOut;

    /**
     * Public no-argument constructor gives an empty instance for the setters to fill; Gson also
     * uses such a constructor when creating an instance from JSON.
     */
    public VisualParam() {
    }

    /**
     * Copies all twelve builder fields one to one; being private, it is reached only through
     * Builder.build.
     */
    private VisualParam(Builder builder) {
        requestId = builder.requestId;
        requestType = builder.requestType;
        online = builder.online;
        showUi = builder.showUi;
        saveDb = builder.saveDb;
        saveImage = builder.saveImage;
        multiFace = builder.multiFace;
        faceId = builder.faceId;
        imageFile = builder.imageFile;
        imagePath = builder.imagePath;
        groupId = builder.groupId;
        timeOut = builder.timeOut;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getRequestType() {
        return requestType;
    }

    /**
     * No check is made, so any int is stored, not only the TYPE_ constants.
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isShowUi() {
        return showUi;
    }

    public void setShowUi(boolean showUi) {
        this.showUi = showUi;
    }

    public boolean isSaveDb() {
        return saveDb;
    }

    public void setSaveDb(boolean saveDb) {
        this.saveDb = saveDb;
    }

    public boolean isSaveImage() {
        return saveImage;
    }

    public void setSaveImage(boolean saveImage) {
        this.saveImage = saveImage;
    }

    public boolean isMultiFace() {
        return multiFace;
    }

    public void setMultiFace(boolean multiFace) {
        this.multiFace = multiFace;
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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * Mutable collector whose setters each return this for chaining. For example, new
     * Builder().requestType(TYPE_RECOGNITION).faceId("a").build() yields requestType 1 and faceId
     * "a", with online false, timeOut 0 and the other strings null.
     */
    public static final class Builder {
        private String requestId;
        private int requestType;
        private boolean online;
        private boolean showUi;
        private boolean saveDb;
        private boolean saveImage;
        private boolean multiFace;
        private String faceId;
        private String imageFile;
        private String imagePath;
        private String groupId;
        private long timeOut;

        /**
         * Takes no arguments; every field is optional.
         */
        public Builder() {
        }

        public Builder requestId(String val) {
            requestId = val;
            return this;
        }

        public Builder requestType(int val) {
            requestType = val;
            return this;
        }

        public Builder online(boolean val) {
            online = val;
            return this;
        }

        public Builder showUi(boolean val) {
            showUi = val;
            return this;
        }

        public Builder saveDb(boolean val) {
            saveDb = val;
            return this;
        }

        public Builder saveImage(boolean val) {
            saveImage = val;
            return this;
        }

        public Builder multiFace(boolean val) {
            multiFace = val;
            return this;
        }

        public Builder faceId(String val) {
            faceId = val;
            return this;
        }

        public Builder imageFile(String val) {
            imageFile = val;
            return this;
        }

        public Builder imagePath(String val) {
            imagePath = val;
            return this;
        }

        public Builder groupId(String val) {
            groupId = val;
            return this;
        }

        public Builder timeOut(long val) {
            timeOut = val;
            return this;
        }

        /**
         * Each call makes a new, separate snapshot, so changing the builder afterwards leaves
         * instances already built unchanged.
         */
        public VisualParam build() {
            return new VisualParam(this);
        }
    }

    /**
     * A new Gson is created per call; it writes instance fields under their Java names, skips the
     * static TYPE_ constants and by default leaves out null strings. A default instance gives
     * {"requestType":0,"online":false,...,"timeOut":0} with no requestId key.
     */
    public String toJson() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Lists all twelve fields; strings are wrapped in single quotes, so a null one prints as
        // requestId='null'.
        return "VisualParam{" +
            "requestId='" + requestId + '\'' +
            ", requestType=" + requestType +
            ", online=" + online +
            ", showUi=" + showUi +
            ", saveDb=" + saveDb +
            ", saveImage=" + saveImage +
            ", multiFace=" + multiFace +
            ", faceId='" + faceId + '\'' +
            ", imageFile='" + imageFile + '\'' +
            ", imagePath='" + imagePath + '\'' +
            ", groupId='" + groupId + '\'' +
            ", timeOut=" + timeOut +
            '}';
    }
}
