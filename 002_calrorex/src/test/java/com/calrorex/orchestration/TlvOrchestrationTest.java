package com.calrorex.orchestration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Environment;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.audio.PlayOption;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.motion.PerformingOption;
import com.calrorex.servo.RotationOption;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlvOrchestrationTest {

    /**
     * Every TLV track type; a group with a nested group, loops above 127, a blank segment and an
     * audio uri longer than 125 bytes. Options hold only what the TLV format keeps.
     */
    private static Orchestration sample() {
        // The motion track: two loops of a 3000 ms wave, a 500 ms blank, and a nested group of 200
        // loops fixed at 60000 ms whose bow leaf has 130 loops and no duration.
        Segment motion = new SegmentGroup.Builder<PerformingOption>().setLoops(2)
                .addChild(leaf(new PerformingOption.Builder(Uri.parse("action://calrorex/wave")).build(), 1, 3000))
                .addChild(new Segment.Builder<PerformingOption>().setBlank(true).setDuration(500).build())
                .addChild(new SegmentGroup.Builder<PerformingOption>().setLoops(200).setDuration(60000)
                        .addChild(leaf(new PerformingOption.Builder(Uri.parse("action://calrorex/bow")).build(), 130, 0))
                        .addChild(leaf(new PerformingOption.Builder(Uri.parse("action://calrorex/nod")).build(), 1, 900))
                        .build())
                .build();
        // A 140-character file name makes the uri 165 characters: 21 for the prefix, 140 for the
        // name, then 4 for ".mp3".
        char[] name = new char[140];
        Arrays.fill(name, 'a');
        Uri music = Uri.parse("file:///sdcard/music/" + new String(name) + ".mp3");
        // One servo leaf turns to an absolute angle over a fixed 800 ms; the other turns at a
        // given speed for two loops with no duration.
        Segment servo = new SegmentGroup.Builder<RotationOption>()
                .addChild(leaf(new RotationOption.Builder("head-yaw").setAngle(30.5f).setAngleAbsolute(true)
                        .setDuration(800).build(), 1, 800))
                .addChild(leaf(new RotationOption.Builder("arm-left").setAngle(-15f).setSpeed(45.5f).build(), 2, 0))
                .build();
        // mainTrackIndex 1 makes the motion track the main one, so a reader that loses the index
        // fails the comparison.
        return new Orchestration.Builder()
                .addTrack(new Track.Builder<>("servo", servo).build())
                .addTrack(new Track.Builder<>("motion", motion).build())
                .addTrack(new Track.Builder<>("emotion", leaf(new ExpressingOption.Builder(
                        Uri.parse("emotion://va/face_smile")).setLoops(1).setSticky(true).build(), 1, 2000)).build())
                .addTrack(new Track.Builder<>("audio", leaf(new PlayOption.Builder(music, PlayOption.STREAM_MUSIC).build(), 1, 0)).build())
                .addTrack(new Track.Builder<>("locomotion", leaf(new LocomotionOption.Builder().setMovingAngle(90f)
                        .setMovingDistance(1.5f).setMovingSpeed(0.3f).setTurningAngle(45f).setTurningSpeed(20f)
                        .setDuration(1200).setTurningAxis(1).build(), 1, 1200)).build())
                .setMainTrackIndex(1)
                .build();
    }

    /**
     * Builds a leaf segment that holds one option.
     */
    private static <O> Segment<O> leaf(O option, int loops, long duration) {
        return new Segment.Builder<O>().setOption(option).setLoops(loops).setDuration(duration).build();
    }

    /**
     * Compares the main track index, the track count and, per track, its type and segment tree;
     * track descriptions are not compared.
     */
    private static void assertSameOrchestration(Orchestration expected, Orchestration actual) {
        assertEquals(expected.getMainTrackIndex(), actual.getMainTrackIndex());
        assertEquals(expected.getTrackList().size(), actual.getTrackList().size());
        for (int i = 0; i < expected.getTrackList().size(); i++) {
            assertEquals(expected.getTrackList().get(i).getType(), actual.getTrackList().get(i).getType());
            assertSameSegment(expected.getTrackList().get(i).getRootSegment(),
                    actual.getTrackList().get(i).getRootSegment());
        }
    }

    private static void assertSameSegment(Segment expected, Segment actual) {
        // The class check tells a group from a leaf before any children are walked.
        assertEquals(expected.getClass(), actual.getClass());
        assertEquals(expected.isBlank(), actual.isBlank());
        assertEquals(expected.getLoops(), actual.getLoops());
        assertEquals(expected.getDuration(), actual.getDuration());
        // The options have no equals; their toString shows every field.
        assertEquals(String.valueOf(expected.getOption()), String.valueOf(actual.getOption()));
        // Children are compared pairwise in order, recursing into nested groups.
        if (expected instanceof SegmentGroup) {
            SegmentGroup group = (SegmentGroup) expected;
            assertEquals(group.getChildren().size(), ((SegmentGroup) actual).getChildren().size());
            for (int i = 0; i < group.getChildren().size(); i++) {
                assertSameSegment((Segment) group.getChildren().get(i),
                        (Segment) ((SegmentGroup) actual).getChildren().get(i));
            }
        }
    }

    /**
     * Gives the promise ten seconds to settle, so that one left pending fails the test.
     */
    private static <P extends Promise<?, ?>> P settled(P promise) throws Exception {
        // Polls at most 1000 times, 10 ms apart. The wait stays bounded, and a promise still
        // pending fails the assertion below instead of hanging the test.
        for (int i = 0; i < 1000 && promise.isPending(); i++) {
            Thread.sleep(10);
        }
        assertFalse(promise.isPending());
        return promise;
    }

    private static int parseFailure(Promise<Orchestration, ParseException> promise) throws Exception {
        try {
            // A rejection rethrown by get() yields its code; a resolved parse falls through to
            // fail().
            settled(promise).get();
        } catch (ParseException e) {
            return e.getCode();
        }
        fail();
        // Only satisfies the compiler, since fail() always throws.
        return 0;
    }

    @Test
    public void theTlvPairWritesAnOrchestrationAndReadsItBack() throws Exception {
        // <authority><path>.orch from the working directory, the module's: target/tlv-sample.orch
        Uri uri = Uri.parse("orch://target/tlv-sample");
        File file = new File("target/tlv-sample.orch");
        Orchestration orchestration = sample();
        try {
            // get() blocks until the file is written, so the file check below can see it.
            new TlvOrchestrationGenerator(new DefaultOptionConverterFactory()).generate(orchestration, uri).get();
            assertTrue(file.isFile());
            // The tree read back must match the one written, option text included.
            assertSameOrchestration(orchestration,
                    new TlvOrchestrationParser(new DefaultOptionParserFactory()).parse(uri).get());
        } finally {
            // Removes the file whether or not the assertions passed, so later runs start without
            // it.
            file.delete();
        }
    }

    @Test
    public void theVisbotPairWritesAnOrchestrationAndReadsItBackButNotFromOutsideTheRoot() throws Exception {
        // An app that keeps orchestrations on external storage holds both storage permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        File file = new File(storage, "orch/calrorex/visbot-sample.orch");
        Uri uri = Uri.parse("orch://calrorex/visbot-sample");
        Orchestration orchestration = sample();
        try {
            new VisbotTlvOrchGenerator(new DefaultOptionConverterFactory()).generate(orchestration, uri).get();
            assertTrue(file.isFile());
            VisbotTlvOrchParser parser = new VisbotTlvOrchParser(new DefaultOptionParserFactory());
            assertSameOrchestration(orchestration, parser.parse(uri).get());

            // The same file, reached from a root below it through "..", is refused.
            String root = new File(storage, "apps").getPath();
            Uri escaping = Uri.parse("orch://calrorex/../../../orch/calrorex/visbot-sample");
            // parse(uri, root) limits the lookup to root, and the refusal is reported as
            // CODE_NOT_FOUND, not as a format error.
            assertEquals(ParseException.CODE_NOT_FOUND, parseFailure(parser.parse(escaping, root)));
        } finally {
            file.delete();
        }
    }

    @Test
    public void aTruncatedOrAForeignFileIsNotAnOrchestration() throws Exception {
        File whole = new File("target/tlv-whole.orch");
        // A valid file is written first so that its bytes can be cut in half below.
        new TlvOrchestrationGenerator(new DefaultOptionConverterFactory())
                .generate(sample(), Uri.parse("orch://target/tlv-whole")).get();
        byte[] bytes = Files.readAllBytes(whole.toPath());
        // Deleted at once, since only its bytes are needed.
        whole.delete();
        // A file cut inside a track, a JSON orchestration: its sixth byte, 'n', is no tag, and a
        // motion track with an empty value.
        byte[][] contents = {Arrays.copyOf(bytes, bytes.length / 2),
                "{\"mainTrack\":\"motion\",\"tracks\":[]}".getBytes("UTF-8"), {0, 0, 0, 0, 0, 0x31, 0}};
        File tlvFile = new File("target/tlv-bad.orch");
        File visbotFile = new File(Environment.getExternalStorageDirectory(), "orch/calrorex/bad.orch");
        // The Visbot file is written directly rather than by a generator, so its folder must exist
        // first.
        visbotFile.getParentFile().mkdirs();
        try {
            // Each content goes to both locations, and both readers must reject it with
            // CODE_ILLEGAL_FORMAT rather than resolve.
            for (byte[] content : contents) {
                write(tlvFile, content);
                write(visbotFile, content);
                assertEquals(ParseException.CODE_ILLEGAL_FORMAT, parseFailure(new TlvOrchestrationParser(
                        new DefaultOptionParserFactory()).parse(Uri.parse("orch://target/tlv-bad"))));
                assertEquals(ParseException.CODE_ILLEGAL_FORMAT, parseFailure(new VisbotTlvOrchParser(
                        new DefaultOptionParserFactory()).parse(Uri.parse("orch://calrorex/bad"))));
            }
        } finally {
            tlvFile.delete();
            visbotFile.delete();
        }
    }

    @Test
    public void anOptionThatCannotBeConvertedOrParsedFailsTheFile() throws Exception {
        File tlvFile = new File("target/tlv-option.orch");
        File visbotFile = new File(Environment.getExternalStorageDirectory(), "orch/calrorex/option.orch");
        try {
            // A servo track holding a motion's option.
            Orchestration mixed = new Orchestration.Builder().addTrack(new Track.Builder<>("servo",
                    leaf(new PerformingOption.Builder(Uri.parse("action://calrorex/wave")).build(), 1, 3000))
                    .build()).build();
            // Both generators get the same mismatched orchestration, and each must reject it
            // through GenerationException with code -1000.
            OrchestrationGenerator[] generators = {
                    new TlvOrchestrationGenerator(new DefaultOptionConverterFactory()),
                    new VisbotTlvOrchGenerator(new DefaultOptionConverterFactory())};
            Uri[] uris = {Uri.parse("orch://target/tlv-option"), Uri.parse("orch://calrorex/option")};
            // Index i pairs each generator with its own uri.
            for (int i = 0; i < 2; i++) {
                try {
                    // settled() keeps a generator that never settles from hanging the test.
                    settled(generators[i].generate(mixed, uris[i])).get();
                    fail();
                } catch (GenerationException expected) {
                    assertEquals(-1000, expected.getCode());
                }
            }

            // An app's parser that refuses the servo options it is handed.
            OptionParserFactory refusing = new OptionParserFactory() {
                @Override
                public OptionParser createOptionParser(String dimension) {
                    // Only the servo dimension gets a parser that always rejects. Every other
                    // dimension keeps the default parser, so the failure can only come from the
                    // servo options.
                    return "servo".equals(dimension) ? new OptionParser<Object, Object>() {
                        @Override
                        public Promise<Object, ParseException> parse(Object source) {
                            DeferredObject<Object, ParseException> deferred = new DeferredObject<>();
                            deferred.reject(new ParseException(-60, "unknown servo"));
                            return deferred.promise();
                        }
                    } : new DefaultOptionParserFactory().createOptionParser(dimension);
                }
            };
            // Valid files written by both generators, so any read failure below comes from the
            // refusing parser.
            generators[0].generate(sample(), uris[0]).get();
            generators[1].generate(sample(), uris[1]).get();
            // The option parser's own rejection, whatever its code, surfaces as
            // CODE_ILLEGAL_FORMAT for the whole file.
            assertEquals(ParseException.CODE_ILLEGAL_FORMAT,
                    parseFailure(new TlvOrchestrationParser(refusing).parse(uris[0])));
            assertEquals(ParseException.CODE_ILLEGAL_FORMAT,
                    parseFailure(new VisbotTlvOrchParser(refusing).parse(uris[1])));
        } finally {
            tlvFile.delete();
            visbotFile.delete();
        }
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Overwrites the file with exactly these bytes; closing in finally releases it even if the
        // write throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
