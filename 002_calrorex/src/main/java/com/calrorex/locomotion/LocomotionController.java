/*
 * Contract for driving a robot's locomotor: look up the device, start single or serial movements
 * that return progressive promises, ask whether it is moving, and register progress listeners.
 */
package com.calrorex.locomotion;

import com.calrorex.async.ProgressivePromise;

import java.util.List;

public interface LocomotionController {

    LocomotionDevice getDevice() throws LocomotionDeviceNotFoundException;

    ProgressivePromise<Void, LocomotionException, LocomotionProgress> locomote(
            LocomotionOption option);

    ProgressivePromise<Void, LocomotionException, LocomotionProgress> locomoteSerially(
            List<LocomotionOption> optionSeries);

    boolean isLocomoting();

    void registerListener(LocomotionListener listener);

    void unregisterListener(LocomotionListener listener);
}
