/*
 * Callback receiving one WakeUp, holding the wake word, for each wake-up.
 */
package com.calrorex.speech;

/**
 * Called on the main thread for each wake-up.
 */
public interface WakeUpListener {

    void onWakingUp(WakeUp wakeUp);
}
