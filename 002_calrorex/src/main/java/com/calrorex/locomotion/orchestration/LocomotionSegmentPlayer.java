/*
 * Plays the locomotion track of an orchestration. ready has nothing to prepare. Each segment is
 * passed to the shared LocomotionController, and its failures are rewritten as PlayException
 * tagged with this track type. Seeking into a segment works by shortening the option's duration by
 * the offset.
 */
package com.calrorex.locomotion.orchestration;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Function;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.locomotion.LocomotionController;
import com.calrorex.locomotion.LocomotionException;
import com.calrorex.locomotion.LocomotionOption;
import com.calrorex.orchestration.PlayException;
import com.calrorex.orchestration.Track;
import com.calrorex.orchestration.TrackPlayer;

/**
 * TrackPlayer of 'locomotion': each segment's option is locomoted by the controller.
 */
public class LocomotionSegmentPlayer implements TrackPlayer<LocomotionOption> {

    /**
     * Also the error track set on every PlayException that this player produces.
     */
    public static final String TRACK_TYPE = "locomotion";

    private final LocomotionController mLocomotionController;

    public LocomotionSegmentPlayer(LocomotionController locomotionController) {
        mLocomotionController = locomotionController;
    }

    @Override
    public Promise<Void, PlayException> ready(Track<LocomotionOption> track) {
        // Resolved before returning, so the track is ready at once.
        DeferredObject<Void, PlayException> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred.promise();
    }

    @Override
    public Promise<Void, PlayException> playSegment(Track<LocomotionOption> track,
                                                    long offsetTime, LocomotionOption option) {
        // A positive offset plays only the rest of the option's duration, which must be known.
        if (offsetTime > 0) {
            // A duration of 0 leaves no remainder to compute, so the seek is refused with
            // CODE_SEEK_NOT_SUPPORTED instead of playing.
            if (option.getDuration() == 0) {
                DeferredObject<Void, PlayException> deferred = new DeferredObject<>();
                deferred.reject(new PlayException(PlayException.CODE_SEEK_NOT_SUPPORTED,
                        "When segment get duration == 0, the " +
                        "operation of setting offsetTime > 0 is not supported."));
                return deferred.promise();
            }

            // Copies the option and keeps every other field; for example, a duration of 3000 with
            // an offset of 1000 becomes 2000.
            option = new LocomotionOption.Builder(option)
                    .setDuration(option.getDuration() - offsetTime).build();
        }

        // Success passes straight through. A LocomotionException keeps its code, ext code, message
        // and cause, and gains the error track "locomotion".
        return PromiseOperators.mapFail(mLocomotionController.locomote(option),
                new Function<LocomotionException, PlayException, PlayException>() {
                    @Override
                    public PlayException apply(LocomotionException e) throws PlayException {
                        return new PlayException.Builder(e.getCode())
                                .setExtCode(e.getExtCode())
                                .setMessage(e.getMessage())
                                .setCause(e)
                                .setErrorTrack(TRACK_TYPE)
                                .build();
                    }
                });
    }
}
