// Stand-in for the robot's servo angle calibrator: no device behind it, it takes each given angle as
// the simulated servo's new reading.
package stubs.servo;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.servo.AbstractAngleCalibrator;
import com.calrorex.servo.CalibrationException;
import com.calrorex.servo.ServoNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Calibrates the servos of a ServoStandIn, after a short while on the main looper, through the
 * framework's AbstractAngleCalibrator, which shares the servos' task helper: a calibration
 * interrupts a rotation of the same servo, and the other way round.
 */
public class AngleCalibratorStandIn extends AbstractAngleCalibrator {

    private static final long CALIBRATION_MILLIS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ServoStandIn mServos;

    /**
     * The calibration of each running task, by task id.
     */
    private final Map<String, Runnable> mCalibrations = new HashMap<>();
    private volatile boolean mInCalibrationMode;

    public AngleCalibratorStandIn(ServoStandIn servos) {
        super(servos);
        mServos = servos;
    }

    @Override
    public void enterCalibrationMode() {
        mInCalibrationMode = true;
    }

    @Override
    public boolean inCalibrationMode() {
        return mInCalibrationMode;
    }

    @Override
    public void exitCalibrationMode() {
        mInCalibrationMode = false;
    }

    @Override
    protected void startCalibrating(final String taskId, final Map<String, Float> servoAngleMap) {
        for (String servoId : servoAngleMap.keySet()) {
            try {
                mServos.getDevice(servoId);
            } catch (ServoNotFoundException e) {
                rejectCalibrating(taskId, new CalibrationException(
                        CalibrationException.CODE_PART_NOT_FOUND, "Servo not found: " + servoId));
                return;
            }
        }

        Runnable calibration = new Runnable() {
            @Override
            public void run() {
                mCalibrations.remove(taskId);
                for (Map.Entry<String, Float> entry : servoAngleMap.entrySet()) {
                    mServos.setAngle(entry.getKey(), entry.getValue());
                }
                resolveCalibrating(taskId);
            }
        };
        mCalibrations.put(taskId, calibration);
        mHandler.postDelayed(calibration, CALIBRATION_MILLIS);
    }

    @Override
    protected void stopCalibrating(String taskId) {
        Runnable calibration = mCalibrations.remove(taskId);
        if (calibration != null) {
            mHandler.removeCallbacks(calibration);
        }
    }

}
