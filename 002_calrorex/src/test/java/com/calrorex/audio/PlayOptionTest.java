/*
 * Checks that the PlayOption builder rejects a missing audio uri, a stream constant it does not
 * know and a negative offset. Each is refused with IllegalArgumentException at the call that
 * receives the bad value.
 */
package com.calrorex.audio;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlayOptionTest {

    @Test
    public void theBuilderRefusesNoUriAnUnknownStreamAndANegativeOffset() {
        Uri clip = Uri.parse("file:///sdcard/clip.mp3");
        try {
            new PlayOption.Builder(null, PlayOption.STREAM_MUSIC);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The builder refuses 3 as a stream value.
            new PlayOption.Builder(clip, 3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new PlayOption.Builder(clip, PlayOption.STREAM_SPEECH).setOffsetTime(-1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
