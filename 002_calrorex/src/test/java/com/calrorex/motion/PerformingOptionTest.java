/*
 * Checks the PerformingOption builder. It refuses a null action uri, a speed of zero and a
 * negative offset, and it turns negative loops into 1 while keeping 0.
 */
package com.calrorex.motion;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PerformingOptionTest {

    private static final Uri WAVE = Uri.parse("action://calrorex/wave");

    @Test
    public void theBuilderRefusesANullUriANonPositiveSpeedAndANegativeOffset() {
        try {
            new PerformingOption.Builder((Uri) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Zero counts as non-positive and throws at setSpeed, before build.
            new PerformingOption.Builder(WAVE).setSpeed(0f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new PerformingOption.Builder(WAVE).setOffsetTime(-1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void negativeLoopsBecomeOneAndZeroStays() {
        // -3 becomes 1, whereas the ExpressingOption builder turns negative loops into 0.
        assertEquals(1, new PerformingOption.Builder(WAVE).setLoops(-3).build().getLoops());
        assertEquals(0, new PerformingOption.Builder(WAVE).setLoops(0).build().getLoops());
    }

}
