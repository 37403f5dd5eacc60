package com.calrorex.servo;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.Collection;
import java.util.List;

public interface ServoController {

    ServoDevice getDevice(String servoId) throws ServoNotFoundException;

    List<ServoDevice> getDeviceList();

    /**
     * 控制舵机转动。根据情况可选地实现进度回调{@link RotationProgress}，该回调由订阅控制事件来完成。
     *
     * @param rotationOption 舵机转动选项。
     * @return Promise 转动中任务
     */
    ProgressivePromise<Void, ServoException, RotationProgress> rotate(RotationOption rotationOption);

    /**
     * 根据给定的一系列的舵机旋转选项，控制舵机旋转。如果根据旋转中断策略，下一个舵机某一项的旋转时间已经到期，依然会跳过旋转，转而处理下一个。
     * 根据情况可选地实现进度回调{@link RotationProgress}，该回调由订阅控制事件来完成。
     *
     * @param optionSeries 一系列旋转选项。
     * @return Promise 转动中任务
     */
    ProgressivePromise<Void, ServoException, RotationProgress> rotateSerially(List<RotationOption> optionSeries);

    /**
     * 查询舵机是否处于转动状态（不包含被动转动）。
     *
     * @param servoId 舵机ID。
     * @return true表示转动，反之没有。
     */
    boolean isRotating(String servoId);

    /**
     * 获取舵机角度。
     *
     * @param servoId 舵机ID。
     * @return 对应舵机的角度。
     */
    float getAngle(String servoId);

    /**
     * In AbstractServoController, callbacks run on the main thread, and each registration for a
     * servo causes one call per event.
     */
    void registerRotationListener(RotationListener rotationListener, Collection<String> servoIdList);

    /**
     * There is no per-servo removal. AbstractServoController drops every registration of this
     * listener.
     */
    void unregisterRotationListener(RotationListener rotationListener);

    /**
     * 释放舵机角度，解除强锁。解除之前，该舵机无法进行任何控制。
     *
     * @param servoId 舵机ID。
     * @return Promise
     */
    Promise<Void, ServoException> release(String servoId);

    /**
     * 释放多个角度，解除强锁。解除之前，该舵机无法进行任何控制。
     *
     * @param servoIds 舵机ID列表。
     * @return Promise
     */
    Promise<Void, ServoException> release(List<String> servoIds);

    /**
     * 查询舵机解锁状态。
     *
     * @param servoId 舵机ID。
     * @return true表示舵机已经解锁了。
     */
    boolean isReleased(String servoId);

}
