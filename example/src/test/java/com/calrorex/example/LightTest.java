/*
 * Drives the light service from a Robolectric test, as an app would. setUp boots the example host,
 * starts its services, checks that the light entry reports available, and takes the LightManager
 * from the global context. Commands such as turnOn, changeColor, displayEffect and turnOff return
 * promises that the tests settle through Run. Synchronous queries for colour and on state are
 * wrapped in Run.offMain helpers rather than called on the test thread. The tests cover a full on,
 * recolour, effect and off cycle, an effect cut short by a later turnOff, and an unknown light id.
 */
package com.calrorex.example;

import android.net.Uri;

import com.calrorex.Robot;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.light.DisplayOption;
import com.calrorex.light.DisplayProgress;
import com.calrorex.light.LightDevice;
import com.calrorex.light.LightException;
import com.calrorex.light.LightManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The lights through the global context, as an app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class LightTest {

    private static final Uri BLINK = Uri.parse("light://effect/blink");

    private LightManager mLight;

    @Before
    public void setUp() {
        // startServices returns a result keyed by service name. Only the start of the light
        // entry's status text is checked, so any detail after "available" is ignored.
        assertTrue(ExampleHost.startServices(ExampleHost.boot()).get("light").startsWith("available"));
        mLight = Robot.globalContext().getSystemService("light");
    }

    private int color(final String lightId) throws Exception {
        return Run.offMain(new Callable<Integer>() {
            @Override
            public Integer call() {
                return mLight.getColor(lightId);
            }
        });
    }

    private boolean turnedOn(final String lightId) throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mLight.isTurnedOn(lightId);
            }
        });
    }

    @Test
    public void turnOnChangeColorDisplayAnEffectAndTurnOff() throws Exception {
        List<LightDevice> devices = Run.offMain(new Callable<List<LightDevice>>() {
            @Override
            public List<LightDevice> call() {
                return mLight.getDeviceList();
            }
        });
        assertEquals("left-ear", devices.get(0).getId());
        assertEquals("right-ear", devices.get(1).getId());

        // Each command is settled before the following query, so the read sees the state that
        // command left behind. The colour passed in is expected to read back unchanged.
        assertEquals(1, Run.settled(mLight.turnOn("left-ear", 0xFFFF0000)));
        assertEquals(0xFFFF0000, color("left-ear"));
        assertTrue(turnedOn("left-ear"));
        assertEquals(1, Run.settled(mLight.changeColor("left-ear", 0xFF00FF00)));
        assertEquals(0xFF00FF00, color("left-ear"));

        final List<Integer> loops = new ArrayList<>();
        // The progress callback is attached after displayEffect returns. With two loops, the
        // effect is expected to report loop numbers 1 and then 2 before it resolves.
        ProgressivePromise<Void, LightException, DisplayProgress> effect = mLight.displayEffect(
                new DisplayOption.Builder("left-ear", BLINK).setLoops(2).build());
        effect.progress(new ProgressCallback<DisplayProgress>() {
            @Override
            public void onProgress(DisplayProgress p) {
                loops.add(p.getLoop());
            }
        });
        assertEquals(1, Run.settled(effect));
        assertEquals(Arrays.asList(1, 2), loops);

        assertEquals(1, Run.settled(mLight.turnOff("left-ear")));
        assertFalse(turnedOn("left-ear"));
    }

    @Test
    public void aLaterTurnOffInterruptsARunningEffectWith20() throws Exception {
        // A sticky effect with ten loops is still running after the 250 ms idle, so the turnOff
        // lands mid-effect. The effect then fails with code -20, while the turnOff itself resolves
        // normally.
        ProgressivePromise<Void, LightException, DisplayProgress> effect = mLight.displayEffect(
                new DisplayOption.Builder("right-ear", BLINK).setLoops(10).setSticky(true).build());
        ExampleHost.idle(250);
        Promise<Void, LightException> off = mLight.turnOff("right-ear");

        assertEquals(-20, Run.failure(effect).getCode());
        assertEquals(1, Run.settled(off));
        ExampleHost.idle(500);
        // The on state is read only after a further 500 ms idle following the turnOff.
        assertFalse(turnedOn("right-ear"));
    }

    @Test
    public void anUnknownLightFailsWith30() {
        // The id tail is not among the device ids listed in the first test. turnOn reports this as
        // a failed promise with code -30 rather than throwing.
        assertEquals(-30, Run.failure(mLight.turnOn("tail", 0xFFFFFFFF)).getCode());
    }

}
