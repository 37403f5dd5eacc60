/*
 * Implements AngleCalibrator by forwarding each method to the remote "servo.angle-calibrator"
 * service through a ParcelableCallAdapter bound to the caller's RobotContext. Entering and exiting
 * calibration mode discard the call's result, and their failure converters only log. calibrate
 * sends the angles as a ServoAngleMap parcel and maps call failures to CalibrationException.
 * inCalibrationMode is the one synchronous query.
 */
package com.calrorex.servo;

import com.calrorex.async.Promise;
import com.calrorex.context.RobotContext;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.Map;

public class AngleCalibratorProxy implements AngleCalibrator {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("AngleCalibratorProxy");

    private final ParcelableCallAdapter mService;

    /**
     * Package-private, so instances are created from within the servo package.
     */
    AngleCalibratorProxy(RobotContext robotContext) {
        mService = new ParcelableCallAdapter(robotContext, ServoConstants.SERVICE_ANGLE_CALIBRATOR);
    }

    @Override
    public void enterCalibrationMode() {
        // The value returned by call is not kept, so the caller learns nothing of the outcome; a
        // failure only shows in the log.
        mService.call(
                ServoConstants.CALL_PATH_CALIBRATION_MODE_ENTER,
                new CallAdapter.FConverter<Exception>() {
                    @Override
                    public Exception convertFail(CallException e) {
                        LOGGER.e(e, "Enter calibration mode failed.");
                        return e;
                    }
                }
        );
    }

    @Override
    public Promise<Void, CalibrationException> calibrate(String servoId, float angle) {
        // The single-servo form is a one-entry map.
        return calibrate(Collections.singletonMap(servoId, angle));
    }

    @Override
    public Promise<Void, CalibrationException> calibrate(Map<String, Float> servoAngleMap) {
        return mService.call(
                ServoConstants.CALL_PATH_CALIBRATE,
                new ServoAngleMap(servoAngleMap),
                new CallAdapter.FConverter<CalibrationException>() {
                    @Override
                    public CalibrationException convertFail(CallException e) {
                        // The CallException's code, sub-code and message carry over unchanged into
                        // the CalibrationException.
                        return new CalibrationException(e.getCode(), e.getSubCode(), e.getMessage());
                    }
                }
        );
    }

    @Override
    public boolean inCalibrationMode() {
        try {
            // Blocks until the service answers and unwraps the returned BoolValue.
            return mService.syncCall(
                    ServoConstants.CALL_PATH_IN_CALIBRATION_MODE, BoolValue.class
            ).get();
        } catch (CallException e) {
            LOGGER.e(e, "Query if in calibration mode failed.");
            // A failed query also returns false, so false can mean either not in calibration mode
            // or not reachable.
            return false;
        }
    }

    @Override
    public void exitCalibrationMode() {
        mService.call(
                ServoConstants.CALL_PATH_CALIBRATION_MODE_EXIT,
                new CallAdapter.FConverter<Exception>() {
                    @Override
                    public Exception convertFail(CallException e) {
                        LOGGER.e(e, "Exit calibration mode failed.");
                        return e;
                    }
                }
        );
    }

}
