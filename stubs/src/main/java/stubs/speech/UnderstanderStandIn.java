// Stand-in for the robot's language understanding: an intent read off a text's words, no engine.
package stubs.speech;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Promise;
import com.calrorex.json.JsonObjectString;
import com.calrorex.speech.SpeechIntent;
import com.calrorex.speech.Understander;
import com.calrorex.speech.UnderstandingException;
import com.calrorex.speech.UnderstandingOption;
import com.calrorex.speech.UnderstandingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Reads a text as a verb phrase and its object: the words before the first article ("a", "an",
 * "the") name the intent, joined by '_', and the words after it are the parameter "object".
 * "Turn on the light" is the intent "turn_on" with object "light"; a text without an article is
 * an intent without parameters, and one without words is SpeechIntent.EMPTY. The result keeps
 * the option's text and session id.
 */
public class UnderstanderStandIn implements Understander {

    private static final List<String> ARTICLES = Arrays.asList("a", "an", "the");

    @Override
    public Promise<UnderstandingResult, UnderstandingException> understand(
            UnderstandingOption option) {
        List<String> words = RoomStandIn.wordsOf(option.getInputText());
        int article = words.size();
        for (String articleWord : ARTICLES) {
            int index = words.indexOf(articleWord);
            if (index >= 0 && index < article) {
                article = index;
            }
        }

        SpeechIntent intent = SpeechIntent.EMPTY;
        if (article > 0) {
            SpeechIntent.Builder builder =
                    new SpeechIntent.Builder(join(words.subList(0, article), "_"));
            if (article + 1 < words.size()) {
                try {
                    builder.setParameters(JsonObjectString.from(new JSONObject().put("object",
                            join(words.subList(article + 1, words.size()), " "))));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            intent = builder.build();
        }

        DeferredObject<UnderstandingResult, UnderstandingException> deferred =
                new DeferredObject<>();
        deferred.resolve(new UnderstandingResult.Builder()
                .setInputText(option.getInputText())
                .setSessionId(option.getSessionId())
                .setIntent(intent)
                .build());
        return deferred.promise();
    }

    private static String join(List<String> words, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String word : words) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(word);
        }
        return joined.toString();
    }

}
