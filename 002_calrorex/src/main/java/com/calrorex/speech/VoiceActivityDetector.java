/*
 * Contract for switching voice activity detection on and off and registering listeners.
 */
package com.calrorex.speech;

public interface VoiceActivityDetector {

    void registerListener(VoiceActivityListener listener);

    void unregisterListener(VoiceActivityListener listener);

    void enable();

    void disable();
}
