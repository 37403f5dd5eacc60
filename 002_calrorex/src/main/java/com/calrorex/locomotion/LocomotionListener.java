/*
 * Callback that receives each LocomotionProgress change a controller reports.
 */
package com.calrorex.locomotion;

public interface LocomotionListener {
    void onLocomotionChanged(LocomotionProgress progress);
}
