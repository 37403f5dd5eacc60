/*
 * Immutable holder for an event's action, content type and raw param bytes. The byte array is kept
 * and returned as given, so a change to it by either side is seen by the other.
 */
package com.calrorex.master.transport.message.parcel;

import com.calrorex.transport.message.Event;

/**
 * A published event as it travels between an app and the master.
 */
public class ParcelEvent implements Event {

    private final String mAction;
    private final String mContentType;
    private final byte[] mParam;

    public ParcelEvent(String action, String contentType, byte[] param) {
        mAction = action;
        mContentType = contentType;
        mParam = param;
    }

    @Override
    public String getAction() {
        return mAction;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public byte[] getParam() {
        return mParam;
    }

}
