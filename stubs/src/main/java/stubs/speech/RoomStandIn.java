// Stand-in for the room the robot stands in: what people there say, as text, no sound behind it.
package stubs.speech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One room per process, as the robot stands in one room: whatever a person says in it reaches
 * every microphone that listens at that moment, and no other. A test speaks to the robot through
 * {@link #say(String)}; the recognizer and wake-up detector stand-ins listen.
 */
public final class RoomStandIn {

    /**
     * A microphone in the room, told each utterance as it is said.
     */
    public interface Microphone {

        void hear(String utterance);
    }

    private static final List<Microphone> sMicrophones = new CopyOnWriteArrayList<>();

    private RoomStandIn() {
    }

    /**
     * A person in the room says the utterance.
     */
    public static void say(String utterance) {
        for (Microphone microphone : sMicrophones) {
            microphone.hear(utterance);
        }
    }

    static void listen(Microphone microphone) {
        if (!sMicrophones.contains(microphone)) {
            sMicrophones.add(microphone);
        }
    }

    static void stopListening(Microphone microphone) {
        sMicrophones.remove(microphone);
    }

    /**
     * @return the words of the text, lower-cased, without spaces and punctuation
     */
    static List<String> wordsOf(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}']+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

}
