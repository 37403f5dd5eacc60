/*
 * Runs DefaultOrchestrationPlayer with a stub track player that records each segment it is asked
 * to play as option@offset. It then checks which segments a seek starts and at what offset. play()
 * wraps a root segment in a one-track orchestration. It returns the recorded list, or the
 * PlayException code when playback fails.
 */
package com.calrorex.orchestration;

import android.os.Looper;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.FailCallback;
import com.calrorex.async.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where DefaultOrchestrationPlayer starts a track played from an offset.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekTest {

    private final List<String> mPlayed = new ArrayList<>();

    private final TrackPlayerFactory mFactory = new TrackPlayerFactory() {
        @Override
        public TrackPlayer createPlayer(String type) {
            return new TrackPlayer<String>() {
                @Override
                public Promise<Void, PlayException> ready(Track<String> track) {
                    // Every track is ready at once, so the outcome depends only on the seek.
                    return done();
                }

                @Override
                public Promise<Void, PlayException> playSegment(Track<String> track,
                                                                long offsetTime, String option) {
                    // One entry per call, so a segment played once from an offset shows up exactly
                    // once.
                    mPlayed.add(option + "@" + offsetTime);
                    return done();
                }
            };
        }
    };

    /**
     * Returns an already resolved promise, so the player has nothing to wait for from the stub.
     */
    private static Promise<Void, PlayException> done() {
        DeferredObject<Void, PlayException> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred;
    }

    private static Segment<String> leaf(String option, int loops, long duration) {
        return new Segment.Builder<String>().setOption(option).setLoops(loops)
                .setDuration(duration).build();
    }

    /**
     * @return what was played, or the code of the failure
     */
    private Object play(Segment<String> root, long offsetTime) {
        // Stays 0 unless the fail callback runs, so 0 means success.
        final int[] code = new int[1];
        new DefaultOrchestrationPlayer(mFactory).play(new PlayOption.Builder(
                new Orchestration.Builder().addTrack(new Track.Builder<>("t", root).build())
                        .build()).setOffsetTime(offsetTime).build())
                .fail(new FailCallback<PlayException>() {
                    @Override
                    public void onFail(PlayException e) {
                        code[0] = e.getCode();
                    }
                });
        // Playback runs on the main looper, so nothing is recorded before this.
        shadowOf(Looper.getMainLooper()).idle();
        return code[0] != 0 ? code[0] : mPlayed;
    }

    @Test
    public void aLeafDropsTheLoopsPassedAndStartsInsideTheNext() {
        // 6000 ms over 3 loops is 2000 ms each; 4500 passes two loops and lands 500 ms into the
        // third.
        assertEquals(Arrays.asList("a@500"), play(leaf("a", 3, 6000), 4500));
    }

    @Test
    public void aGroupSkipsTheChildrenPassedAndPlaysItsLoopsLeft() {
        SegmentGroup<String> group = new SegmentGroup.Builder<String>().setLoops(3)
                .addChild(leaf("b", 1, 1000)).addChild(leaf("c", 1, 2000)).build();

        // One loop of b and c lasts 3000 ms. 7000 passes two loops and lands 1000 ms into the
        // third, exactly the end of b, so c starts at 0 and the group ends after it.
        assertEquals(Arrays.asList("c@0"), play(group, 7000));
        // mPlayed is shared by both plays, so it is emptied before the second.
        mPlayed.clear();
        // 4500 passes one loop and lands 1500 ms in, which is 500 ms into c; the third loop then
        // plays b and c from the start.
        assertEquals(Arrays.asList("c@500", "b@0", "c@0"), play(group, 4500));
    }

    @Test
    public void anOffsetPastTheEndOrIntoAnUnknownLengthIsRefused() {
        // An offset equal to the 1000 ms length is past the end. A one-loop leaf of duration 0 has
        // an unknown length, so even 10 ms is refused.
        assertEquals(-1001, play(leaf("a", 1, 1000), 1000));
        assertEquals(-1001, play(leaf("a", 1, 0), 10));
    }

}
