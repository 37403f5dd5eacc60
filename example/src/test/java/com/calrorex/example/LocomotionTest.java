/*
 * Exercises the locomotion service through the LocomotionManager from the global context. setUp
 * requires the exact status text that names locomotor as a competing item. Each move, turn or
 * series returns a progressive promise. collect gathers its progress reports, and the tests
 * inspect them with last once Run has settled the promise. Other tests check isLocomoting while a
 * series runs, an open-ended turn stopped by cancel, a listener registered on the manager, the
 * refusal of an empty series, and a second command interrupting the first.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.locomotion.LocomotionException;
import com.calrorex.locomotion.LocomotionListener;
import com.calrorex.locomotion.LocomotionManager;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.locomotion.LocomotionProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The robot's base through the global context, as an app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocomotionTest {

    private LocomotionManager mLocomotion;

    @Before
    public void setUp() {
        assertEquals("available, competing items [locomotor]",
                ExampleHost.startServices(ExampleHost.boot()).get("locomotion"));
        mLocomotion = Robot.globalContext().getSystemService("locomotion");
    }

    /**
     * The returned list fills in arrival order as the promise reports. Callers read it only after
     * settling the promise.
     */
    private static List<LocomotionProgress> collect(
            ProgressivePromise<Void, LocomotionException, LocomotionProgress> promise) {
        final List<LocomotionProgress> progress = new ArrayList<>();
        promise.progress(new ProgressCallback<LocomotionProgress>() {
            @Override
            public void onProgress(LocomotionProgress p) {
                progress.add(p);
            }
        });
        return progress;
    }

    /**
     * This throws IndexOutOfBoundsException on an empty list, so a check built on it also fails
     * when no progress arrived at all.
     */
    private static LocomotionProgress last(List<LocomotionProgress> progress) {
        return progress.get(progress.size() - 1);
    }

    private boolean locomoting() throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mLocomotion.isLocomoting();
            }
        });
    }

    @Test
    public void moveStraightByAndTurnByReportProgressAndResolve() {
        // moveStraightBy(0f, 0.1f) is expected to report more than once, and its last report
        // should show a moved distance of 0.1 within 0.001.
        ProgressivePromise<Void, LocomotionException, LocomotionProgress> move =
                mLocomotion.moveStraightBy(0f, 0.1f);
        List<LocomotionProgress> moved = collect(move);
        assertEquals(1, Run.settled(move));
        assertTrue(moved.size() > 1);
        assertEquals(0.1f, last(moved).getMovedDistance(), 0.001f);

        // turnBy(-45f, 300L) should end with -45 turned and exactly 0 moved, so a pure turn
        // reports no travel.
        ProgressivePromise<Void, LocomotionException, LocomotionProgress> turn =
                mLocomotion.turnBy(-45f, 300L);
        List<LocomotionProgress> turned = collect(turn);
        assertEquals(1, Run.settled(turn));
        assertEquals(-45f, last(turned).getTurnedAngle(), 0.01f);
        assertEquals(0f, last(turned).getMovedDistance(), 0f);
    }

    @Test
    public void aSeriesRunsInOrderAndIsLocomotingOnlyMeanwhile() throws Exception {
        // Both options run under one promise, and each progress report carries the index of its
        // option: 0 for the move and 1 for the 15-degree turn. After 200 ms of idle the series is
        // still running, so isLocomoting is true. It must be false once the series has settled.
        ProgressivePromise<Void, LocomotionException, LocomotionProgress> series =
                mLocomotion.locomoteSerially(
                        new LocomotionOption.Builder().setMovingDistance(0.1f).build(),
                        new LocomotionOption.Builder().setTurningAngle(15f).build());
        List<LocomotionProgress> progress = collect(series);
        ExampleHost.idle(200);
        assertTrue(locomoting());

        assertEquals(1, Run.settled(series));
        assertEquals(0, progress.get(0).getOptionIndex());
        assertEquals(1, last(progress).getOptionIndex());
        assertEquals(15f, last(progress).getTurnedAngle(), 0.01f);
        assertFalse(locomoting());
    }

    @Test
    public void turnCounterClockwiseAtTheDevicesDefaultSpeed() throws Exception {
        // The device's default turning speed is read first. It must be exactly 30.
        assertEquals(30f, Run.offMain(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                return mLocomotion.getDevice().getDefaultTurningSpeed();
            }
        }), 0f);

        // turn(false) has no end of its own. After 500 ms the last reported angle must be below
        // zero.
        ProgressivePromise<Void, LocomotionException, LocomotionProgress> turn = Run.offMain(
                new Callable<ProgressivePromise<Void, LocomotionException, LocomotionProgress>>() {
                    @Override
                    public ProgressivePromise<Void, LocomotionException, LocomotionProgress> call() {
                        return mLocomotion.turn(false);
                    }
                });
        List<LocomotionProgress> turned = collect(turn);
        ExampleHost.idle(500);
        assertTrue(last(turned).getTurnedAngle() < 0f);
        // Cancelling is the only way this turn stops. Run.settled then reports 3 rather than the 1
        // seen for promises that resolve.
        turn.cancel();
        assertEquals(3, Run.settled(turn));
    }

    @Test
    public void aListenerHearsTheServiceEvents() {
        final List<LocomotionProgress> heard = new ArrayList<>();
        LocomotionListener listener = new LocomotionListener() {
            @Override
            public void onLocomotionChanged(LocomotionProgress progress) {
                heard.add(progress);
            }
        };
        mLocomotion.registerListener(listener);
        // Run.settle waits for the move without checking its outcome. The listener hears the
        // service's events for this call, ending at 0.05 moved.
        Run.settle(mLocomotion.moveStraightBy(90f, 0.05f));
        assertEquals(0.05f, last(heard).getMovedDistance(), 0.001f);

        mLocomotion.unregisterListener(listener);
        heard.clear();
        // After unregisterListener, the same move must add nothing to the cleared list.
        Run.settle(mLocomotion.moveStraightBy(90f, 0.05f));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void anEmptySeriesIsRefused() {
        try {
            // An empty option list throws IllegalArgumentException at the call itself instead of
            // returning a failed promise.
            mLocomotion.locomoteSerially(Collections.<LocomotionOption>emptyList());
            fail();
        } catch (IllegalArgumentException expected) {
            // refused before any call
        }
    }

    @Test
    public void aLaterLocomotionInterruptsTheRunningOne() {
        // A one-element array lets the anonymous fail callback hand the exception back to the
        // test.
        final LocomotionException[] failure = new LocomotionException[1];
        ProgressivePromise<Void, LocomotionException, LocomotionProgress> first =
                mLocomotion.moveStraightBy(0f, 1f);
        first.fail(new FailCallback<LocomotionException>() {
            @Override
            public void onFail(LocomotionException e) {
                failure[0] = e;
            }
        });
        // After 200 ms the move of 1 is still running, so the turnBy below interrupts it. The
        // first promise fails with -20, while the second resolves normally.
        ExampleHost.idle(200);
        ProgressivePromise<Void, LocomotionException, LocomotionProgress> second =
                mLocomotion.turnBy(10f);
        Run.settle(first);
        assertEquals(-20, failure[0].getCode());
        assertEquals(1, Run.settled(second));
    }

}
