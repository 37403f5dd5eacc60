package com.calrorex.example;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.calrorex.Robot;
import com.calrorex.async.Promise;
import com.calrorex.json.JsonObjectString;
import com.calrorex.speech.ContextPreferencesProvider;
import com.calrorex.speech.SpeechConstants;
import com.calrorex.speech.SpeechContextException;
import com.calrorex.speech.SpeechContextManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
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

    /**
     * Asserts the promise settled in state 1 and returns its value. If it had failed, the assert
     * fires first.
     */
    private static <D> D settled(Promise<D, SpeechContextException> promise) throws Exception {
        assertEquals(1, Run.settled(promise));
        return promise.get();
    }

    @Test
    public void contextsAreSetGotAndUnsetAndOnlyPersistentOnesAreStored() throws Exception {
        // An ordinary context, kept by the provider but not written to the preferences.
        settled(mContexts.setContext("weather", JsonObjectString.from("{\"city\":\"Paris\"}")));
        settled(mContexts.setPersistentContext("music",
                JsonObjectString.from("{\"genre\":\"jazz\"}")));

        assertEquals("Paris",
                settled(mContexts.getContext("weather")).getJsonObject().getString("city"));
        Map<String, JsonObjectString> all = settled(mContexts.getContexts());
        assertEquals(2, all.size());
        assertEquals("jazz", all.get("music").getJsonObject().getString("genre"));
        // The preferences file holds only the persistent key.
        assertEquals("[music]", RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_speech_context", Context.MODE_PRIVATE)
                .getAll().keySet().toString());

        settled(mContexts.unsetContext("weather"));
        // Reading an unset key gives back the empty object "{}" rather than failing.
        assertEquals("{}", settled(mContexts.getContext("weather")).getContent());
        // Unsetting the ordinary context leaves the persistent one in place.
        assertEquals("[music]", settled(mContexts.getContexts()).keySet().toString());
    }

    @Test
    public void anEmptyKeyOrInvalidJsonIsRefused() {
        // Each call is made directly, so the refusal must be an IllegalArgumentException thrown at
        // once, not a failed promise.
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

    @Test
    public void aProviderThatRefusesTheAppFailsEveryCall() {
        // The context provider as one that does not let this app in.
        ShadowContentResolver.registerProviderInternal(SpeechConstants.AUTHORITY_CONTEXT,
                new ContextPreferencesProvider() {
                    // query, call and delete all throw, so the manager is refused whichever of
                    // them it uses.
                    @Override
                    public Cursor query(Uri uri, String[] projection, String selection,
                                        String[] selectionArgs, String sortOrder) {
                        throw new SecurityException("Permission Denial");
                    }

                    @Override
                    public Bundle call(String method, String arg, Bundle extras) {
                        throw new SecurityException("Permission Denial");
                    }

                    @Override
                    public int delete(Uri uri, String selection, String[] selectionArgs) {
                        throw new SecurityException("Permission Denial");
                    }
                });

        // The same valid context is used for both set calls, so the failures below come from the
        // provider and not from the input.
        JsonObjectString context = JsonObjectString.from("{\"city\":\"Paris\"}");
        // The five calls are all started as the list is built; each one is then awaited for its
        // failure.
        for (Promise<?, SpeechContextException> promise
                : Arrays.<Promise<?, SpeechContextException>>asList(
                mContexts.setContext("weather", context),
                mContexts.setPersistentContext("weather", context),
                mContexts.getContext("weather"), mContexts.getContexts(),
                mContexts.unsetContext("weather"))) {
            // The provider's SecurityException reaches the app as a failed promise with the
            // service-unavailable code and is never thrown.
            assertEquals(SpeechContextException.CODE_SERVICE_UNAVAILABLE,
                    Run.failure(promise).getCode());
        }
    }

}
