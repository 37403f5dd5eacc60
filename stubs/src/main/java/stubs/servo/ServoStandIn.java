// Stand-in for the robot's servo hardware: plain simulated servos, no device behind them.
package stubs.servo;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.servo.AbstractServoController;
import com.calrorex.servo.RotationOption;
import com.calrorex.servo.RotationProgress;
import com.calrorex.servo.ServoDevice;
import com.calrorex.servo.ServoException;
import com.calrorex.servo.ServoNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Servos that hold an angle and a released flag each, and move in timed steps on the main looper
 * while the framework's AbstractServoController runs the tasks. All state is touched on the main
 * looper.
 */
public class ServoStandIn extends AbstractServoController {

    private static final long TICK_MILLIS = 50;
    /**
     * Degrees per second when an option has neither a speed nor a duration.
     */
    private static final float DEFAULT_SPEED = 90;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LinkedHashMap<String, Float> mAngles = new LinkedHashMap<>();
    private final Set<String> mReleased = new HashSet<>();
    /**
     * The motion of each running task, by task id.
     */
    private final Map<String, Rotation> mRotations = new HashMap<>();

    public ServoStandIn(String... servoIds) {
        for (String servoId : servoIds) {
            mAngles.put(servoId, 0F);
        }
    }

    @Override
    public ServoDevice getDevice(String servoId) throws ServoNotFoundException {
        if (!mAngles.containsKey(servoId)) {
            throw new ServoNotFoundException();
        }
        return new ServoDevice.Builder(servoId).build();
    }

    @Override
    public List<ServoDevice> getDeviceList() {
        List<ServoDevice> devices = new ArrayList<>();
        for (String servoId : mAngles.keySet()) {
            devices.add(new ServoDevice.Builder(servoId).build());
        }
        return devices;
    }

    /**
     * An unknown servo answers 0, as ServoManager does when the call fails.
     */
    @Override
    public float getAngle(String servoId) {
        Float angle = mAngles.get(servoId);
        return angle == null ? 0F : angle;
    }

    /**
     * Takes the angle as the servo's reading, as a calibration does.
     */
    void setAngle(String servoId, float angle) {
        mAngles.put(servoId, angle);
    }

    @Override
    public boolean isReleased(String servoId) {
        return mReleased.contains(servoId);
    }

    @Override
    protected void startRotating(String taskId, List<RotationOption> optionSeries) {
        for (RotationOption option : optionSeries) {
            if (!mAngles.containsKey(option.getServoId())) {
                rejectRotating(taskId, new ServoException(ServoException.CODE_PART_NOT_FOUND,
                        "Servo not found: " + option.getServoId()));
                return;
            }
        }

        Rotation rotation = new Rotation(taskId, optionSeries);
        mRotations.put(taskId, rotation);
        rotation.next();
    }

    @Override
    protected void stopRotating(String taskId) {
        Rotation rotation = mRotations.remove(taskId);
        if (rotation != null) {
            mHandler.removeCallbacks(rotation);
            notifyRotationEnded(Collections.singletonList(rotation.mDevice));
        }
    }

    @Override
    protected void doRelease(List<String> servoIds) throws ServoException {
        for (String servoId : servoIds) {
            if (!mAngles.containsKey(servoId)) {
                throw new ServoException(ServoException.CODE_PART_NOT_FOUND,
                        "Servo not found: " + servoId);
            }
        }
        mReleased.addAll(servoIds);
    }

    /**
     * Runs the options of one task one after another, one step per tick.
     */
    private class Rotation implements Runnable {

        private final String mTaskId;
        private final List<RotationOption> mOptions;
        private int mIndex;

        private ServoDevice mDevice;
        private float mTarget;
        private float mStep;

        Rotation(String taskId, List<RotationOption> options) {
            mTaskId = taskId;
            mOptions = options;
        }

        /**
         * Starts the next option, or resolves the task when none is left.
         */
        void next() {
            if (mIndex >= mOptions.size()) {
                mRotations.remove(mTaskId);
                resolveRotating(mTaskId);
                return;
            }

            RotationOption option = mOptions.get(mIndex++);
            String servoId = option.getServoId();
            float from = mAngles.get(servoId);
            mDevice = new ServoDevice.Builder(servoId).build();
            mTarget = option.isAngleAbsolute() ? option.getAngle() : from + option.getAngle();
            if (option.getSpeed() != 0) {
                mStep = Math.abs(option.getSpeed()) * TICK_MILLIS / 1000;
            } else if (option.getDuration() > 0) {
                mStep = Math.abs(mTarget - from) * TICK_MILLIS / option.getDuration();
            } else {
                mStep = DEFAULT_SPEED * TICK_MILLIS / 1000;
            }
            mReleased.remove(servoId);

            notifyRotationBegan(Collections.singletonList(mDevice));
            mHandler.postDelayed(this, TICK_MILLIS);
        }

        @Override
        public void run() {
            if (mRotations.get(mTaskId) != this) {
                return;
            }

            String servoId = mDevice.getId();
            float current = mAngles.get(servoId);
            float left = mTarget - current;
            current = Math.abs(left) <= mStep ? mTarget : current + Math.signum(left) * mStep;
            mAngles.put(servoId, current);

            RotationProgress progress = new RotationProgress.Builder(RotationProgress.PROGRESS_ROTATING)
                    .setSessionId(mTaskId).setAngle(current).build();
            reportRotatingProgress(mTaskId, progress);
            notifyRotating(Collections.singletonMap(mDevice, progress));

            if (current == mTarget) {
                notifyRotationEnded(Collections.singletonList(mDevice));
                next();
            } else {
                mHandler.postDelayed(this, TICK_MILLIS);
            }
        }

    }

}
