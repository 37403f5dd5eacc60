/*
 * Plays audio segments of an orchestrated track through the system audio manager. ready resolves
 * at once because nothing is prepared ahead. playSegment folds a positive start offset into the
 * play option. It then returns the manager's play promise, with failures rewritten as
 * orchestration play errors tagged with the audio track type.
 */
package com.calrorex.audio.orchestration;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Function;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.audio.AudioManager;
import com.calrorex.audio.PlayOption;
import com.calrorex.context.RobotContext;
import com.calrorex.orchestration.PlayException;
import com.calrorex.orchestration.Track;
import com.calrorex.orchestration.TrackPlayer;

public class AudioSegmentPlayer implements TrackPlayer<PlayOption> {

    /**
     * Track type put on every error this player raises, so callers can tell which track failed.
     */
    public static final String TRACK_TYPE = "audio";

    private final AudioManager mAudioManager;

    public AudioSegmentPlayer(RobotContext robotContext) {
        mAudioManager = robotContext.getSystemService("audio");
    }

    @Override
    public Promise<Void, PlayException> ready(Track<PlayOption> track) {
        DeferredObject<Void, PlayException> deferredObject = new DeferredObject<>();
        deferredObject.resolve(null);
        return deferredObject.promise();
    }

    @Override
    public Promise<Void, PlayException> playSegment(
            Track<PlayOption> track,
            long offsetTime,
            PlayOption segmentOption) {
        // An offset of zero or less plays the option as given. A positive one, say 1500, builds a
        // new option from the given one with its offset time set to 1500.
        if (offsetTime > 0) {
            segmentOption = new PlayOption.Builder(segmentOption)
                    .setOffsetTime(offsetTime)
                    .build();
        }

        return PromiseOperators.mapFail(
                mAudioManager.play(segmentOption),
                new Function<com.calrorex.audio.PlayException, PlayException, PlayException>() {
                    @Override
                    public PlayException apply(com.calrorex.audio.PlayException e) throws PlayException {
                        return new PlayException.Builder(e.getCode())
                                .setExtCode(e.getExtCode())
                                .setMessage(e.getMessage())
                                .setCause(e)
                                .setErrorTrack(TRACK_TYPE)
                                .build();
                    }
                }
        );
    }
}
