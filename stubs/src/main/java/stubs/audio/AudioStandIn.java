// Stand-in for the robot's audio output: three plain simulated streams, no sound behind them.
package stubs.audio;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.audio.AbstractAudioPlayer;
import com.calrorex.audio.PlayOption;
import com.calrorex.audio.PlayProgress;

/**
 * Streams that each play one clip at a time. Every audio is a clip of the same fixed length; a play
 * starts at the option's offset time and moves on in timed steps on the main looper, reporting the
 * position, and resolves at the clip's end, while the framework's AbstractAudioPlayer runs the
 * tasks. All state is touched on the main looper.
 */
public class AudioStandIn extends AbstractAudioPlayer {

    private static final long CLIP_MILLIS = 1000;
    private static final long TICK_MILLIS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The clip playing on each stream, by stream type; null while the stream is silent.
     */
    private final Clip[] mClips = new Clip[3];

    @Override
    protected void startPlayingNotification(PlayOption option) {
        start(PlayOption.STREAM_NOTIFICATION, option);
    }

    @Override
    protected void stopPlayingNotification() {
        stop(PlayOption.STREAM_NOTIFICATION);
    }

    @Override
    protected void startPlayingSpeech(PlayOption option) {
        start(PlayOption.STREAM_SPEECH, option);
    }

    @Override
    protected void stopPlayingSpeech() {
        stop(PlayOption.STREAM_SPEECH);
    }

    @Override
    protected void startPlayingMusic(PlayOption option) {
        start(PlayOption.STREAM_MUSIC, option);
    }

    @Override
    protected void stopPlayingMusic() {
        stop(PlayOption.STREAM_MUSIC);
    }

    private void start(int stream, PlayOption option) {
        Clip clip = new Clip(stream, option.getOffsetTime());
        mClips[stream] = clip;
        mHandler.postDelayed(clip, TICK_MILLIS);
    }

    private void stop(int stream) {
        if (mClips[stream] != null) {
            mHandler.removeCallbacks(mClips[stream]);
            mClips[stream] = null;
        }
    }

    /**
     * One play on a stream, one step per tick.
     */
    private class Clip implements Runnable {

        private final int mStream;
        private long mPosition;

        Clip(int stream, long position) {
            mStream = stream;
            mPosition = position;
        }

        @Override
        public void run() {
            if (mClips[mStream] != this) {
                return;
            }

            mPosition = Math.min(mPosition + TICK_MILLIS, CLIP_MILLIS);
            PlayProgress progress = new PlayProgress.Builder(PlayProgress.PROGRESS_PLAYING)
                    .setPosition(mPosition).build();
            boolean ended = mPosition == CLIP_MILLIS;
            if (ended) {
                mClips[mStream] = null;
            } else {
                mHandler.postDelayed(this, TICK_MILLIS);
            }

            if (mStream == PlayOption.STREAM_NOTIFICATION) {
                reportPlayingNotificationProgress(progress);
                if (ended) {
                    resolvePlayingNotification();
                }
            } else if (mStream == PlayOption.STREAM_SPEECH) {
                reportPlayingSpeechProgress(progress);
                if (ended) {
                    resolvePlayingSpeech();
                }
            } else {
                reportPlayingMusicProgress(progress);
                if (ended) {
                    resolvePlayingMusic();
                }
            }
        }

    }

}
