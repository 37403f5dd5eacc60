/*
 * Callback that receives the device and its event together for each reading.
 */
package com.calrorex.sensor;

/**
 * Hears the events of the sensors it is registered for, on the main thread.
 */
public interface SensorListener {

    void onSensorChanged(SensorDevice device, SensorEvent event);

}
