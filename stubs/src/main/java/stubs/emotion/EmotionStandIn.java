// Stand-in for the robot's face display: a plain simulated face, no screen behind it.
package stubs.emotion;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.emotion.AbstractEmotionController;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.emotion.ExpressingProgress;

import java.util.List;

/**
 * A face that shows one emotion Uri at a time. An express shows each option's emotion for its
 * loops, one loop per timed step on the main looper (loops 0: until it is interrupted or
 * cancelled), while the framework's AbstractEmotionController runs the tasks. At the end of its
 * loops, or when stopped, a sticky emotion stays on the face and any other leaves it; a dismiss
 * clears the face. All state is touched on the main looper.
 */
public class EmotionStandIn extends AbstractEmotionController {

    private static final long LOOP_MILLIS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The emotion on the face; null when it shows none.
     */
    private Uri mFace;
    /**
     * The running express; null when there is none.
     */
    private Expression mExpression;

    @Override
    public boolean isExpressing() {
        return mFace != null;
    }

    @Override
    public Uri getExpressing() {
        return mFace;
    }

    @Override
    protected void startExpressing(List<ExpressingOption> options) {
        mExpression = new Expression(options);
        mExpression.next();
    }

    @Override
    protected void stopExpressing() {
        if (mExpression != null) {
            mHandler.removeCallbacks(mExpression);
            mExpression.leave();
            mExpression = null;
        }
    }

    @Override
    protected void doDismiss() {
        mFace = null;
    }

    /**
     * Shows the options one after another, one loop per step.
     */
    private class Expression implements Runnable {

        private final List<ExpressingOption> mOptions;
        private int mIndex;

        private ExpressingOption mOption;
        private int mLoop;

        Expression(List<ExpressingOption> options) {
            mOptions = options;
        }

        /**
         * Starts the next option, or resolves the express when none is left.
         */
        void next() {
            if (mIndex >= mOptions.size()) {
                mExpression = null;
                resolveExpressing();
                return;
            }

            mOption = mOptions.get(mIndex++);
            mLoop = 0;
            run();
        }

        @Override
        public void run() {
            if (mExpression != this) {
                return;
            }

            if (mOption.getLoops() != 0 && mLoop == mOption.getLoops()) {
                leave();
                next();
                return;
            }

            mFace = mOption.getEmotionUri();
            reportExpressingProgress(
                    new ExpressingProgress.Builder(ExpressingProgress.PROGRESS_EXPRESSING)
                            .setEmotionUri(mFace).setLoop(++mLoop).build());
            mHandler.postDelayed(this, LOOP_MILLIS);
        }

        /**
         * Ends the option on the face: only a sticky emotion stays.
         */
        void leave() {
            if (!mOption.isSticky()) {
                mFace = null;
            }
        }

    }

}
