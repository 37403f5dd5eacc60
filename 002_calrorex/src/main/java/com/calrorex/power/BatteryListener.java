/*
 * A single callback that receives each new battery state as a BatteryProperties.
 */
package com.calrorex.power;

/**
 * Hears each change of the battery.
 */
public interface BatteryListener {

    void onBatteryChanged(BatteryProperties batteryProperties);

}
