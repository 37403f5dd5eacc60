/*
 * Implements a one-shot promise. resolve, reject and cancel each try to move it out of pending
 * through settle, and only the first succeeds. Callbacks registered while pending are queued and
 * handed to the executor at settlement, and those registered later go straight to the executor, so
 * every callback is submitted exactly once. get() blocks the calling thread until the state leaves
 * pending.
 */
package com.calrorex.async;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Promise that settles once. The lock is this: the state changes under synchronized (this), and
 * {@link #get()} waits on this.
 */
public abstract class AbstractPromise<D, F extends Throwable> implements Promise<D, F> {

    static final int STATE_PENDING = 0;
    static final int STATE_RESOLVED = 1;
    static final int STATE_REJECTED = 2;
    static final int STATE_CANCELLED = 3;

    /**
     * Every callback is passed to this executor rather than run directly by the thread that
     * registers or settles.
     */
    private final Executor mExecutor;

    /**
     * Guarded by this; null once settled. Each runnable checks the settled state itself.
     */
    private List<Runnable> mCallbacks = new LinkedList<>();

    private int mState = STATE_PENDING;
    private D mResult;
    private F mFail;

    public AbstractPromise(Executor executor) {
        mExecutor = executor;
    }

    protected boolean resolve(D result) {
        return settle(STATE_RESOLVED, result, null);
    }

    protected boolean reject(F fail) {
        return settle(STATE_REJECTED, null, fail);
    }

    @Override
    public boolean cancel() {
        return settle(STATE_CANCELLED, null, null);
    }

    /**
     * A second settlement is a silent no-op and returns false.
     */
    private boolean settle(int state, D result, F fail) {
        synchronized (this) {
            if (mState != STATE_PENDING) {
                return false;
            }

            mState = state;
            mResult = result;
            mFail = fail;
            // Callbacks are submitted while the lock is still held, in the order they were added,
            // so they reach the executor in registration order.
            for (Runnable callback : mCallbacks) {
                mExecutor.execute(callback);
            }
            // Dropping the list marks that no more callbacks may be queued; addCallback checks the
            // state first, so it never touches the null list.
            mCallbacks = null;
            // Wakes every thread blocked in get(); without it they would wait forever.
            notifyAll();
            return true;
        }
    }

    private void addCallback(Runnable callback) {
        synchronized (this) {
            if (mState == STATE_PENDING) {
                mCallbacks.add(callback);
            } else {
                mExecutor.execute(callback);
            }
        }
    }

    protected Executor executor() {
        return mExecutor;
    }

    /**
     * @return 0 pending, 1 resolved, 2 rejected, 3 cancelled
     */
    public int state() {
        synchronized (this) {
            return mState;
        }
    }

    @Override
    public boolean isPending() {
        return state() == STATE_PENDING;
    }

    @Override
    public Promise<D, F> done(final DoneCallback<? super D> callback) {
        addCallback(new Runnable() {
            @Override
            public void run() {
                // Each typed callback is queued whatever the outcome and decides when it runs; for
                // example, a done callback on a promise that was rejected runs and does nothing.
                if (mState == STATE_RESOLVED) {
                    callback.onDone(mResult);
                }
            }
        });
        return this;
    }

    @Override
    public Promise<D, F> fail(final FailCallback<? super F> callback) {
        addCallback(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REJECTED) {
                    callback.onFail(mFail);
                }
            }
        });
        return this;
    }

    @Override
    public Promise<D, F> always(final AlwaysCallback<? super D, ? super F> callback) {
        addCallback(new Runnable() {
            @Override
            public void run() {
                // Fires for every outcome; on cancel both the result and the fail are null.
                callback.onAlways(mState, mResult, mFail);
            }
        });
        return this;
    }

    @Override
    public Promise<D, F> cancelled(final CancelledCallback callback) {
        addCallback(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_CANCELLED) {
                    callback.onCancelled();
                }
            }
        });
        return this;
    }

    /**
     * Waits on the settled state itself, not on callback delivery. An interrupt of the waiting
     * thread does not end the wait; the thread's interrupt flag is restored afterwards.
     */
    @Override
    public D get() throws F, CancelledException {
        synchronized (this) {
            boolean interrupted = false;
            // The loop re-checks the state after each wakeup, so a spurious wakeup does not end
            // the wait.
            while (mState == STATE_PENDING) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

            // A rejection rethrows the stored fail object itself, so the caller sees the original
            // throwable; a resolved promise returns its result, which may be null.
            if (mState == STATE_REJECTED) {
                throw mFail;
            }
            if (mState == STATE_CANCELLED) {
                throw new CancelledException();
            }
            return mResult;
        }
    }

}
