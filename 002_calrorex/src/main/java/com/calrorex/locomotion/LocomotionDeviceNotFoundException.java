/*
 * Plain checked exception with an optional message and, unlike LocomotionException, no code.
 */
package com.calrorex.locomotion;

/**
 * The robot has no locomotor, or it could not be asked for.
 */
public class LocomotionDeviceNotFoundException extends Exception {

    public LocomotionDeviceNotFoundException() {
    }

    public LocomotionDeviceNotFoundException(String message) {
        super(message);
    }

}
