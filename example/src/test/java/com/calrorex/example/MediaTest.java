/*
 * Plays music and video through MediaPlayManager on a booted host and records what happens. A play
 * before init must throw with a fixed message. After init, the test registers both status
 * listeners and a receiver for two global-context topics. It then plays music, stops it and plays
 * a video, waiting through Run.until for each listener event. Finally it checks that the listener
 * events and the topic statuses agree in order.
 */
package com.calrorex.example;

import android.os.Bundle;

import com.calrorex.Robot;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.velrerix.cruzr.media_sdk.manager.MediaPlayManager;
import com.velrerix.cruzr.media_sdk.manager.MusicStatusListener;
import com.velrerix.cruzr.media_sdk.manager.VideoStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The media SDK against the media player app's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void musicAndVideoPlayAndStopAndTheListenersHearTheirStatus() throws Exception {
        ExampleHost.boot();
        MediaPlayManager media = MediaPlayManager.getInstance();
        try {
            media.playMusic("file:///music/song.mp3", false, "media-test");
            fail();
        } catch (Exception e) {
            // The message is compared exactly, including its double space.
            assertEquals("Please init  context before use!", e.getMessage());
        }
        // init with the application must come before any play call; the attempt above shows what
        // happens otherwise.
        media.init(RuntimeEnvironment.getApplication());

        final List<String> heard = new ArrayList<>();
        media.addMusicStatusListener(new MusicStatusListener() {
            @Override
            public void onMusicStart() {
                heard.add("music start");
            }

            @Override
            public void onMusicComplete() {
                heard.add("music complete");
            }

            @Override
            public void onMusicStop() {
                heard.add("music stop");
            }
        });
        media.addVideoStatusListener(new VideoStatusListener() {
            @Override
            public void onVideoStart() {
                heard.add("video start");
            }

            @Override
            public void onVideoComplete() {
                heard.add("video complete");
            }

            @Override
            public void onVideoStop() {
                heard.add("video stop");
            }
        });
        final List<String> played = new ArrayList<>();
        // A single receiver takes Bundles from both the music_status and media_status topics. It
        // records status, url and come_from joined by spaces.
        EventReceiver<Bundle> player = new EventReceiver<Bundle>() {
            @Override
            public void onReceive(RobotContext context, String topic, Bundle status) {
                played.add(status.getString("status") + " " + status.getString("url") + " "
                        + status.getString("come_from"));
            }
        };
        Robot.globalContext().subscribe(player, Bundle.class, "music_status");
        Robot.globalContext().subscribe(player, Bundle.class, "media_status");

        media.playMusic("file:///music/song.mp3", false, "media-test");
        // Run.until is used to wait for the heard list to reach the given size, so each step
        // starts only after the previous status arrived.
        Run.until(heard, 1);
        media.stopMusic();
        Run.until(heard, 2);
        // The video is played with true and no stop is issued. It is expected to report start and
        // then complete, bringing the heard count to four.
        media.playVideo("file:///video/clip.mp4", true, "media-test");
        Run.until(heard, 4);
        assertEquals("[music start, music stop, video start, video complete]", heard.toString());
        assertEquals("[start file:///music/song.mp3 media-test, stop file:///music/song.mp3 "
                + "media-test, start file:///video/clip.mp4 media-test, complete "
                + "file:///video/clip.mp4 media-test]", played.toString());
    }

}
