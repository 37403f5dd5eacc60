package com.calrorex.example;

import android.content.Context;

import com.calrorex.Robot;
import com.calrorex.async.Promise;
import com.calrorex.json.JsonObjectString;
import com.calrorex.speech.SpeechContextException;
import com.calrorex.speech.SpeechContextManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Speech contexts through the global context, as an app uses them, kept by the context provider
 * the app declares.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechContextTest {

    private SpeechContextManager mContexts;

    @Before
    public void setUp() {
        ExampleHost.startServices(ExampleHost.boot());
        mContexts = Robot.globalContext().getSystemService("speech.context");
    }

    private static <D> D settled(Promise<D, SpeechContextException> promise) throws Exception {
        assertEquals(1, Run.settled(promise));
        return promise.get();
    }

    @Test
    public void contextsAreSetGotAndUnsetAndOnlyPersistentOnesAreStored() throws Exception {
        settled(mContexts.setContext("weather", JsonObjectString.from("{\"city\":\"Paris\"}")));
        settled(mContexts.setPersistentContext("music",
                JsonObjectString.from("{\"genre\":\"jazz\"}")));

        assertEquals("Paris",
                settled(mContexts.getContext("weather")).getJsonObject().getString("city"));
        Map<String, JsonObjectString> all = settled(mContexts.getContexts());
        assertEquals(2, all.size());
        assertEquals("jazz", all.get("music").getJsonObject().getString("genre"));
        assertEquals("[music]", RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_speech_context", Context.MODE_PRIVATE)
                .getAll().keySet().toString());

        settled(mContexts.unsetContext("weather"));
        assertEquals("{}", settled(mContexts.getContext("weather")).getContent());
        assertEquals("[music]", settled(mContexts.getContexts()).keySet().toString());
    }

    @Test
    public void anEmptyKeyOrInvalidJsonIsRefused() {
        for (Runnable call : new Runnable[]{
                new Runnable() {
                    @Override
                    public void run() {
                        mContexts.setContext("", JsonObjectString.from("{}"));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        mContexts.setPersistentContext("music", JsonObjectString.from("{jazz"));
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        mContexts.getContext(null);
                    }
                }}) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
                // refused before the provider is asked
            }
        }
    }

}
