// Stand-in for the robot's moving base (the locomotor): a plain simulated base, no wheels behind it.
package stubs.locomotion;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.locomotion.AbstractLocomotionController;
import com.calrorex.locomotion.LocomotionDevice;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.locomotion.LocomotionProgress;

import java.util.List;

/**
 * A base that runs each option of a series in timed steps on the main looper, while the
 * framework's AbstractLocomotionController runs the task: it moves the distance at the moving
 * speed and turns the angle at the turning speed, or runs for the duration. Distances are taken as
 * metres, angles as degrees, speeds per second and durations in ms. All state is touched on the
 * main looper.
 */
public class LocomotionStandIn extends AbstractLocomotionController {

    private static final long TICK_MILLIS = 50;
    /**
     * Metres per second when a moving option has no speed.
     */
    private static final float DEFAULT_MOVING_SPEED = 0.2F;
    /**
     * How long an option runs when it has neither a distance, an angle nor a duration.
     */
    private static final long DEFAULT_DURATION = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final float mDefaultTurningSpeed;

    /**
     * The running series, or null.
     */
    private Run mRun;

    /**
     * @param defaultTurningSpeed degrees per second, used when a turning option has no speed
     */
    public LocomotionStandIn(float defaultTurningSpeed) {
        mDefaultTurningSpeed = defaultTurningSpeed;
    }

    @Override
    public LocomotionDevice getDevice() {
        return new LocomotionDevice.Builder().setDefaultTurningSpeed(mDefaultTurningSpeed).build();
    }

    @Override
    protected void startLocomoting(List<LocomotionOption> optionSeries) {
        mRun = new Run(optionSeries);
        mRun.next();
    }

    @Override
    protected void stopLocomoting() {
        if (mRun != null) {
            mHandler.removeCallbacks(mRun);
            mRun = null;
        }
    }

    /**
     * Runs the options of one series one after another, one step per tick.
     */
    private class Run implements Runnable {

        private final List<LocomotionOption> mOptions;
        private int mIndex = -1;

        private LocomotionOption mOption;
        /**
         * Metres and degrees per ms, signed.
         */
        private float mMovingRate;
        private float mTurningRate;
        private long mTotal;
        private long mElapsed;

        Run(List<LocomotionOption> options) {
            mOptions = options;
        }

        /**
         * Starts the next option, or resolves the task when none is left.
         */
        void next() {
            if (++mIndex >= mOptions.size()) {
                mRun = null;
                resolveLocomoting();
                return;
            }

            mOption = mOptions.get(mIndex);
            float distance = mOption.getMovingDistance();
            float angle = mOption.getTurningAngle();
            boolean turns = angle != 0 || mOption.getTurningSpeed() != 0;
            boolean moves = distance != 0 || mOption.getMovingSpeed() != 0 || !turns;

            float movingSpeed = (mOption.getMovingSpeed() != 0 ? mOption.getMovingSpeed()
                    : DEFAULT_MOVING_SPEED) / 1000;
            float turningSpeed = (mOption.getTurningSpeed() != 0 ? mOption.getTurningSpeed()
                    : mDefaultTurningSpeed) / 1000;
            long movingTime = distance == 0 ? 0 : (long) Math.abs(distance / movingSpeed);
            long turningTime = angle == 0 ? 0 : (long) Math.abs(angle / turningSpeed);

            mTotal = mOption.getDuration() > 0 ? mOption.getDuration()
                    : Math.max(movingTime, turningTime);
            if (mTotal == 0) {
                mTotal = DEFAULT_DURATION;
            }
            mMovingRate = !moves ? 0 : distance == 0 ? movingSpeed
                    : distance / (mOption.getDuration() > 0 ? mOption.getDuration() : movingTime);
            mTurningRate = !turns ? 0 : angle == 0 ? turningSpeed
                    : angle / (mOption.getDuration() > 0 ? mOption.getDuration() : turningTime);
            mElapsed = 0;

            mHandler.postDelayed(this, TICK_MILLIS);
        }

        @Override
        public void run() {
            if (mRun != this) {
                return;
            }

            mElapsed = Math.min(mElapsed + TICK_MILLIS, mTotal);
            reportLocomotingProgress(new LocomotionProgress.Builder(
                    LocomotionProgress.PROGRESS_LOCOMOTING)
                    .setOptionIndex(mIndex)
                    .setMovedDistance(upTo(mMovingRate * mElapsed, mOption.getMovingDistance()))
                    .setTurnedAngle(upTo(mTurningRate * mElapsed, mOption.getTurningAngle()))
                    .build());

            if (mElapsed == mTotal) {
                next();
            } else {
                mHandler.postDelayed(this, TICK_MILLIS);
            }
        }

        /**
         * The value, or the target when one is given and the value has passed it.
         */
        private float upTo(float value, float target) {
            return target != 0 && Math.abs(value) > Math.abs(target) ? target : value;
        }

    }

}
