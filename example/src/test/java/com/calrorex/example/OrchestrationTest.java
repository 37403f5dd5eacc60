/*
 * Plays orchestrations across the robot's services with a DefaultOrchestrationPlayer. Tracks are
 * created by a DefaultTrackPlayerFactory over the global context and picked by type names such as
 * servo, motion, emotion, light, locomotion and audio. An orchestration is either parsed from a
 * JSON file by DefaultOrchestrationParser or built from Track and Segment builders. play wraps it
 * in an orchestration PlayOption with an offset time. The tests check that every service is
 * reached, that an offset shortens the play, and that cancelling stops every track.
 */
package com.calrorex.example;

import android.net.Uri;
import android.os.SystemClock;

import com.calrorex.Robot;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.audio.PlayOption;
import com.calrorex.emotion.EmotionManager;
import com.calrorex.emotion.EmotionUris;
import com.calrorex.light.LightManager;
import com.calrorex.locomotion.LocomotionListener;
import com.calrorex.locomotion.LocomotionManager;
import com.calrorex.locomotion.LocomotionProgress;
import com.calrorex.motion.MotionManager;
import com.calrorex.motion.PerformingOption;
import com.calrorex.orchestration.DefaultOrchestrationParser;
import com.calrorex.orchestration.DefaultOrchestrationPlayer;
import com.calrorex.orchestration.DefaultTrackPlayerFactory;
import com.calrorex.orchestration.Orchestration;
import com.calrorex.orchestration.PlayException;
import com.calrorex.orchestration.PlayProgress;
import com.calrorex.orchestration.Segment;
import com.calrorex.orchestration.Track;
import com.calrorex.servo.RotationOption;
import com.calrorex.servo.ServoManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An orchestration played on the robot's parts through the global context, as an app plays one.
 */
@RunWith(RobolectricTestRunner.class)
public class OrchestrationTest {

    private static final Uri SONG = Uri.parse("file:///sdcard/song.mp3");

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Each test gets a new player from setUp, built after the host's services are started.
     */
    private DefaultOrchestrationPlayer mPlayer;

    @Before
    public void setUp() {
        ExampleHost.startServices(ExampleHost.boot());
        mPlayer = new DefaultOrchestrationPlayer(
                new DefaultTrackPlayerFactory(Robot.globalContext()));
    }

    /**
     * Builds a track of the given type holding one segment with the option, loop count and
     * duration.
     */
    private static <O> Track<O> track(String type, O option, int loops, long duration) {
        return new Track.Builder<>(type, new Segment.Builder<O>().setOption(option)
                .setLoops(loops).setDuration(duration).build()).build();
    }

    /**
     * An audio track playing SONG on STREAM_MUSIC once for the given duration.
     */
    private static Track<PlayOption> song(long duration) {
        return track("audio", new PlayOption.Builder(SONG, PlayOption.STREAM_MUSIC).build(), 1,
                duration);
    }

    private static <T> T get(Callable<T> query) throws Exception {
        return Run.offMain(query);
    }

    /**
     * The fully qualified name is needed because the imported PlayOption is the audio one used by
     * song.
     */
    private ProgressivePromise<Void, PlayException, PlayProgress> play(
            Orchestration orchestration, long offsetTime) {
        return mPlayer.play(new com.calrorex.orchestration.PlayOption.Builder(orchestration)
                .setOffsetTime(offsetTime).build());
    }

