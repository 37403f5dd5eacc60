// Stand-in for the media player app ("smallsystem"): a skill that plays the music and videos the
// media SDK's directives name, each for a fixed time, publishing their status.
package stubs.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.annotation.OnCall;
import com.calrorex.marshall.ParcelableMarshaller;
import com.calrorex.skill.Directive;
import com.calrorex.skill.RobotSkill;
import com.calrorex.transport.message.Responder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One player for music (status on "music_status") and one for video ("media_status"). A play
 * request's source extra names the url and where the request came from; each status event is a
 * Bundle of "status" (start, stop or complete), "url" and "come_from".
 */
public class MediaStandIn extends RobotSkill {

    public static final long CLIP_MILLIS = 500;
    private static final String MUSIC = "music_status";
    private static final String VIDEO = "media_status";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * What each player plays, by its status topic.
     */
    private final Map<String, Playback> mPlaying = new HashMap<>();

    @OnCall(path = "/smallsystem/music/play/external")
    public void playMusic(Directive directive, Responder responder) {
        play(MUSIC, directive, responder);
    }

    @OnCall(path = "/smallsystem/video/play/external")
    public void playVideo(Directive directive, Responder responder) {
        play(VIDEO, directive, responder);
    }

    @OnCall(path = "/smallsystem/music/stop/external")
    public void stopMusic(Directive directive, Responder responder) {
        stop(MUSIC);
        responder.respondSuccess();
    }

    @OnCall(path = "/smallsystem/video/stop/external")
    public void stopVideo(Directive directive, Responder responder) {
        stop(VIDEO);
        responder.respondSuccess();
    }

    private void play(String topic, Directive directive, Responder responder) {
        stop(topic);
        JSONObject extra = directive.getSourceExtra().getJsonObject();
        Playback playback = new Playback(topic, extra.optString("url"),
                extra.optString("come_from"));
        mPlaying.put(topic, playback);
        playback.publish("start");
        mHandler.postDelayed(playback, CLIP_MILLIS);
        responder.respondSuccess();
    }

    private void stop(String topic) {
        Playback playback = mPlaying.remove(topic);
        if (playback != null) {
            mHandler.removeCallbacks(playback);
            playback.publish("stop");
        }
    }

    /**
     * Completes when run.
     */
    private class Playback implements Runnable {

        private final String mTopic;
        private final String mUrl;
        private final String mComeFrom;

        Playback(String topic, String url, String comeFrom) {
            mTopic = topic;
            mUrl = url;
            mComeFrom = comeFrom;
        }

        @Override
        public void run() {
            mPlaying.remove(mTopic);
            publish("complete");
        }

        void publish(String status) {
            Bundle event = new Bundle();
            event.putString("status", status);
            event.putString("url", mUrl);
            event.putString("come_from", mComeFrom);
            MediaStandIn.this.publish(mTopic, event, ParcelableMarshaller.CONTENT_TYPE);
        }
    }

}
