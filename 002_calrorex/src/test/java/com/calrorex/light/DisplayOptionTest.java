/*
 * Checks the DisplayOption builder's refusals: a null or empty light id, a null effect uri, and a
 * loop count below one.
 */
package com.calrorex.light;

import android.net.Uri;

import org.junit.Test;

import static org.junit.Assert.fail;

public class DisplayOptionTest {

    @Test
    public void theBuilderRefusesAMissingLightOrEffectAndLoopsBelowOne() {
        Uri effect = Uri.parse("light://effect/blink");
        try {
            new DisplayOption.Builder(null, effect);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // An empty id is refused just as null is.
            new DisplayOption.Builder("", effect);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new DisplayOption.Builder("left-ear", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Zero loops is refused here, unlike in the PerformingOption builder, which keeps 0.
            new DisplayOption.Builder("left-ear", effect).setLoops(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
