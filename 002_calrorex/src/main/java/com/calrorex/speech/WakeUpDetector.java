/*
 * Keeps the WakeUpListeners that are told of each wake-up; the two methods add and remove them.
 */
package com.calrorex.speech;

/**
 * Tells its listeners when the robot is woken up. The module of the "speech.wake_up" service.
 */
public interface WakeUpDetector {

    void registerListener(WakeUpListener listener);

    void unregisterListener(WakeUpListener listener);
}
