/*
 * Drives the face through the emotion manager with a sticky two-loop HAPPY expression and a SMILE
 * expression that ends only when dismissed. Progress reports give the emotion URI and the loop
 * number. The face and expressing helpers read the current face, and whether one is shown, through
 * Run.offMain. A sticky expression resolves after its loops yet keeps its face until dismiss,
 * while dismiss fails an unfinished expression with CODE_INTERRUPTED; in both cases the face then
 * reads Uri.EMPTY.
 */
package com.calrorex.example;

import android.net.Uri;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.emotion.EmotionException;
import com.calrorex.emotion.EmotionManager;
import com.calrorex.emotion.EmotionUris;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.emotion.ExpressingProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The face through the global context, as an app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmotionTest {

    private EmotionManager mEmotion;

    @Before
    public void setUp() {
        // The emotion service must report a single competing item, expresser.
        assertEquals("available, competing items [expresser]",
                ExampleHost.startServices(ExampleHost.boot()).get("emotion"));
        mEmotion = Robot.globalContext().getSystemService("emotion");
    }

    private Uri face() throws Exception {
        return Run.offMain(new Callable<Uri>() {
            @Override
            public Uri call() {
                return mEmotion.getExpressing();
            }
        });
    }

    private boolean expressing() throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mEmotion.isExpressing();
            }
        });
    }

    @Test
    public void anExpressedEmotionStaysOnTheFaceUntilDismissed() throws Exception {
        final List<String> heard = new ArrayList<>();
        ProgressivePromise<Void, EmotionException, ExpressingProgress> expression =
                mEmotion.express(new ExpressingOption.Builder(EmotionUris.HAPPY)
                        .setLoops(2).setSticky(true).build());
        expression.progress(new ProgressCallback<ExpressingProgress>() {
            @Override
            public void onProgress(ExpressingProgress p) {
                heard.add(p.getEmotionUri() + " " + p.getLoop());
            }
        });
        assertEquals(1, Run.settled(expression));
        assertEquals(Arrays.asList("emotion://va/face_happy 1", "emotion://va/face_happy 2"),
                heard);
        // The promise has resolved, yet the face still shows HAPPY and isExpressing is true.
        assertEquals(EmotionUris.HAPPY, face());
        assertTrue(expressing());

        assertEquals(1, Run.settled(mEmotion.dismiss()));
        assertEquals(Uri.EMPTY, face());
        assertFalse(expressing());
    }

    @Test
    public void aDismissInterruptsAnEndlessExpress() throws Exception {
        final EmotionException[] failure = new EmotionException[1];
        ProgressivePromise<Void, EmotionException, ExpressingProgress> expression =
                mEmotion.express(new ExpressingOption.Builder(EmotionUris.SMILE).build());
        expression.fail(new FailCallback<EmotionException>() {
            @Override
            public void onFail(EmotionException e) {
                failure[0] = e;
            }
        });
        ExampleHost.idle(1000);
        assertEquals(EmotionUris.SMILE, face());

        assertEquals(1, Run.settled(mEmotion.dismiss()));
        // dismiss settles first, and the expression must then be settled so its fail callback
        // fills failure[0] before it is read.
        Run.settle(expression);
        assertEquals(EmotionException.CODE_INTERRUPTED, failure[0].getCode());
        assertEquals(Uri.EMPTY, face());
    }

}
