package com.calrorex.servo;

import java.util.List;
import java.util.Map;

/**
 * 舵机转动回调监听。需要关心哪些状态通知，实现其接口即可。
 */
public interface RotationListener {

    /**
     * 舵机转动开始之后，通知监听者。
     *
     * @param servoDevices 舵机列表。
     */
    void onRotationBegan(List<ServoDevice> servoDevices);

    /**
     * 舵机转动过程中通知监听者进度。
     *
     * @param progressMap 舵机进度。
     */
    void onRotating(Map<ServoDevice, RotationProgress> progressMap);

    /**
     * 舵机转动结束之后，通知监听者。
     *
     * @param servoDevices 舵机列表。
     */
    void onRotationEnded(List<ServoDevice> servoDevices);

}
