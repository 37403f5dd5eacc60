package com.calrorex.orchestration;

import android.Manifest;
import android.app.Application;
import android.net.Uri;

import com.calrorex.audio.PlayOption;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.light.DisplayOption;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.motion.PerformingOption;
import com.calrorex.servo.RotationOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultOrchestrationParserTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApp;

    @Before
    public void setUp() {
        // Storage permissions as the app holds them.
        mApp = RuntimeEnvironment.getApplication();
        // Granted before every test; the denial test then withdraws write access alone.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void readsAFileOfAllSixTrackTypes() throws Exception {
        // Written with single quotes to keep the Java string readable; file() turns them into
        // double quotes.
        Orchestration orchestration = parse(file("{'mainTrack':'audio','tracks':["
                + "{'track':'motion','trackDescription':'body','segmentGroup':{'name':'dance','loops':2,'children':["
                + "{'duration':1000,'option':{'uri':'action://calrorex/wave'}},{'isBlank':true,'duration':500}]}},"
                + "{'track':'emotion','segmentGroup':{'option':{'uri':'emotion://va/face_happy','loops':3}}},"
                + "{'track':'servo','segmentGroup':{'option':{'servoId':'neck','angle':30.5,'angleAbsolute':true,'speed':10,'duration':2000}}},"
                + "{'track':'audio','segmentGroup':{'duration':3000,'option':{'uri':'file:///sdcard/song.mp3'}}},"
                + "{'track':'light','segmentGroup':{'option':{'lightId':'left-ear','uri':'light://effect/blink','loops':2}}},"
                + "{'track':'locomotion','segmentGroup':{'option':{'duration':1500,'turningAngle':90}}}]}"));

        List<Track> tracks = orchestration.getTrackList();
        assertEquals(6, tracks.size());
        // mainTrack names a type, not a position: audio is the fourth track, so the index is 3.
        assertEquals(3, orchestration.getMainTrackIndex());

        assertEquals("body", tracks.get(0).getDescription());
        SegmentGroup<?> dance = (SegmentGroup<?>) tracks.get(0).getRootSegment();
        assertEquals(2, dance.getChildren().size());
        // Two loops of 1000 ms of wave plus a 500 ms blank: 2 × 1500 = 3000.
        assertEquals(3000, dance.calculateDuration());
        Segment wave = dance.getChildren().get(0);
        assertEquals("action://calrorex/wave", ((PerformingOption) wave.getOption()).getActionUri().toString());
        // The blank child is recognised by its isBlank flag alone.
        assertTrue(dance.getChildren().get(1).isBlank());

        ExpressingOption face = (ExpressingOption) option(tracks, 1);
        assertEquals(3, face.getLoops());
        // The JSON sets no sticky flag, yet the parsed option is sticky.
        assertTrue(face.isSticky());

        RotationOption neck = (RotationOption) option(tracks, 2);
        assertEquals("neck", neck.getServoId());
        // A delta of 0 demands the exact float.
        assertEquals(30.5f, neck.getAngle(), 0f);
        assertTrue(neck.isAngleAbsolute());
        assertEquals(10f, neck.getSpeed(), 0f);
        assertEquals(2000, neck.getDuration());

        assertEquals("file:///sdcard/song.mp3", ((PlayOption) option(tracks, 3)).getAudioUri().toString());
        // The root segment carries the duration set on the segment group, not one from the option.
        assertEquals(3000, tracks.get(3).getRootSegment().getDuration());

        DisplayOption blink = (DisplayOption) option(tracks, 4);
        assertEquals("left-ear", blink.getLightId());
        assertEquals("light://effect/blink", blink.getEffectUri().toString());
        assertEquals(2, blink.getLoops());

        LocomotionOption turn = (LocomotionOption) option(tracks, 5);
        assertEquals(1500, turn.getDuration());
        assertEquals(90f, turn.getTurningAngle(), 0f);
    }

    @Test
    public void aMissingFileIsNotFoundAndANonOrchestrationIsIllegal() throws Exception {
        assertParseFails(missingFile(), -40);
        // A top-level array and an orchestration with no tracks are both -60, not -40: the file
        // exists but is not an orchestration.
        assertParseFails(file("['tracks']"), -60);
        assertParseFails(file("{'mainTrack':'motion','tracks':[]}"), -60);
    }

    @Test
    public void aDeniedStoragePermissionIsIllegal() throws Exception {
        // Read access stays granted, and losing write access alone is enough. It is reported as
        // -60 even though the file is missing, which on its own gives -40.
        shadowOf(mApp).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertParseFails(missingFile(), -60);
    }

    private Uri file(String json) throws IOException {
        File file = mFolder.newFile();
        FileWriter writer = new FileWriter(file);
        // Turns the single quotes of the test JSON into double quotes.
        writer.write(json.replace('\'', '"'));
        writer.close();
        return Uri.parse("file://" + file.getPath());
    }

    private Uri missingFile() {
        // Points into the temporary folder at a name that is never created.
        return Uri.parse("file://" + new File(mFolder.getRoot(), "none.json").getPath());
    }

    private Orchestration parse(Uri uri) throws Exception {
        // get() blocks until the parse settles and rethrows a rejection, which is how failures
        // reach the caught ParseException.
        return new DefaultOrchestrationParser(mApp).parse(uri).get();
    }

    private static Object option(List<Track> tracks, int index) {
        // Reads the option of a track's root segment; for the single-option tracks that option is
        // set directly on the segment group.
        return tracks.get(index).getRootSegment().getOption();
    }

    private void assertParseFails(Uri uri, int code) throws Exception {
        try {
            parse(uri);
            fail();
        } catch (ParseException e) {
            assertEquals(code, e.getCode());
        }
    }

}
