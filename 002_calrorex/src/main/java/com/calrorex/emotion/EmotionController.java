package com.calrorex.emotion;

import android.net.Uri;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.List;

/**
 * The robot's face: it expresses emotions, each addressed by a Uri (see {@link EmotionUris}).
 */
public interface EmotionController {

    /**
     * Expresses one emotion. A later express or a dismiss interrupts it (code -20).
     *
     * @param option the emotion, its loops (0: until interrupted) and whether it stays on the
     *               face after its loops (sticky)
     */
    ProgressivePromise<Void, EmotionException, ExpressingProgress> express(ExpressingOption option);

    /**
     * Expresses the options one after another.
     */
    ProgressivePromise<Void, EmotionException, ExpressingProgress> expressSerially(
            List<ExpressingOption> optionSeries);

    /**
     * Clears the face, interrupting an express that is running.
     */
    Promise<Void, EmotionException> dismiss();

    /**
     * @return true while an emotion is on the face
     */
    boolean isExpressing();

    /**
     * @return the emotion on the face; a module may answer null for none, which the service sends
     * as Uri.EMPTY
     */
    Uri getExpressing();

}
