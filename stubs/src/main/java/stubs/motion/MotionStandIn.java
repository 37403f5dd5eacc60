// Stand-in for the robot's body motion hardware: plain simulated actions, no device behind them.
package stubs.motion;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.motion.AbstractMotionController;
import com.calrorex.motion.PerformingOption;
import com.calrorex.motion.PerformingProgress;
import com.calrorex.motion.Posture;

import java.util.List;

/**
 * Performs each action of a series for its loops, one loop lasting LOOP_MILLIS at speed 1, in
 * timed steps on the main looper, while the framework's AbstractMotionController runs the task. An
 * action of 0 loops goes on until it is stopped. Each finished action leaves the body in the
 * posture named by the last segment of its Uri ("action://calrorex/reset" leaves Posture.RESET).
 */
public class MotionStandIn extends AbstractMotionController {

    private static final long TICK_MILLIS = 50;
    private static final long LOOP_MILLIS = 400;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Performance mPerformance;
    private Posture mPosture = Posture.RESET;

    @Override
    public boolean isPerformingAction() {
        return mPerformance != null;
    }

    @Override
    public Posture getPosture() {
        return mPosture;
    }

    @Override
    protected void startPerforming(List<PerformingOption> optionSeries) {
        mPerformance = new Performance(optionSeries);
        mPerformance.next();
    }

    @Override
    protected void stopPerforming() {
        if (mPerformance != null) {
            mHandler.removeCallbacks(mPerformance);
            mPerformance = null;
        }
    }

    /**
     * Runs the options of one series one after another, one step per tick.
     */
    private class Performance implements Runnable {

        private final List<PerformingOption> mOptions;
        private int mIndex;

        private PerformingOption mOption;
        /**
         * Time left of the current action; negative for an endless one.
         */
        private long mLeft;

        Performance(List<PerformingOption> options) {
            mOptions = options;
        }

        void next() {
            if (mIndex >= mOptions.size()) {
                mPerformance = null;
                resolvePerforming();
                return;
            }

            mOption = mOptions.get(mIndex++);
            mLeft = mOption.getLoops() == 0 ? -1
                    : Math.max(0, (long) (mOption.getLoops() * LOOP_MILLIS / mOption.getSpeed())
                    - mOption.getOffsetTime());
            mHandler.postDelayed(this, TICK_MILLIS);
        }

        @Override
        public void run() {
            if (mPerformance != this) {
                return;
            }

            reportPerformingProgress(new PerformingProgress.Builder(
                    PerformingProgress.PROGRESS_PERFORMING).build());
            if (mLeft >= 0) {
                mLeft = Math.max(0, mLeft - TICK_MILLIS);
            }

            if (mLeft == 0) {
                mPosture = new Posture(mOption.getActionUri().getLastPathSegment());
                next();
            } else {
                mHandler.postDelayed(this, TICK_MILLIS);
            }
        }

    }

}
