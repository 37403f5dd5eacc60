/*
 * Performs body actions through the MotionManager from the global context after booting the host
 * and starting its services. Actions can be given as a bare Uri or as a PerformingOption with
 * loops and speed. Each returns a progressive promise settled through Run. Posture and
 * isPerformingAction are queried through Run.offMain helpers, and posture is compared by name. The
 * tests check progress reporting, that an action leaves its own name as the posture, and that a
 * second action interrupts a running one.
 */
package com.calrorex.example;

import android.net.Uri;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.motion.MotionManager;
import com.calrorex.motion.PerformingException;
import com.calrorex.motion.PerformingOption;
import com.calrorex.motion.PerformingProgress;
import com.calrorex.motion.Posture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Body actions through the global context, as an app performs them.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionTest {

    private MotionManager mMotion;

    @Before
    public void setUp() {
        ExampleHost.startServices(ExampleHost.boot());
        mMotion = Robot.globalContext().getSystemService("motion");
    }

    /**
     * The Posture is fetched off the main thread and reduced to its name, so callers compare
     * strings.
     */
    private String posture() throws Exception {
        return Run.offMain(new Callable<Posture>() {
            @Override
            public Posture call() {
                return mMotion.getPosture();
            }
        }).getName();
    }

    private boolean performing() throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mMotion.isPerformingAction();
            }
        });
    }

    @Test
    public void anActionByUriAndByOptionReportsProgressAndLeavesItsPosture() throws Exception {
        // A freshly booted host is expected at the RESET posture.
        assertEquals(Posture.RESET.getName(), posture());

        final List<String> progress = new ArrayList<>();
        ProgressCallback<PerformingProgress> heard = new ProgressCallback<PerformingProgress>() {
            @Override
            public void onProgress(PerformingProgress p) {
                progress.add(p.getProgress());
            }
        };
        ProgressivePromise<Void, PerformingException, PerformingProgress> wave =
                mMotion.performAction(Uri.parse("action://calrorex/wave"));
        wave.progress(heard);
        // After 100 ms the wave is still running, so isPerformingAction is true before the promise
        // is settled.
        ExampleHost.idle(100);
        assertTrue(performing());
        assertEquals(1, Run.settled(wave));
        assertTrue(progress.contains(PerformingProgress.PROGRESS_PERFORMING));
        assertFalse(performing());
        // A finished action leaves its own name as the posture: "wave" here and "bow" after the
        // option form below.
        assertEquals("wave", posture());

        progress.clear();
        // The option form with two loops at speed 2 must still report progress and resolve.
        ProgressivePromise<Void, PerformingException, PerformingProgress> bow =
                mMotion.performAction(new PerformingOption.Builder(
                        Uri.parse("action://calrorex/bow")).setLoops(2).setSpeed(2f).build());
        bow.progress(heard);
        assertEquals(1, Run.settled(bow));
        assertFalse(progress.isEmpty());
        assertEquals("bow", posture());
    }

    @Test
    public void aSecondActionInterruptsTheFirst() throws Exception {
        final PerformingException[] failure = new PerformingException[1];
        // The dance set up with zero loops is still running when the reset action starts 100 ms
        // later.
        ProgressivePromise<Void, PerformingException, PerformingProgress> endless =
                mMotion.performAction(new PerformingOption.Builder(
                        Uri.parse("action://calrorex/dance")).setLoops(0).build());
        endless.fail(new FailCallback<PerformingException>() {
            @Override
            public void onFail(PerformingException e) {
                failure[0] = e;
            }
        });
        ExampleHost.idle(100);

        // The reset action resolves on its own. The dance is then settled and must have failed
        // with -20, leaving the posture at RESET.
        assertEquals(1, Run.settled(mMotion.performAction(Uri.parse("action://calrorex/reset"))));
        Run.settle(endless);
        assertEquals(-20, failure[0].getCode());
        assertEquals(Posture.RESET.getName(), posture());
    }

}
