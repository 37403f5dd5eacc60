// Stand-in for the robot's speech recognizer: it hears what the room stand-in carries, no engine.
package stubs.speech;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.speech.AbstractRecognizer;
import com.calrorex.speech.RecognitionOption;
import com.calrorex.speech.RecognitionProgress;
import com.calrorex.speech.RecognitionResult;

import java.util.List;

/**
 * A recognizer whose microphone is open while it recognizes. It reports listening, then takes
 * the first utterance with words said in the room and goes through its words one per timed step
 * on the main looper, reporting the text heard so far, and resolves with the whole text (lower
 * case, words apart by one space), while the framework's AbstractRecognizer runs the tasks. Every
 * mode hears one utterance. All state is touched on the main looper.
 */
public class RecognizerStandIn extends AbstractRecognizer implements RoomStandIn.Microphone {

    private static final long WORD_MILLIS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The words being recognized; null while listening or at rest.
     */
    private Hearing mHearing;

    @Override
    protected void startRecognizing(RecognitionOption option) {
        RoomStandIn.listen(this);
        // Posted, so that the caller has the promise before its first progress.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reportRecognizingProgress(new RecognitionProgress.Builder(
                        RecognitionProgress.PROGRESS_LISTENING).build());
            }
        });
    }

    @Override
    protected void stopRecognizing() {
        RoomStandIn.stopListening(this);
        if (mHearing != null) {
            mHandler.removeCallbacks(mHearing);
            mHearing = null;
        }
    }

    @Override
    public void hear(final String utterance) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<String> words = RoomStandIn.wordsOf(utterance);
                if (words.isEmpty() || !isRecognizing()) {
                    return;
                }

                RoomStandIn.stopListening(RecognizerStandIn.this);
                mHearing = new Hearing(words);
                mHandler.postDelayed(mHearing, WORD_MILLIS);
            }
        });
    }

    /**
     * One utterance, one word per step.
     */
    private class Hearing implements Runnable {

        private final List<String> mWords;
        private final StringBuilder mText = new StringBuilder();
        private int mIndex;

        Hearing(List<String> words) {
            mWords = words;
        }

        @Override
        public void run() {
            if (mHearing != this) {
                return;
            }

            if (mIndex > 0) {
                mText.append(' ');
            }
            mText.append(mWords.get(mIndex++));
            reportRecognizingProgress(new RecognitionProgress.Builder(
                    RecognitionProgress.PROGRESS_RECOGNIZING).setText(mText.toString()).build());

            if (mIndex < mWords.size()) {
                mHandler.postDelayed(this, WORD_MILLIS);
            } else {
                mHearing = null;
                resolveRecognizing(new RecognitionResult.Builder(mText.toString()).build());
            }
        }

    }

}
