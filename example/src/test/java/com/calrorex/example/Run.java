/*
 * Lets tests that run on the main thread wait without blocking it. Each helper waits by running
 * the main looper in 5 ms steps through ExampleHost.idle, capped at 1000 steps, so services and
 * callbacks queued on that looper keep running. Blocking work goes to a new thread, and promise
 * waits check the promise state. fromMaster feeds a request into the master connection as though
 * the master had sent it.
 */
package com.calrorex.example;

import android.os.Bundle;

import com.calrorex.async.AbstractPromise;
import com.calrorex.async.CancelledException;
import com.calrorex.async.FailCallback;
import com.calrorex.async.Promise;
import com.calrorex.master.Unsafe;
import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.master.transport.message.parcel.ParcelRequest;
import com.calrorex.master.transport.message.parcel.ParcelRequestConfig;
import com.calrorex.master.transport.message.parcel.ParcelRequestContext;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.transport.connection.OutgoingCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;

/**
 * Waits of the tests, which run on the app's main thread: the main looper runs while they wait.
 */
final class Run {

    private Run() {
    }

    /**
     * Runs blocking work (a synchronous call) on a worker thread and returns its result.
     */
    static <T> T offMain(Callable<T> work) throws Exception {
        // FutureTask keeps the result or the exception, and get() rethrows an exception wrapped in
        // ExecutionException.
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // At most 1000 steps of 5 ms, about 5 s of looper time; if the task is still running after
        // that, get() blocks the main thread until it ends.
        for (int i = 0; i < 1000 && !task.isDone(); i++) {
            ExampleHost.idle(5);
        }
        return task.get();
    }

    /**
     * Runs the main looper until the promise is settled, and its callbacks have run.
     */
    static void settle(Promise<?, ?> promise) {
        for (int i = 0; i < 1000 && promise.isPending(); i++) {
            ExampleHost.idle(5);
        }
        // One more idle after settling lets callbacks queued by the settlement, such as progress
        // or fail callbacks, run before the caller checks them.
        ExampleHost.idle(5);
    }

    /**
     * Runs the main looper until the promise is settled, and tells how: 1 resolved, 2 rejected, 3
     * cancelled.
     */
    static int settled(Promise<?, ?> promise) {
        settle(promise);
        // The cast requires every promise passed here to extend AbstractPromise.
        return ((AbstractPromise<?, ?>) promise).state();
    }

    /**
     * Runs the main looper until the promise is settled, and gives its result or throws its
     * failure.
     */
    static <D, F extends Throwable> D result(Promise<D, F> promise)
            throws F, CancelledException {
        settle(promise);
        return promise.get();
    }

    /**
     * Runs the main looper until the promise is settled, which must be a rejection, and gives its
     * failure.
     */
    static <F extends Throwable> F failure(Promise<?, F> promise) {
        final List<F> failures = new ArrayList<>();
        // Registered before settling so the failure is caught; the state check fails the test on a
        // resolve or cancel before failures.get(0) could throw.
        promise.fail(new FailCallback<F>() {
            @Override
            public void onFail(F e) {
                failures.add(e);
            }
        });
        assertEquals(2, settled(promise));
        return failures.get(0);
    }

    /**
     * Runs the main looper until the list holds the given number of entries.
     */
    static void until(List<?> heard, int size) {
        // Stops at the cap without failing, so a short list is caught by the caller's own
        // assertions.
        for (int i = 0; i < 1000 && heard.size() < size; i++) {
            ExampleHost.idle(5);
        }
    }

    /**
     * Hands the app a command of the master, for a group or service named in its param under
     * the given key, as the master sends it.
     */
    static void fromMaster(String path, String key, String name) {
        // The param holds a single string, name under key, and the same name is also passed as the
        // request context's second builder argument.
        Bundle param = new Bundle();
        param.putString(key, name);
        // The request arrives through the master connection's onRead with requester type "master";
        // the callback ignores both success and failure, so any reply is dropped.
        Unsafe.get().getMasterConnection().onRead(new ParcelMessage(new ParcelRequest(path,
                ParcelableParam.create(param), new ParcelRequestContext.Builder("app", name)
                .setRequesterType("master").build(), new ParcelRequestConfig.Builder().build())),
                new OutgoingCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

}
