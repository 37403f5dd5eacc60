/*
 * Checked exception with no message or cause, thrown by getDevice for an unknown id.
 */
package com.calrorex.sensor;

/**
 * No sensor has the id asked for.
 */
public class SensorNotFoundException extends Exception {

    public SensorNotFoundException() {
    }

}
