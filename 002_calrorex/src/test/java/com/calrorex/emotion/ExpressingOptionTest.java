/*
 * Checks the ExpressingOption builder: a null uri is refused, and negative loops are stored as 0.
 */
package com.calrorex.emotion;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ExpressingOptionTest {

    @Test
    public void theBuilderRefusesNoUriAndTakesNegativeLoopsAsEndless() {
        try {
            new ExpressingOption.Builder((Uri) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // -3 reads back as 0, the value the test name calls endless.
        assertEquals(0, new ExpressingOption.Builder(EmotionUris.SMILE).setLoops(-3).build()
                .getLoops());
    }

}
