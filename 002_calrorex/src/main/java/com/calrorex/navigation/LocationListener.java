/*
 * A single callback for location updates; Navigator registers and unregisters these listeners.
 */
package com.calrorex.navigation;

/**
 * Hears the robot's location as it changes, on the main thread.
 */
public interface LocationListener {

    void onLocationChanged(Location location);

}
