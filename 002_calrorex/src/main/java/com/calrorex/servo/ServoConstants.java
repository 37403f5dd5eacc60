/*
 * String names shared by the servo client and service: service names, the competing-item prefix,
 * call paths for device, rotation and calibration requests, and the servo event action prefix.
 */
package com.calrorex.servo;

public class ServoConstants {

    public static final String SERVICE_SERVO = "servo";
    public static final String SERVICE_ANGLE_CALIBRATOR = "servo.angle-calibrator";

    /**
     * Same text as the task receiver prefix in AbstractServoController, so both name a servo as
     * "servo-" + id.
     */
    public static final String COMPETING_ITEM_PREFIX_SERVO = "servo-";

    public static final String CALL_PATH_GET_DEVICE_LIST = "/servo/device/list";
    public static final String CALL_PATH_GET_ANGLE = "/servo/angle";
    public static final String CALL_PATH_ROTATE = "/servo/rotate";
    public static final String CALL_PATH_QUERY_ROTATING = "/servo/rotating";
    public static final String CALL_PATH_RELEASE = "/servo/release";
    public static final String CALL_PATH_QUERY_RELEASED = "/servo/released";

    public static final String CALL_PATH_CALIBRATION_MODE_ENTER = "/servo/angle/calibration/mode/enter";
    public static final String CALL_PATH_IN_CALIBRATION_MODE = "/servo/angle/calibration/mode/in";
    public static final String CALL_PATH_CALIBRATE = "/servo/angle/calibration/calibrate";
    public static final String CALL_PATH_CALIBRATION_MODE_EXIT = "/servo/angle/calibration/mode/exit";

    /**
     * A prefix, completed with a suffix that is not defined here.
     */
    public static final String ACTION_PREFIX_SERVO_EVENT = "event.action.servo.SERVO_EVENT-";

    /**
     * Private, so the class only holds constants and cannot be instantiated.
     */
    private ServoConstants() {
    }

}
