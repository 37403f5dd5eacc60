/*
 * Adapts a promise-returning operation to AsyncTask: onStart asks doStart for the promise and
 * forwards its result and failure into the task's resolve and reject.
 */
package com.calrorex.async;

/**
 * Task whose work is a promise: its result and failure settle the task, and cancelling the task
 * cancels that promise.
 */
public abstract class PromiseAsyncTask<D, F extends Throwable> extends AsyncTask<D, F> {

    /**
     * Set and read on the executor.
     */
    private Promise<D, F> mPromise;

    /**
     * A RuntimeException thrown here propagates from {@link #start()}'s runnable.
     */
    protected abstract Promise<D, F> doStart();

    @Override
    protected void onStart() {
        // Stored before callbacks are attached, so an onCancel after this point can reach the
        // promise.
        mPromise = doStart();
        mPromise.done(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                resolve(result);
            }
        }).fail(new FailCallback<F>() {
            @Override
            public void onFail(F e) {
                reject(e);
            }
        });
    }

    @Override
    protected void onCancel() {
        // Null when cancel comes before onStart ran; there is then no promise to cancel.
        if (mPromise != null) {
            mPromise.cancel();
        }
    }

}
