/*
 * Plays servo segments of an orchestration track by passing each RotationOption to the
 * ServoController's rotate call. Starting mid-segment is handled by shortening the duration by the
 * offset. Controller failures become PlayExceptions tagged with the 'servo' track type. ready
 * needs no setup and resolves at once.
 */
package com.calrorex.servo.orchestration;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Function;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.orchestration.PlayException;
import com.calrorex.orchestration.Track;
import com.calrorex.orchestration.TrackPlayer;
import com.calrorex.servo.RotationOption;
import com.calrorex.servo.ServoController;
import com.calrorex.servo.ServoException;

/**
 * TrackPlayer of 'servo'
 */
public class ServoSegmentPlayer implements TrackPlayer<RotationOption> {

    public static final String TRACK_TYPE = "servo";

    private ServoController mServoManager;

    public ServoSegmentPlayer(ServoController servoManager) {
        mServoManager = servoManager;
    }

    @Override
    public Promise<Void, PlayException> ready(Track<RotationOption> track) {
        DeferredObject<Void, PlayException> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred.promise();
    }

    @Override
    public Promise<Void, PlayException> playSegment(Track<RotationOption> track, long offsetTime,
                                                    RotationOption segmentData) {
        DeferredObject<Void, PlayException> deferred = new DeferredObject<>();

        // Only a positive offset changes the segment; at zero the option is rotated as given.
        if (offsetTime > 0) {

            long duration = getDuration(segmentData);

            // Zero means there is neither a declared nor a derivable duration, so there is nothing
            // to shorten.
            if (duration == 0) {

                deferred.reject(new PlayException(PlayException.CODE_SEEK_NOT_SUPPORTED,
                        "When segment get duration == 0, the " +
                        "operation of setting offsetTime > 0 is not supported."));
                return deferred.promise();
            }

            // Example: a segment with duration 1000 played from offset 300 is rotated with
            // duration 700.
            duration = duration - offsetTime;

            // The copy builder is given the original option, and only the duration is overridden,
            // even when it was derived from angle / speed.
            segmentData = new RotationOption.Builder(segmentData).setDuration(duration).build();
        }

        // mapFail changes only the failure side; a successful rotation resolves unchanged.
        return PromiseOperators.mapFail(mServoManager.rotate(segmentData)
                , new Function<ServoException, PlayException, PlayException>() {
                    @Override
                    public PlayException apply(ServoException e) throws PlayException {
                        return new PlayException.Builder(e.getCode())
                                .setExtCode(e.getExtCode())
                                .setMessage(e.getMessage())
                                .setCause(e)
                                .setErrorTrack(TRACK_TYPE)
                                .build();
                    }
                });
    }

    private long getDuration(RotationOption segmentData) {

        // A relative rotation without an explicit duration lasts angle / speed;
        // otherwise the declared duration is used, since the start angle is unknown.
        if (segmentData.getDuration() == 0 && !segmentData.isAngleAbsolute()
                && segmentData.getSpeed() != 0 && segmentData.getAngle() != 0) {
            // Example: angle 90 with speed 30 gives 3; the cast truncates, so 100 / 30 also gives
            // 3.
            return (long)(segmentData.getAngle() / segmentData.getSpeed());
        }

        return segmentData.getDuration();
    }
}
