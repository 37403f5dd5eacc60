/*
 * Interface to the robot's sensors. getDevice looks one up by id and throws
 * SensorNotFoundException when none matches; getDeviceList lists all of them or those of one type.
 * enable, disable and control run asynchronously and settle a Promise with nothing or a
 * SensorException. isEnabled answers at once, and listeners are registered per sensor id but
 * removed by listener alone.
 */
package com.calrorex.sensor;

import com.calrorex.async.Promise;

import java.util.List;

/**
 * The robot's sensors: listed, enabled and disabled, controlled by commands, and heard through
 * listeners while enabled.
 */
public interface SensorController {

    /**
     * @throws SensorNotFoundException if no sensor has the id
     */
    SensorDevice getDevice(String sensorId) throws SensorNotFoundException;

    List<SensorDevice> getDeviceList();

    /**
     * @return the sensors of the type, an empty list for none
     */
    List<SensorDevice> getDeviceList(String type);

    /**
     * An unknown sensor fails with code -30.
     */
    Promise<Void, SensorException> enable(String sensorId);

    boolean isEnabled(String sensorId);

    Promise<Void, SensorException> disable(String sensorId);

    /**
     * Sends the option's command to its sensor, enabled or not; an unknown sensor fails with code
     * -30.
     */
    Promise<Void, SensorException> control(ControlOption option);

    void registerListener(String sensorId, SensorListener listener);

    void unregisterListener(SensorListener listener);

}
