/*
 * Holds one answer to a request and is built only through three factories. success and progress
 * differ just in the progress flag. failure keeps the CallException and takes its param from it.
 * The request id ties each response back to the request that ParcelRequest created it for.
 */
package com.calrorex.master.transport.message.parcel;

import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Response;

/**
 * An answer to the request of an id: a step of progress, the result, or a failure.
 */
public class ParcelResponse implements Response {

    private final String mRequestId;
    private final boolean mProgress;
    private final CallException mFailure;
    private final ParcelableParam mParam;

    private ParcelResponse(String requestId, boolean progress, CallException failure,
                           ParcelableParam param) {
        mRequestId = requestId;
        mProgress = progress;
        mFailure = failure;
        mParam = param;
    }

    public static ParcelResponse success(String requestId, ParcelableParam param) {
        return new ParcelResponse(requestId, false, null, param);
    }

    public static ParcelResponse progress(String requestId, ParcelableParam param) {
        return new ParcelResponse(requestId, true, null, param);
    }

    public static ParcelResponse failure(String requestId, CallException failure) {
        // The failure must be non-null, since its param is read here. That param is cast to
        // ParcelableParam, so a CallException carrying any other Param type throws
        // ClassCastException, while a null param stays null.
        return new ParcelResponse(requestId, false, failure, (ParcelableParam) failure.getParam());
    }

    public String getRequestId() {
        return mRequestId;
    }

    public boolean isProgress() {
        return mProgress;
    }

    /**
     * @return the failure, or null for progress and success
     */
    public CallException getFailure() {
        return mFailure;
    }

    @Override
    public ParcelableParam getParam() {
        return mParam;
    }

    @Override
    public String toString() {
        return "ParcelResponse{requestId=" + mRequestId + ", progress=" + mProgress
                + ", failure=" + mFailure + ", param=" + mParam + '}';
    }

}
