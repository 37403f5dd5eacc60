// Stand-in for the robot's wake-up detector: its wake word heard in the room stand-in, no engine.
package stubs.speech;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.ListenerList;
import com.calrorex.speech.WakeUp;
import com.calrorex.speech.WakeUpDetector;
import com.calrorex.speech.WakeUpListener;

import java.util.Collections;
import java.util.List;

/**
 * A detector whose microphone is open while it has listeners. Each utterance said in the room
 * whose words hold the wake word's words in a row wakes the robot up: the listeners get a WakeUp
 * with the wake word, on the main thread.
 */
public class WakeUpDetectorStandIn implements WakeUpDetector, RoomStandIn.Microphone {

    private final ListenerList<WakeUpListener> mListeners =
            new ListenerList<>(new Handler(Looper.getMainLooper()));
    private final String mWakeWord;
    private final List<String> mWakeWords;
    private int mListenerCount;

    public WakeUpDetectorStandIn(String wakeWord) {
        mWakeWord = wakeWord;
        mWakeWords = RoomStandIn.wordsOf(wakeWord);
    }

    @Override
    public void registerListener(WakeUpListener listener) {
        synchronized (mListeners) {
            mListeners.register(listener);
            if (mListenerCount++ == 0) {
                RoomStandIn.listen(this);
            }
        }
    }

    @Override
    public void unregisterListener(WakeUpListener listener) {
        synchronized (mListeners) {
            mListeners.unregister(listener);
            if (--mListenerCount == 0) {
                RoomStandIn.stopListening(this);
            }
        }
    }

    @Override
    public void hear(String utterance) {
        if (Collections.indexOfSubList(RoomStandIn.wordsOf(utterance), mWakeWords) < 0) {
            return;
        }

        final WakeUp wakeUp = new WakeUp.Builder(mWakeWord).build();
        synchronized (mListeners) {
            mListeners.forEach(new Consumer<WakeUpListener>() {
                @Override
                public void accept(WakeUpListener listener) {
                    listener.onWakingUp(wakeUp);
                }
            });
        }
    }

}
