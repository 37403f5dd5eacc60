/*
 * Carries one request across a Parcel. The public constructor stamps a random UUID id and the
 * current time. The private Parcel constructor, reached through CREATOR, restores a request that
 * writeToParcel wrote. Both sides must walk the fields in the same order (id, path, time, context,
 * config, then a presence flag and the param), because a Parcel holds no field names. The context
 * and config go through their own writeToParcel and CREATOR, so their layouts sit nested inside
 * this one.
 */
package com.calrorex.master.transport.message.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrorex.transport.message.Request;

import java.util.UUID;

/**
 * A request as it travels between an app and the master, also as an Intent extra.
 */
public class ParcelRequest implements Request, Parcelable {

    public static final Creator<ParcelRequest> CREATOR = new Creator<ParcelRequest>() {
        @Override
        public ParcelRequest createFromParcel(Parcel in) {
            return new ParcelRequest(in);
        }

        @Override
        public ParcelRequest[] newArray(int size) {
            return new ParcelRequest[size];
        }
    };

    private final String mId;
    private final String mPath;
    private final long mWhen;
    private final ParcelRequestContext mContext;
    private final ParcelRequestConfig mConfig;
    private final ParcelableParam mParam;

    /**
     * A request with a new id, made now.
     */
    public ParcelRequest(String path, ParcelableParam param,
                         ParcelRequestContext context, ParcelRequestConfig config) {
        // Each call gives a fresh id, so two requests built from the same arguments still differ.
        // Responses and cancel-previous configs refer to a request by this id.
        mId = UUID.randomUUID().toString();
        mPath = path;
        mWhen = System.currentTimeMillis();
        mContext = context;
        mConfig = config;
        mParam = param;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Context and config are read through their
     * CREATORs directly with no null marker, so both must be non-null when the request is written.
     */
    private ParcelRequest(Parcel in) {
        mId = in.readString();
        mPath = in.readString();
        mWhen = in.readLong();
        mContext = ParcelRequestContext.CREATOR.createFromParcel(in);
        mConfig = ParcelRequestConfig.CREATOR.createFromParcel(in);
        // A flag of 0 means writeToParcel saw a null param and wrote nothing after it. Any other
        // value means param bytes follow.
        mParam = in.readInt() == 0 ? null : ParcelableParam.CREATOR.createFromParcel(in);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    /**
     * @return when the request was made, in ms since the epoch
     */
    public long getWhen() {
        return mWhen;
    }

    public ParcelRequestContext getContext() {
        return mContext;
    }

    public ParcelRequestConfig getConfig() {
        return mConfig;
    }

    @Override
    public ParcelableParam getParam() {
        return mParam;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPath);
        dest.writeLong(mWhen);
        // A null context or config throws NullPointerException here, since no presence flag is
        // written for them.
        mContext.writeToParcel(dest, flags);
        mConfig.writeToParcel(dest, flags);
        dest.writeInt(mParam == null ? 0 : 1);
        if (mParam != null) {
            mParam.writeToParcel(dest, flags);
        }
    }

    @Override
    public String toString() {
        return "ParcelRequest{id=" + mId + ", path=" + mPath + ", when=" + mWhen
                + ", context=" + mContext + ", config=" + mConfig + ", param=" + mParam + '}';
    }

}
