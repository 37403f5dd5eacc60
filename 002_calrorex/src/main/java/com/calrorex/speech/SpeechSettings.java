/*
 * Read-only view of the speech settings: recognition mode, voice id, speaking speed and volume,
 * each returned by one getter.
 */
package com.calrorex.speech;

/**
 * The robot's speech configuration, as the configuration provider holds it.
 */
public interface SpeechSettings {

    /**
     * @return RecognitionOption.MODE_SINGLE or MODE_CONTINUOUS
     */
    int getRecognitionMode();

    String getSpeakingVoiceId();

    int getSpeakingSpeed();

    int getSpeakingVolume();
}
