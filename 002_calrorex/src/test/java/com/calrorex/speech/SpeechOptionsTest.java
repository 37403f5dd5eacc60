/*
 * Checks that the speech option builders refuse bad input with IllegalArgumentException: an empty
 * SynthesisOption text, a null UnderstandingOption text, mode 3 for RecognitionOption, and a
 * distance range of 4 passed to setDistanceRange on an otherwise accepted single-mode builder. Any
 * case that does not throw reaches fail().
 */
package com.calrorex.speech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SpeechOptionsTest {

    @Test
    public void theBuildersRefuseNoTextAnUnknownModeOrDistanceRange() {
        try {
            new SynthesisOption.Builder("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new UnderstandingOption.Builder((String) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new RecognitionOption.Builder(3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new RecognitionOption.Builder(RecognitionOption.MODE_SINGLE).setDistanceRange(4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