    @Test
    public void aJsonFileReachesEveryPartAndTheMainTrackEndsThePlay() throws Exception {
        final ServoManager servo = Robot.globalContext().getSystemService("servo");
        final MotionManager motion = Robot.globalContext().getSystemService("motion");
        final EmotionManager emotion = Robot.globalContext().getSystemService("emotion");
        final LightManager light = Robot.globalContext().getSystemService("light");
        LocomotionManager locomotion = Robot.globalContext().getSystemService("locomotion");
        final List<String> heard = new ArrayList<>();
        // The listener records the locomotion service's events, which shows that the locomotion
        // track reached that service.
        locomotion.registerListener(new LocomotionListener() {
            @Override
            public void onLocomotionChanged(LocomotionProgress progress) {
                heard.add(progress.getProgress());
            }
        });

        // The app holds the storage permissions its manifest asks for from its start.
        File file = mFolder.newFile("dance.json");
        FileWriter writer = new FileWriter(file);
        // The JSON is written with single quotes and turned into double quotes before writing. It
        // has six tracks, and the main track is audio with a 1000 ms segment, which the test name
        // says ends the play.
        writer.write(("{'mainTrack':'audio','tracks':["
                + "{'track':'servo','segmentGroup':{'loops':3,'option':{'servoId':'head-yaw','angle':10,'speed':90}}},"
                + "{'track':'motion','segmentGroup':{'option':{'uri':'action://calrorex/wave'}}},"
                + "{'track':'emotion','segmentGroup':{'option':{'uri':'emotion://va/face_happy','loops':1}}},"
                + "{'track':'light','segmentGroup':{'option':{'lightId':'left-ear','uri':'light://effect/blink'}}},"
                + "{'track':'locomotion','segmentGroup':{'option':{'duration':300,'turningAngle':10}}},"
                + "{'track':'audio','segmentGroup':{'duration':1000,'option':{'uri':'file:///sdcard/song.mp3'}}}]}")
                .replace('\'', '"'));
        writer.close();
        DefaultOrchestrationParser parser = new DefaultOrchestrationParser(
                RuntimeEnvironment.getApplication());
        // Appending .none names a file that was never written. Parsing it fails with code -40.
        assertEquals(-40, Run.failure(parser.parse(
                Uri.parse("file://" + file.getPath() + ".none"))).getCode());
        Orchestration orchestration = Run.result(parser.parse(Uri.parse("file://" + file.getPath())));
        assertEquals(6, orchestration.getTrackList().size());

        final List<String> progress = new ArrayList<>();
        ProgressivePromise<Void, PlayException, PlayProgress> playing = play(orchestration, 0);
        playing.progress(new ProgressCallback<PlayProgress>() {
            @Override
            public void onProgress(PlayProgress p) {
                progress.add(p.getProgress());
            }
        });

        assertEquals(1, Run.settled(playing));
        // The play reports exactly "began", "playing" and "ended" in that order, and the settled
        // result is 1.
        assertEquals(Arrays.asList("began", "playing", "ended"), progress);
        // The servo track asks for three loops of angle 10 on head-yaw, and the angle is expected
        // to read 30 afterwards.
        assertEquals(30f, get(new Callable<Float>() {
            @Override
            public Float call() {
                return servo.getAngle("head-yaw");
            }
        }), 0.01f);
        assertEquals("wave", get(new Callable<String>() {
            @Override
            public String call() {
                return motion.getPosture().getName();
            }
        }));
        assertEquals(EmotionUris.HAPPY, get(new Callable<Uri>() {
            @Override
            public Uri call() {
                return emotion.getExpressing();
            }
        }));
        assertTrue(get(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return light.isTurnedOn("left-ear");
            }
        }));
        assertFalse(heard.isEmpty());
    }

    @Test
    public void anOffsetSeeksIntoTheTracks() {
        Orchestration orchestration = new Orchestration.Builder().addTrack(song(1000)).build();

        // With a 1000 ms song, the whole play must take at least 1000 ms of uptime. Starting at
        // offset 600 must take more than 500 ms less; for example, a whole play of 1000 needs a
        // rest below 500.
        long start = SystemClock.uptimeMillis();
        assertEquals(1, Run.settled(play(orchestration, 0)));
        long whole = SystemClock.uptimeMillis() - start;

        start = SystemClock.uptimeMillis();
        assertEquals(1, Run.settled(play(orchestration, 600)));
        long rest = SystemClock.uptimeMillis() - start;

        assertTrue(whole >= 1000);
        assertTrue(rest < whole - 500);
    }

    @Test
    public void cancellingStopsEveryTrack() throws Exception {
        final ServoManager servo = Robot.globalContext().getSystemService("servo");
        final MotionManager motion = Robot.globalContext().getSystemService("motion");
        // Both tracks use zero loops and zero duration, and the dance's option has zero loops as
        // well. The test expects the servo to still be moving and the dance to still be performing
        // after about a second, until cancel.
        Orchestration orchestration = new Orchestration.Builder()
                .addTrack(track("servo", new RotationOption.Builder("head-pitch").setAngle(10f)
                        .setSpeed(30f).build(), 0, 0))
                .addTrack(track("motion", new PerformingOption.Builder(
                        Uri.parse("action://calrorex/dance")).setLoops(0).build(), 0, 0))
                .build();
        Callable<Float> angle = new Callable<Float>() {
            @Override
            public Float call() {
                return servo.getAngle("head-pitch");
            }
        };

        ProgressivePromise<Void, PlayException, PlayProgress> playing = play(orchestration, 0);
        // One hundred 10 ms idles give about a second for both tracks to start before the checks.
        for (int i = 0; i < 100; i++) {
            ExampleHost.idle(10);
        }
        assertTrue(get(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return motion.isPerformingAction();
            }
        }));
        // After cancel, Run.settled reports 3.
        playing.cancel();
        assertEquals(3, Run.settled(playing));
        ExampleHost.idle(100);

        // Two angle reads taken 500 ms apart must match, showing the servo stopped. A value above
        // 10 shows it had turned past its first 10-degree step before the cancel.
        float stopped = get(angle);
        ExampleHost.idle(500);
        assertEquals(stopped, get(angle), 0.01f);
        assertTrue(stopped > 10f);
        assertFalse(get(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return motion.isPerformingAction();
            }
        }));
    }

}
