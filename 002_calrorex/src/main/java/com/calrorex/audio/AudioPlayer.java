package com.calrorex.audio;

import com.calrorex.async.ProgressivePromise;

/**
 * The robot's audio output, with one stream per {@link PlayOption} stream type.
 */
public interface AudioPlayer {

    /**
     * Plays an audio on the option's stream. A later play on the same stream interrupts it (code
     * -20); the other streams play on.
     */
    ProgressivePromise<Void, PlayException, PlayProgress> play(PlayOption option);

}
