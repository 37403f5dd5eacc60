/*
 * Sends a request's answers back over the connection it arrived on, as ParcelResponses wrapped in
 * ParcelMessages. Success, failure, cancel and timeout all end in finish, which lets only the
 * first through, writes its response if there is one and then tells the UnavailableListener.
 * Progress is written only while the request is not yet finished. The cancel hook set by the
 * serving side runs only when cancel is called, and it is posted to the given handler.
 */
package com.calrorex.master.transport.message;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelResponse;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.connection.Connection;
import com.calrorex.transport.connection.OutgoingCallback;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Cancelable;
import com.calrorex.transport.message.Param;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

/**
 * Answers one request through the connection it came from. It is finished by its first success or
 * failure, a cancel or a timeout; answers after that are dropped. A request that wants no answer
 * gets none.
 */
public class IPCResponder implements Responder {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("IPCResponder");

    private final Connection mConnection;
    private final ParcelRequest mRequest;

    /**
     * Guarded by this.
     */
    private boolean mFinished;
    /**
     * Set by the serving side to stop its work when the request is cancelled; cancel reads it
     * under the lock.
     */
    private Cancelable mCancelable;
    private UnavailableListener mUnavailableListener;

    public IPCResponder(Connection connection, ParcelRequest request) {
        mConnection = connection;
        mRequest = request;
    }

    @Override
    public void respondSuccess() {
        respondSuccess(null);
    }

    @Override
    public void respondSuccess(Param param) {
        // The param must be a ParcelableParam, or the cast throws. A null param is passed on, as
        // respondSuccess() does.
        finish(ParcelResponse.success(mRequest.getId(), (ParcelableParam) param));
    }

    @Override
    public void respondFailure(CallException e) {
        finish(ParcelResponse.failure(mRequest.getId(), e));
    }

    @Override
    public void respondFailure(int code, String message) {
        respondFailure(new CallException(code, message));
    }

    @Override
    public void respondProgress(Param progress) {
        // Progress does not finish the request, so any number of progress answers may be sent
        // until the first final answer.
        synchronized (this) {
            if (mFinished) {
                return;
            }
        }

        write(ParcelResponse.progress(mRequest.getId(), (ParcelableParam) progress));
    }

    @Override
    public synchronized void setCancelable(Cancelable cancelable) {
        mCancelable = cancelable;
    }

    public synchronized void setUnavailableListener(UnavailableListener listener) {
        mUnavailableListener = listener;
    }

    /**
     * Finishes the request without an answer, and runs its cancel hook on the handler.
     */
    public void cancel(Handler handler) {
        final Cancelable cancelable;
        // The hook is read under the same lock as the finished check, so a cancel after the
        // request has ended posts nothing.
        synchronized (this) {
            if (mFinished) {
                return;
            }
            cancelable = mCancelable;
        }

        // No response is written for a cancel, but the listener is still told.
        finish(null);
        if (cancelable != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelable.cancel();
                }
            });
        }
    }

    /**
     * A request that is not sticky and has a timeout fails with {@link CallException#CODE_TIMEOUT}
     * when it is not answered in time.
     */
    public void startTimeoutTimingIfCan() {
        // Sticky requests, which may keep sending progress, and requests with no positive timeout
        // never time out.
        if (mRequest.getConfig().isStickily() || mRequest.getConfig().getTimeout() <= 0) {
            return;
        }

        // The timer runs on the main looper and is never removed. If the request finishes first,
        // finish drops the later respondFailure. For example, a timeout of 3000 fails a request
        // still unanswered after 3000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                respondFailure(CallException.CODE_TIMEOUT, "Request timeout. " + mRequest.getPath());
            }
        }, mRequest.getConfig().getTimeout());
    }

    private void finish(ParcelResponse response) {
        UnavailableListener listener;
        synchronized (this) {
            // Only the first caller passes. mFinished flips under the lock, while the write and
            // the listener call run outside it.
            if (mFinished) {
                return;
            }
            mFinished = true;
            listener = mUnavailableListener;
        }

        if (response != null) {
            write(response);
        }
        if (listener != null) {
            listener.onUnavailable();
        }
    }

    private void write(ParcelResponse response) {
        // A request that wants no answer gets nothing written, although finish still marks it
        // finished and calls the listener.
        if (!mRequest.getConfig().isHasCallback()) {
            return;
        }

        mConnection.write(new ParcelMessage(response), new OutgoingCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception e) {
                // A failed write is only logged; the responder stays finished and the response is
                // not sent again.
                LOGGER.e(e, "Response to %s not sent.", mRequest.getPath());
            }
        });
    }

    /**
     * Hears that the responder is finished.
     */
    public interface UnavailableListener {

        void onUnavailable();

    }

}
