/*
 * Checks that the helper lets only one running task hold a receiver. A task started on receivers
 * that another task holds interrupts that holder and fails its promise with the exception the
 * creator builds, while tasks on other receivers keep running. After starting, tasks are driven by
 * receiver and operation, or by session id, through report and resolve. Every start and callback
 * waits until the main looper is idled. mLog is shared by all tasks, so the order of starts and
 * interrupts can be checked as one list.
 */
package com.calrorex.async;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterruptibleTaskHelperTest {

    /**
     * Carries a numeric code so the test can tell that a failure came from CREATOR.
     */
    static class CodedException extends Exception {
        final int mCode;

        CodedException(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    /**
     * Joins the operation with the set of interrupting receivers, so "stop" taking over "wheel"
     * yields the message "stop[wheel]", always with code -20.
     */
    private static final InterruptibleTaskHelper.InterruptedExceptionCreator<CodedException> CREATOR =
            new InterruptibleTaskHelper.InterruptedExceptionCreator<CodedException>() {
                @Override
                public CodedException createInterruptedException(String operation, Set<String> interrupters) {
                    return new CodedException(-20, operation + interrupters);
                }
            };

    /**
     * One log for every task built by task(), so starts and interrupts from different tasks
     * interleave in real order.
     */
    private final List<String> mLog = new ArrayList<>();

    /**
     * Builds a task that logs its name on start and on interrupt, and does nothing else.
     */
    private InterruptibleProgressiveAsyncTask<String, CodedException, Integer> task(final String name) {
        return new InterruptibleProgressiveAsyncTask<String, CodedException, Integer>() {
            @Override
            protected void onStart() {
                mLog.add(name + " start");
            }

            @Override
            protected void onInterrupt() {
                mLog.add(name + " interrupt");
            }
        };
    }

    @Test
    public void laterTaskInterruptsHolderOfSharedReceiverOnly() {
        InterruptibleTaskHelper helper = new InterruptibleTaskHelper();
        // A one-slot array, since the anonymous callback can only capture a final local.
        final CodedException[] failure = new CodedException[1];
        helper.start("wheel", "move", task("move"), CREATOR).fail(new FailCallback<CodedException>() {
            @Override
            public void onFail(CodedException e) {
                failure[0] = e;
            }
        });
        Recorder nod = new Recorder();
        helper.start("head", "nod", task("nod"), CREATOR).progress(nod).done(nod);
        // Runs the deferred starts, so both start entries are logged before the interrupting task
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isRunning("wheel", "move"));
        assertTrue(helper.isRunning("head", "nod"));

        InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        Recorder stop = new Recorder();
        // "stop" asks for arm and wheel; only wheel is held, by move, so move alone is interrupted
        // and nod on head is left running.
        helper.start(asList("arm", "wheel"), "stop", session, new InterruptibleAsyncTask<String, CodedException>() {
            @Override
            protected void onStart() {
                mLog.add("stop start");
            }
        }, CREATOR).done(stop);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-20, failure[0].mCode);
        assertEquals("stop[wheel]", failure[0].getMessage());
        // move is interrupted before stop's onStart runs.
        assertEquals(asList("move start", "nod start", "move interrupt", "stop start"), mLog);
        assertFalse(helper.isRunning("wheel", "move"));
        assertTrue(helper.isRunning("head", "nod"));

        // Tasks started on one receiver are addressed by receiver and operation; the task started
        // with a session is addressed by the session id.
        helper.report("head", "nod", 5);
        helper.resolve("head", "nod", "nodded");
        helper.resolve(session.getId(), "stopped");
        // Unknown or settled tasks: silent no-ops.
        helper.resolve("wheel", "move", "late");
        // Progress and done for nod, and done for stop, are only delivered here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("progress 5", "done nodded"), nod.mEvents);
        assertEquals(asList("done stopped"), stop.mEvents);
        // Resolving nod released head, so no task runs there any more.
        assertFalse(helper.isRunning("head", "nod"));
    }
}
