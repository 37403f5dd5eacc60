/*
 * Declares the station connect and disconnect, each a ProgressivePromise with its own progress
 * type that fails with a RechargingException, plus a direct connection check.
 */
package com.calrorex.recharging;

import com.calrorex.async.ProgressivePromise;

/**
 * The robot's connection to its charging station. A later connect or disconnect interrupts the
 * one running (code -20).
 */
public interface RechargingController {

    ProgressivePromise<Void, RechargingException, ConnectingProgress> connectToStation(
            ConnectingOption option);

    ProgressivePromise<Void, RechargingException, DisconnectingProgress> disconnectFromStation();

    boolean isConnectedToStation();

}
