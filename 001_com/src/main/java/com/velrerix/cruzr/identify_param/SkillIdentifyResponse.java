/*
 * Parcelable result of a face search: a status code, a message, whether the search ran locally,
 * and the matched PersonDetail records. isSuccessful checks the code against a different success
 * value depending on that local flag. The Parcel constructor mirrors writeToParcel field for
 * field.
 */
package com.velrerix.cruzr.identify_param;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <pre>
 *     @description:  人脸搜索回调实体类
 * </pre>
 */
public class SkillIdentifyResponse implements Parcelable {

    private int code;
    private String message;
    private boolean isLocal;
    private List<PersonDetail> data;

    public SkillIdentifyResponse() {
    }

    protected SkillIdentifyResponse(Parcel in) {
        code = in.readInt();
        message = in.readString();
        // The boolean travels as a single byte, written as 1 or 0 by writeToParcel; any nonzero
        // byte reads as true.
        isLocal = in.readByte() != 0;
        // Each element is rebuilt with PersonDetail.CREATOR; a list written as null comes back as
        // null.
        data = in.createTypedArrayList(PersonDetail.CREATOR);
    }

    public static final Creator<SkillIdentifyResponse> CREATOR = new Creator<SkillIdentifyResponse>() {
        @Override
        public SkillIdentifyResponse createFromParcel(Parcel in) {
            return new SkillIdentifyResponse(in);
        }

        @Override
        public SkillIdentifyResponse[] newArray(int size) {
            return new SkillIdentifyResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeTypedList(data);
    }

    /**
     * 获取调用状态码
     *
     * @return 接口调用中相关状态码
     */
    public int getCode() {
        return code;
    }

    /**
     * 是否成功
     */
    public boolean isSuccessful() {
        // Success depends on the mode. Code 0 with isLocal true is a success, while the same 0
        // with isLocal false is not, since that path needs 201. Likewise, 201 counts only when
        // isLocal is false.
        if (isLocal) {
            return code == 0;
        } else {
            return code == 201;
        }
    }

    public SkillIdentifyResponse setCode(int code) {
        this.code = code;
        return this;
    }

    /**
     * 获取返回信息
     *
     * @return 调用过程中的信息
     */
    public String getMessage() {
        return message;
    }

    public SkillIdentifyResponse setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 是否是本地调用
     *
     * @return 是不是本地调用的方式
     */
    public boolean isLocal() {
        return isLocal;
    }

    public SkillIdentifyResponse setLocal(boolean local) {
        isLocal = local;
        return this;
    }

    /**
     * 获取人脸信息列表
     *
     * @return 人脸信息列表
     */
    public List<PersonDetail> getData() {
        return data;
    }

    public SkillIdentifyResponse setData(List<PersonDetail> data) {
        this.data = data;
        return this;
    }
}
