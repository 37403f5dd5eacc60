/*
 * Matches outgoing requests with incoming responses by request id through a map of pending calls.
 * call and syncCall register a PendingCall, start any timeout and write the request. onResponse,
 * the timeout runnable, cancel and a write failure each remove the entry, and only the path that
 * removes it settles the call. Progress responses read the entry without removing it, so a sticky
 * call can receive many of them before its final response.
 */
package com.calrorex.call;

import android.os.Handler;

import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelResponse;
import com.calrorex.transport.connection.Connection;
import com.calrorex.transport.connection.OutgoingCallback;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Response;
import com.calrorex.transport.message.ResponseCallback;
import com.calrorex.transport.message.StickyResponseCallback;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests to the master through the master connection and hands each response back to the
 * call of the same request id. A request that is not sticky fails with
 * {@link CallException#CODE_TIMEOUT} when no answer comes in its timeout.
 */
public class IPCByMasterCallable {

    private final Connection mConnection;
    /**
     * Keyed by request id. remove(id, call) removes only that exact call, so a timeout or cancel
     * cannot take out a different entry stored under the same id.
     */
    private final ConcurrentHashMap<String, PendingCall> mPendingCalls = new ConcurrentHashMap<>();

    public IPCByMasterCallable(Connection connection) {
        mConnection = connection;
    }

    /**
     * Sends the request. The callback runs on the handler; a {@link StickyResponseCallback} also
     * hears progress.
     *
     * @return cancels the call: the callback hears nothing more and the master is asked to cancel
     * the request
     */
    public Cancelable call(final ParcelRequest request, final Handler handler,
                           final ResponseCallback callback) {
        final PendingCall pendingCall = new PendingCall(request, handler, callback);
        // Registered before writing, so a response that arrives right after the write finds its
        // call.
        mPendingCalls.put(request.getId(), pendingCall);

        ParcelRequestConfig config = request.getConfig();
        // Sticky calls, and calls with a timeout of 0 or less, are never timed out here. With a
        // timeout of 5000 the call fails after 5 s unless a final response has removed it first.
        if (!config.isStickily() && config.getTimeout() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPendingCalls.remove(request.getId(), pendingCall)) {
                        // Called directly, because this runnable already runs on the handler.
                        callback.onFailure(request, new CallException(CallException.CODE_TIMEOUT,
                                "Request timeout. " + request.getPath()));
                    }
                }
            }, config.getTimeout());
        }

        write(request, pendingCall);

        return new Cancelable() {
            @Override
            public void cancel() {
                // Only a call that is still pending sends a cancel request. After a final
                // response, a timeout or an earlier cancel, this does nothing.
                if (mPendingCalls.remove(request.getId(), pendingCall)) {
                    // The cancel request has no param, expects no callback and names the old id in
                    // cancelPrevious. It is written without a PendingCall, so a failure to send it
                    // is ignored.
                    write(new ParcelRequest(request.getPath(), null, request.getContext(),
                            new ParcelRequestConfig.Builder()
                                    .setHasCallback(false)
                                    .setCancelPrevious(request.getId())
                                    .build()), null);
                }
            }
        };
    }

    /**
     * Sends the request and blocks until its end. Must not run on the thread that serves the
     * request.
     */
    public Response syncCall(ParcelRequest request) throws CallException {
        final CountDownLatch latch = new CountDownLatch(1);
        // Single-element arrays hold the outcome, because the anonymous callback can only capture
        // effectively final locals.
        final Response[] response = new Response[1];
        final CallException[] failure = new CallException[1];
        // No handler is given, so deliver runs this callback directly on the thread that calls
        // onResponse, or on the thread that reports a write failure; that thread counts the latch
        // down.
        PendingCall pendingCall = new PendingCall(request, null, new ResponseCallback() {
            @Override
            public void onResponse(Request req, Response res) {
                response[0] = res;
                latch.countDown();
            }

            @Override
            public void onFailure(Request req, CallException e) {
                failure[0] = e;
                latch.countDown();
            }
        });
        mPendingCalls.put(request.getId(), pendingCall);
        write(request, pendingCall);

        try {
            long timeout = request.getConfig().getTimeout();
            // A timeout of 0 or less waits without limit. With 3000 the wait lasts 3 s, then the
            // call is removed and CODE_TIMEOUT is thrown.
            if (!latch.await(timeout > 0 ? timeout : Long.MAX_VALUE, TimeUnit.MILLISECONDS)) {
                mPendingCalls.remove(request.getId());
                throw new CallException(CallException.CODE_TIMEOUT,
                        "Request timeout. " + request.getPath());
            }
        } catch (InterruptedException e) {
            // Removed so that a late response finds no call and is dropped.
            mPendingCalls.remove(request.getId());
            throw new CallException(CallException.CODE_INTERNAL_ERROR, "Interrupted.", e);
        }

        // The arrays are visible here because countDown happens-before the return from await.
        // Failure is checked first.
        if (failure[0] != null) {
            throw failure[0];
        }
        return response[0];
    }

    /**
     * Hands a response from the master to the call of its request id; a response of no pending
     * call is dropped.
     */
    public void onResponse(ParcelResponse response) {
        // A progress response keeps the call pending for more. A final one removes it, so a
        // duplicate, or a response after a timeout or cancel, finds nothing.
        PendingCall pendingCall = response.isProgress()
                ? mPendingCalls.get(response.getRequestId())
                : mPendingCalls.remove(response.getRequestId());
        if (pendingCall != null) {
            pendingCall.deliver(response);
        }
    }

    /**
     * pendingCall is null for cancel requests, so their send failures are dropped.
     */
    private void write(ParcelRequest request, final PendingCall pendingCall) {
        mConnection.write(new ParcelMessage(request), new OutgoingCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception e) {
                // A failed send removes the call and fails it with CODE_INTERNAL_ERROR, delivered
                // through the call's own handler.
                if (pendingCall != null) {
                    mPendingCalls.remove(pendingCall.mRequest.getId());
                    pendingCall.deliver(ParcelResponse.failure(pendingCall.mRequest.getId(),
                            new CallException(CallException.CODE_INTERNAL_ERROR,
                                    "Request not sent to master. " + e.getMessage(), e)));
                }
            }
        });
    }

    /**
     * One outstanding request, together with the handler and callback that receive its responses.
     */
    private static class PendingCall {

        private final ParcelRequest mRequest;
        private final Handler mHandler;
        private final ResponseCallback mCallback;

        PendingCall(ParcelRequest request, Handler handler, ResponseCallback callback) {
            mRequest = request;
            mHandler = handler;
            mCallback = callback;
        }

        /**
         * Runs the callback on the handler, or at once without one.
         */
        void deliver(final ParcelResponse response) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Progress reaches only sticky callbacks; a plain callback ignores it.
                    if (response.isProgress()) {
                        if (mCallback instanceof StickyResponseCallback) {
                            ((StickyResponseCallback) mCallback).onProgress(mRequest, response);
                        }
                    } else if (response.getFailure() != null) {
                        // A response that carries a failure goes to onFailure; the failure
                        // response built in write takes this branch.
                        mCallback.onFailure(mRequest, response.getFailure());
                    } else {
                        mCallback.onResponse(mRequest, response);
                    }
                }
            };

            // syncCall passes no handler, so its latch is counted down on the delivering thread.
            if (mHandler == null) {
                runnable.run();
            } else {
                mHandler.post(runnable);
            }
        }

    }

}
