/*
 * Checks the deferred promise and the tasks built on it. A deferred settles only once, whichever
 * of resolve, reject or cancel comes first. Its callbacks arrive only when the main looper runs,
 * and get() blocks the calling thread until another thread settles it. The task tests show that
 * start() defers onStart to the looper, that report() reaches progress callbacks and that
 * cancelling the promise calls onCancel.
 */
package com.calrorex.async;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromiseTest {

    /**
     * Runs every message queued on the main looper, which is where callbacks and task starts are
     * delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settlesOnceAndDeliversCallbacksOnMainLooper() throws Exception {
        Recorder r = new Recorder();
        DeferredObject<String, Exception> resolved = new DeferredObject<>();
        resolved.done(r).fail(r).cancelled(r).always(r);
        assertTrue(resolved.resolve("a"));
        // Already resolved, so the later reject and cancel are refused and change nothing.
        assertFalse(resolved.reject(new Exception("x")));
        assertFalse(resolved.cancel());
        // Settling queues the callbacks but delivers none of them yet.
        assertTrue(r.mEvents.isEmpty());
        idle();
        // Only done and always fire, and always receives state 1 for a resolved promise.
        assertEquals(asList("done a", "always 1"), r.mEvents);
        // Added after settling, this callback still fires with the stored result at the next idle,
        // which is why a second "done a" appears below.
        resolved.done(r);

        DeferredObject<String, Exception> cancelled = new DeferredObject<>();
        cancelled.done(r).fail(r).cancelled(r).always(r);
        cancelled.cancel();
        idle();
        assertEquals(asList("done a", "always 1", "done a", "cancelled", "always 3"), r.mEvents);
        // State 3 is the cancelled state, the same number that always was given.
        assertEquals(3, cancelled.state());
    }

    @Test
    public void getBlocksUntilSettledFromAnotherThread() throws Exception {
        final DeferredObject<String, Exception> deferred = new DeferredObject<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay makes get() start waiting before the value exists.
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                deferred.resolve("late");
            }
        }).start();
        // The main looper is not run here: get() must not wait for callback delivery.
        assertEquals("late", deferred.get());

        DeferredObject<String, Exception> rejected = new DeferredObject<>();
        rejected.reject(new Exception("boom"));
        try {
            // get() rethrows the rejection itself, so its message survives.
            rejected.get();
            fail();
        } catch (Exception e) {
            assertEquals("boom", e.getMessage());
        }
        DeferredObject<String, Exception> cancelled = new DeferredObject<>();
        cancelled.cancel();
        try {
            // A cancelled promise has neither value nor failure, so get() throws
            // CancelledException.
            cancelled.get();
            fail();
        } catch (CancelledException expected) {
        }
    }

    private ProgressiveAsyncTask<String, Exception, Integer> task(final String name, final List<String> calls) {
        return new ProgressiveAsyncTask<String, Exception, Integer>() {
            @Override
            protected void onStart() {
                calls.add(name + " start");
                // Reports from inside onStart, so a progress callback must be registered before
                // the looper runs.
                report(1);
            }

            @Override
            protected void onCancel() {
                calls.add(name + " cancel");
            }
        };
    }

    @Test
    public void taskStartsOnExecutorReportsAndCancelCallsOnCancel() {
        List<String> calls = new ArrayList<>();
        ProgressiveAsyncTask<String, Exception, Integer> task = task("a", calls);
        Recorder r = new Recorder();
        task.promise().progress(r).cancelled(r);
        task.start();
        // start() only queues the task; nothing runs until idle.
        assertTrue(calls.isEmpty());
        idle();
        // Cancelling through the promise is what reaches the task's onCancel.
        task.promise().cancel();
        idle();
        assertEquals(asList("a start", "a cancel"), calls);
        assertEquals(asList("progress 1", "cancelled"), r.mEvents);

        // Cancelled before onStart ran: neither onStart nor onCancel runs.
        ProgressiveAsyncTask<String, Exception, Integer> early = task("early", calls);
        early.start();
        early.promise().cancel();
        idle();
        // Still the two entries from task "a": neither "early start" nor "early cancel" was added.
        assertEquals(2, calls.size());
    }
}
