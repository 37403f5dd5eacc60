/*
 * Runs angle calibration as interruptible tasks on the same InterruptibleTaskHelper as the servo
 * controller passed to the constructor. Each servo in a request maps to the receiver "servo-" +
 * id, the same receiver names used for rotate and release. A subclass begins the work in
 * startCalibrating and stops it in stopCalibrating. Later it must settle the task by passing the
 * same task id to resolveCalibrating or rejectCalibrating.
 */
package com.calrorex.servo;

import com.calrorex.async.InterruptibleAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.Promise;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public abstract class AbstractAngleCalibrator implements AngleCalibrator {

    private static final String TASK_NAME_CALIBRATE = "calibrate";

    private InterruptibleTaskHelper mInterruptibleTaskHelper;

    /**
     * Borrows the controller's package-private helper instead of creating one, so calibration
     * tasks share one registry with that controller's rotate and release tasks.
     */
    public AbstractAngleCalibrator(AbstractServoController servoController) {
        mInterruptibleTaskHelper = servoController.mInterruptibleTaskHelper;
    }

    @Override
    public Promise<Void, CalibrationException> calibrate(String servoId, float angle) {
        // The single-servo form is a one-entry map, so both overloads follow one path.
        return calibrate(Collections.singletonMap(servoId, angle));
    }

    @Override
    public Promise<Void, CalibrationException> calibrate(final Map<String, Float> servoAngleMap) {
        // One receiver per servo key; for example, {"a": 10f, "b": 20f} gives "servo-a" and
        // "servo-b".
        LinkedList<String> taskReceivers = new LinkedList<>();
        for (String servoId : servoAngleMap.keySet()) {
            taskReceivers.add(AbstractServoController.TASK_RECEIVER_SERVO_PREFIX + servoId);
        }

        // Created before start so the task callbacks can read its id. That id is the taskId handed
        // to the subclass and expected back in resolveCalibrating or rejectCalibrating.
        final InterruptibleTaskHelper.Session session = new InterruptibleTaskHelper.Session();
        return mInterruptibleTaskHelper.start(
                taskReceivers,
                TASK_NAME_CALIBRATE,
                session,
                new InterruptibleAsyncTask<Void, CalibrationException>() {
                    @Override
                    protected void onStart() {
                        AbstractAngleCalibrator.this.startCalibrating(session.getId(), servoAngleMap);
                    }

                    @Override
                    protected void onInterrupt() {
                        // Interruption and cancellation both end in stopCalibrating with the same
                        // session id.
                        AbstractAngleCalibrator.this.stopCalibrating(session.getId());
                    }

                    @Override
                    protected void onCancel() {
                        AbstractAngleCalibrator.this.stopCalibrating(session.getId());
                    }
                },
                new InterruptibleTaskHelper.InterruptedExceptionCreator<CalibrationException>() {
                    @Override
                    public CalibrationException createInterruptedException(String interruptionOperation, Set<String> interrupters) {
                        // CODE_INTERRUPTED is one of the codes listed in
                        // CalibrationException.legalCodes().
                        return new CalibrationException(
                                CalibrationException.CODE_INTERRUPTED,
                                "Interrupted by " + interruptionOperation + "(" + interrupters + ")"
                        );
                    }
                }
        );
    }

    /**
     * Must begin calibrating the servos in the map and later finish the task through
     * resolveCalibrating or rejectCalibrating with this taskId.
     */
    protected abstract void startCalibrating(String taskId, Map<String, Float> servoAngleMap);

    protected abstract void stopCalibrating(String taskId);

    protected void resolveCalibrating(String taskId) {
        // The result type is Void, so the task resolves with null.
        mInterruptibleTaskHelper.resolve(taskId, null);
    }

    protected void rejectCalibrating(String taskId, CalibrationException e) {
        mInterruptibleTaskHelper.reject(taskId, e);
    }

}
