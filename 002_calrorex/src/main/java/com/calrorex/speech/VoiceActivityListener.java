/*
 * Callbacks for voice becoming active and inactive, registered with VoiceActivityDetector.
 */
package com.calrorex.speech;

public interface VoiceActivityListener {

    void onVoiceActive();

    void onVoiceInactive();
}
