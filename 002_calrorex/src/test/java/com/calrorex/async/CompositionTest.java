/*
 * Robolectric tests of the async combinators: AsyncTaskSeries, AsyncTaskParallel, and the mapping
 * operators on plain and progressive promises. Each part is a PromiseAsyncTask backed by a
 * DeferredObject that the test settles by hand. Callbacks are delivered through the main looper,
 * so every check first drains that looper and then reads the promise's int state. mStarted records
 * which parts actually started, and in what order.
 */
package com.calrorex.async;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompositionTest {

    /**
     * JUnit makes a new instance for each test method, so this list only collects starts within
     * one test.
     */
    private final List<String> mStarted = new ArrayList<>();

    /**
     * Drains every queued main-looper message before reading the state, because settling and
     * cancelling reach promises through posted work; without the idle, the state read would be
     * stale.
     */
    private static int idleThenState(Promise<?, ?> promise) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((AbstractPromise<?, ?>) promise).state();
    }

    /**
     * Wraps a deferred as a task that logs its name when doStart runs and returns the deferred as
     * its promise, so the test decides when it settles.
     */
    private PromiseAsyncTask<Void, Exception> part(final String name, final DeferredObject<Void, Exception> inner) {
        return new PromiseAsyncTask<Void, Exception>() {
            @Override
            protected Promise<Void, Exception> doStart() {
                mStarted.add(name);
                return inner;
            }
        };
    }

    @Test
    public void seriesRunsInTurnStopsOnFailureAndCancelsRunningPart() {
        DeferredObject<Void, Exception> a = new DeferredObject<>();
        DeferredObject<Void, Exception> b = new DeferredObject<>();
        AsyncTaskSeries<Exception> series = new AsyncTaskSeries<>();
        series.append(part("a", a));
        series.append(part("b", b));
        series.start();
        // Only a has settled, so the series promise stays at 0 while b, started next, is still
        // pending.
        a.resolve(null);
        assertEquals(0, idleThenState(series.promise()));
        b.resolve(null);
        // Once the last part resolves, the series reaches state 1.
        assertEquals(1, idleThenState(series.promise()));

        DeferredObject<Void, Exception> c = new DeferredObject<>();
        AsyncTaskSeries<Exception> failing = new AsyncTaskSeries<>();
        failing.append(part("c", c));
        // This part must never start; the final mStarted check proves the series stopped after c
        // failed.
        failing.append(part("never", new DeferredObject<Void, Exception>()));
        failing.start();
        c.reject(new Exception("c failed"));
        // A failed part moves the series straight to 2 without starting "never".
        assertEquals(2, idleThenState(failing.promise()));

        DeferredObject<Void, Exception> d = new DeferredObject<>();
        AsyncTaskSeries<Exception> cancelled = new AsyncTaskSeries<>();
        cancelled.append(part("d", d));
        cancelled.start();
        // Drains the looper so d has started before the cancel below.
        idleThenState(d);
        cancelled.promise().cancel();
        // Cancelling the series promise reaches the running part: d itself moves to 3.
        assertEquals(3, idleThenState(d));
        // Holds exactly the parts that started: "never" is missing.
        assertEquals(asList("a", "b", "c", "d"), mStarted);
    }

    @Test
    public void parallelSettlesAsItsPartsDo() {
        DeferredObject<Void, Exception> a = new DeferredObject<>();
        DeferredObject<Void, Exception> b = new DeferredObject<>();
        AsyncTaskParallel<Exception> all = new AsyncTaskParallel<>();
        // Parts are keyed by name and all start together when start is called.
        all.put("a", part("a", a));
        all.put("b", part("b", b));
        all.start();
        a.resolve(null);
        // With b still pending, the combined promise stays at 0 even though a has resolved.
        assertEquals(0, idleThenState(all.promise()));
        b.resolve(null);
        assertEquals(1, idleThenState(all.promise()));

        DeferredObject<Void, Exception> c = new DeferredObject<>();
        DeferredObject<Void, Exception> d = new DeferredObject<>();
        // Built on the main looper with the second argument true: in this mode one rejection
        // settles the whole and cancels the parts still running.
        AsyncTaskParallel<Exception> failFast = new AsyncTaskParallel<>(new Handler(Looper.getMainLooper()), true);
        failFast.put("c", part("c", c));
        failFast.put("d", part("d", d));
        failFast.start();
        // Drains so d is running before c fails.
        idleThenState(d);
        c.reject(new Exception("c failed"));
        // c's failure rejects the combined promise without waiting for d.
        assertEquals(2, idleThenState(failFast.promise()));
        // The still-pending sibling d is cancelled.
        assertEquals(3, idleThenState(d));

    }

    @Test
    public void operatorsMapAndPropagateCancelBothWays() {
        // Recorder collects callback events as strings such as "fail wrapped x" and "progress
        // half".
        Recorder r = new Recorder();
        DeferredObject<Integer, Exception> source = new DeferredObject<>();
        Function<Exception, IllegalStateException, IllegalStateException> wrap =
                new Function<Exception, IllegalStateException, IllegalStateException>() {
                    @Override
                    public IllegalStateException apply(Exception input) {
                        return new IllegalStateException("wrapped " + input.getMessage());
                    }
                };
        // mapFail turns the source's Exception into the wrapped IllegalStateException, and the
        // Recorder logs its message.
        PromiseOperators.mapFail(source, wrap).fail(r);
        source.reject(new Exception("x"));
        idleThenState(source);
        // The message shows that wrap ran on the source's failure "x".
        assertEquals(asList("fail wrapped x"), r.mEvents);

        DeferredObject<Integer, Exception> cancelledSource = new DeferredObject<>();
        Promise<Integer, IllegalStateException> follower = PromiseOperators.mapFail(cancelledSource, wrap);
        // Cancelling the source cancels the mapped follower, so the follower reads 3.
        cancelledSource.cancel();
        assertEquals(3, idleThenState(follower));

        ProgressiveDeferredObject<Integer, Exception, String> progressive = new ProgressiveDeferredObject<>();
        // mapDone maps only the value it resolves with; progress(r) subscribes the recorder to the
        // progress steps passed through.
        ProgressivePromise<String, Exception, String> mapped = ProgressivePromiseOperators.mapDone(progressive,
                new Function<Integer, String, Exception>() {
                    @Override
                    public String apply(Integer input) {
                        return "n" + input;
                    }
                }).progress(r);
        // The progress step reaches the mapped promise unchanged and is logged as "progress half".
        progressive.report("half");
        idleThenState(progressive);
        // Cancelling the mapped promise goes back to its source: progressive itself reads 3.
        mapped.cancel();
        assertEquals(3, idleThenState(progressive));
        // There is no done event, because progressive was cancelled before it resolved.
        assertEquals(asList("fail wrapped x", "progress half"), r.mEvents);
    }
}
