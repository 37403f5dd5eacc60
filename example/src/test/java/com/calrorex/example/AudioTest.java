/*
 * Boots the example host, starts its services and gets the audio manager from the global context,
 * then plays one clip on each stream and checks progress and completion. The play helper builds a
 * PlayOption for CLIP on a given stream and appends every reported position to a list the caller
 * owns, so each test reads those lists after settling the promises through Run. The setup
 * assertion fixes the audio service's reported status string before every test.
 */
package com.calrorex.example;

import android.net.Uri;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.audio.AudioManager;
import com.calrorex.audio.PlayException;
import com.calrorex.audio.PlayOption;
import com.calrorex.audio.PlayProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The audio output through the global context, as an app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private static final Uri CLIP = Uri.parse("file:///sdcard/clip.mp3");

    private AudioManager mAudio;

    @Before
    public void setUp() {
        // startServices is read by service name; the audio entry must list the notification,
        // speech and music streams as competing items, or setUp fails before the test body runs.
        assertEquals("available, competing items"
                        + " [stream.notification, stream.speech, stream.music]",
                ExampleHost.startServices(ExampleHost.boot()).get("audio"));
        mAudio = Robot.globalContext().getSystemService("audio");
    }

    /**
     * The caller owns the positions list, and every PlayProgress position is appended to it in
     * arrival order.
     */
    private ProgressivePromise<Void, PlayException, PlayProgress> play(
            int stream, final List<Long> positions) {
        return mAudio.play(new PlayOption.Builder(CLIP, stream).build())
                .progress(new ProgressCallback<PlayProgress>() {
                    @Override
                    public void onProgress(PlayProgress p) {
                        positions.add(p.getPosition());
                    }
                });
    }

    @Test
    public void eachStreamPlaysToTheEnd() {
        List<List<Long>> positions = new ArrayList<>();
        List<ProgressivePromise<Void, PlayException, PlayProgress>> plays = new ArrayList<>();
        for (int stream : new int[]{PlayOption.STREAM_NOTIFICATION, PlayOption.STREAM_SPEECH,
                PlayOption.STREAM_MUSIC}) {
            positions.add(new ArrayList<Long>());
            // This requires the stream constants to be 0, 1 and 2 in this order, because at each
            // pass the list holds only the entries added so far and a larger index would be out of
            // range; the check loop below counts 0 to 2 on the same assumption.
            plays.add(play(stream, positions.get(stream)));
        }

        for (int stream = 0; stream < 3; stream++) {
            assertEquals(1, Run.settled(plays.get(stream)));
            List<Long> heard = positions.get(stream);
            // Each clip must report ten progress positions, and the last must be 1000, which marks
            // a play that ran to its end.
            assertEquals(10, heard.size());
            assertEquals(1000L, (long) heard.get(heard.size() - 1));
        }
    }

    @Test
    public void aLaterPlayInterruptsTheEarlierOnItsStreamOnly() {
        final PlayException[] failure = new PlayException[1];
        List<Long> ignored = new ArrayList<>();
        ProgressivePromise<Void, PlayException, PlayProgress> music =
                play(PlayOption.STREAM_MUSIC, ignored);
        music.fail(new FailCallback<PlayException>() {
            @Override
            public void onFail(PlayException e) {
                failure[0] = e;
            }
        });
        ProgressivePromise<Void, PlayException, PlayProgress> speech =
                play(PlayOption.STREAM_SPEECH, ignored);
        // The later music play starts only after idle(300), while the first music play has not
        // settled. The earlier music must then fail with CODE_INTERRUPTED, while speech, on
        // another stream, still completes.
        ExampleHost.idle(300);

        ProgressivePromise<Void, PlayException, PlayProgress> laterMusic =
                play(PlayOption.STREAM_MUSIC, ignored);
        // Settling music delivers its fail callback into failure[0]; without that step failure[0]
        // would still be null when it is read.
        Run.settle(music);
        assertEquals(PlayException.CODE_INTERRUPTED, failure[0].getCode());
        assertEquals(1, Run.settled(speech));
        assertEquals(1, Run.settled(laterMusic));
    }

}
