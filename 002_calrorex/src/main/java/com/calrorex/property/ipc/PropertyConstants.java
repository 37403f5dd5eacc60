/*
 * Holds the string keys shared by callers and the handler of the property service: the service
 * name, the request paths each call is addressed by, and the action names of the two callback
 * events. Every member is a public static final String, so each value is a compile-time constant
 * copied into the code that uses it.
 */
package com.calrorex.property.ipc;

public class PropertyConstants {

    /**
     * Service name that the call paths below belong to.
     */
    public static final String SERVICE_NAME = "property";

    // Call
    public static final String CALL_PATH_GET_PROPERTY = "/property/get";
    public static final String CALL_PATH_SET_PROPERTY = "/property/set";
    /**
     * These values act as keys, so a change to any string must be made on both the calling and the
     * handling side together.
     */
    public static final String CALL_PATH_GET_ROS_VERSION = "/ros/version/get";
    public static final String CALL_PATH_GET_MODULE_LIST = "/module/list";
    public static final String CALL_PATH_GET_ROS_WIFI = "/ros/wifi/get";
    public static final String CALL_PATH_SET_ROS_WIFI = "/ros/wifi/set";
    public static final String CALL_PATH_SET_ZERO_SETTING = "/ros/zero/set";
    public static final String CALL_PATH_FINGER_ADJUST = "/ros/finger/adjust";
    public static final String CALL_PATH_FINGER_RELEASE = "/ros/finger/release";
    public static final String CALL_PATH_START_PS3_JOY = "/ros/start/ps3";
    public static final String CALL_PATH_START_PS3_JOY_MOVE = "/ros/start/ps3move";
    public static final String CALL_PATH_GET_CONNECT_STATUS = "/ros/connect/status";
    public static final String CALL_PATH_GET_ODM_INFO = "/ros/odm/info/get";
    public static final String CALL_PATH_OPTIONAL_FUNCTION = "/ros/optional/function";
    public static final String CALL_PATH_GET_OPTION_INFO = "/ros/get/option/info";
    public static final String CALL_PATH_SYNC_TO_ROS = "/ros/location/sync/to";
    public static final String CALL_PATH_SET_PROTOCOL_TO_ROS = "/ros/set/protocol/data";
    public static final String CALL_PATH_GET_PROTOCOL_FROM_ROS = "/ros/get/protocol/data";
    public static final String CALL_PATH_SET_HAND_PUSH = "/ros/set/hand_push";
    public static final String CALL_PATH_FIRMWARE_UPGRADE = "/ros/firmware_upgrade";

    //action callback
    public static final String ACTION_EXTEND_INFO_CALLBACK = "event.action.EXTEND_INFO_CALLBACK";
    public static final String ACTION_PROTOCOL_DATA_CALLBACK = "event.action.PROTOCOL_DATA_CALLBACK";

    /**
     * Private constructor keeps the class from being instantiated, since it only carries
     * constants.
     */
    private PropertyConstants() {
    }
}
