// Stand-in for the robot's speech synthesizer: it speaks in timed steps, no engine or sound.
package stubs.speech;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.speech.AbstractSynthesizer;
import com.calrorex.speech.SpeakingVoice;
import com.calrorex.speech.SynthesisOption;
import com.calrorex.speech.SynthesisProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A synthesizer with the voices it is given. It speaks a text one character per timed step on
 * the main looper, reporting how many are spoken, and resolves at the text's end, while the
 * framework's AbstractSynthesizer runs the tasks. All state is touched on the main looper.
 */
public class SynthesizerStandIn extends AbstractSynthesizer {

    private static final long CHARACTER_MILLIS = 20;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final List<SpeakingVoice> mVoices;

    /**
     * The text being spoken; null at rest.
     */
    private Speech mSpeech;

    public SynthesizerStandIn(SpeakingVoice... voices) {
        mVoices = new ArrayList<>(Arrays.asList(voices));
    }

    @Override
    public List<SpeakingVoice> getSpeakingVoiceList() {
        return new ArrayList<>(mVoices);
    }

    @Override
    protected void startSynthesizing(SynthesisOption option) {
        mSpeech = new Speech(option.getText());
        mHandler.postDelayed(mSpeech, CHARACTER_MILLIS);
    }

    @Override
    protected void stopSynthesizing() {
        if (mSpeech != null) {
            mHandler.removeCallbacks(mSpeech);
            mSpeech = null;
        }
    }

    /**
     * One text, one character per step.
     */
    private class Speech implements Runnable {

        private final String mText;
        private int mSpoken;

        Speech(String text) {
            mText = text;
        }

        @Override
        public void run() {
            if (mSpeech != this) {
                return;
            }

            mSpoken++;
            reportSynthesizingProgress(new SynthesisProgress.Builder(
                    SynthesisProgress.PROGRESS_SPEAKING).setSpokenLength(mSpoken).build());

            if (mSpoken < mText.length()) {
                mHandler.postDelayed(this, CHARACTER_MILLIS);
            } else {
                mSpeech = null;
                resolveSynthesizing();
            }
        }

    }

}
