/*
 * Checked exception with no message or cause, for a servo id that matches no device.
 */
package com.calrorex.servo;

/**
 * No servo device has the id asked for.
 */
public class ServoNotFoundException extends Exception {

    public ServoNotFoundException() {
    }

}
