package com.calrorex.servo;

import com.calrorex.async.Promise;

import java.util.Map;

/**
 * 舵机角度校准器。
 * <p>
 * <em>
 * 注意：
 * 其实现必须线程安全，且必须可以在进入舵机角度校准模式时应该有其他舵机控制方式，如使用了{@link ServoController}来控制舵机，
 * 则{@link ServoController}应返回操作被抢占失败。
 * 仅需要根据实现情况正确安排时序（尽量少地浪费时间）即可。
 * </em>
 */
public interface AngleCalibrator {

    /**
     * 进入校准模式。
     * 进入校准模式后可以重复进入校准模式，等同于不重新进入校准模式直接校准。（不创建额外的Session）
     */
    void enterCalibrationMode();

    /**
     * 校准。
     * <p>
     * <em>
     * 注意：
     * 考虑到机器人舵机的多样性（比如有可能存在并连舵机）,此函数应该以舵机校准组为单位进行校准。
     * 正常校准时，锁定所有参与校准的舵机，直到校准完毕。此时无法进行其他控制。
     * 如果校准过程出现错误，则应释放锁定，整个校准过程回滚。
     * 舵机校准时一般是需要演奏音乐的，音乐演奏的时机应该自己决定，但应该在锁定舵机后才可以执行，也可以在校准之后等0.5-1s
     * </em>
     *
     * @param servoId 校准舵机ID。
     * @param angle   矫正后的角度。
     */
    Promise<Void, CalibrationException> calibrate(String servoId, float angle);

    /**
     * 校准。
     * <p>
     * <em>
     * 注意：
     * 考虑到机器人舵机的多样性（比如有可能存在并连舵机）,此函数应该以舵机校准组为单位进行校准。
     * 正常校准时，锁定所有参与校准的舵机，直到校准完毕。此时无法进行其他控制。
     * 如果校准过程出现错误，则应释放锁定，整个校准过程回滚。
     * 舵机校准时一般是需要演奏音乐的，音乐演奏的时机应该自己决定，但应该在锁定舵机后才可以执行，也可以在校准之后等0.5-1s
     * </em>
     *
     * @param servoAngleMap 校准舵机以及矫正后的角度对应表。
     */
    Promise<Void, CalibrationException> calibrate(Map<String, Float> servoAngleMap);

    /**
     * 查询是否处于校准状态
     *
     * @return 是否处于校准状态
     */
    boolean inCalibrationMode();

    /**
     * 退出校准模式。
     * 当前如果没有校准应该退出失败。
     */
    void exitCalibrationMode();

}
