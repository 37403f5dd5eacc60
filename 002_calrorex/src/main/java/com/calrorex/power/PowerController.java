/*
 * Declares the robot's power operations. Sleep, wake-up, shutdown and the startup schedule each
 * return a Promise that settles with no value or with a PowerException. The sleeping and battery
 * states are read directly, and battery changes reach registered BatteryListeners.
 */
package com.calrorex.power;

import com.calrorex.async.Promise;

/**
 * The robot's power: sleep and wake-up, shutdown and a timed startup, and its battery.
 */
public interface PowerController {

    Promise<Void, PowerException> sleep();

    boolean isSleeping();

    Promise<Void, PowerException> wakeUp();

    Promise<Void, PowerException> shutdown();

    /**
     * Has the robot start up by itself the given seconds from now, once it is shut down.
     */
    Promise<Void, PowerException> scheduleStartup(int waitSeconds);

    Promise<Void, PowerException> cancelStartupSchedule();

    BatteryProperties getBatteryProperties();

    void registerBatteryListener(BatteryListener listener);

    void unregisterBatteryListener(BatteryListener listener);

}
