/*
 * Plays the motion track of an orchestration by sending each segment's performing option to the
 * robot's motion service. ready runs a reset action before playback, and playSegment performs one
 * option. Both convert the service's PerformingException failures into PlayException, so the
 * orchestration sees one error type.
 */
package com.calrorex.motion.orchestration;

import android.net.Uri;

import com.calrorex.async.Function;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.context.RobotContext;
import com.calrorex.motion.MotionManager;
import com.calrorex.motion.PerformingException;
import com.calrorex.motion.PerformingOption;
import com.calrorex.orchestration.PlayException;
import com.calrorex.orchestration.Track;
import com.calrorex.orchestration.TrackPlayer;

public class MotionSegmentPlayer implements TrackPlayer<PerformingOption> {

    public static final String TRACK_TYPE = "motion";

    private MotionManager mMotionManager;

    public MotionSegmentPlayer(RobotContext robotContext) {
        // Looked up once by the service name "motion"; every later call goes through this manager.
        mMotionManager = robotContext.getSystemService("motion");
    }

    @Override
    public Promise<Void, PlayException> ready(Track<PerformingOption> track) {
        // The track is unused, and readiness means the reset action has finished; on failure only
        // the code and message carry over.
        return PromiseOperators.mapFail(
                mMotionManager.performAction(Uri.parse("action://calrorex/reset")),
                new Function<PerformingException, PlayException, PlayException>() {
                    @Override
                    public PlayException apply(PerformingException e) throws PlayException {
                        return new PlayException(e.getCode(), e.getMessage());
                    }
                });
    }

    @Override
    public Promise<Void, PlayException> playSegment(Track<PerformingOption> track,
                                                    long offsetTime, PerformingOption option) {
        // Only a positive offset replaces the option's own offset; with 0, the option goes through
        // unchanged. Example: offset 1500 rebuilds a copy with offsetTime 1500.
        if (offsetTime > 0) {
            option = new PerformingOption.Builder(option)
                    .setOffsetTime(offsetTime).build();
        }

        return PromiseOperators.mapFail(mMotionManager.performAction(option),
                new Function<PerformingException, PlayException, PlayException>() {
                    @Override
                    public PlayException apply(PerformingException e) throws PlayException {
                        // Unlike ready, this keeps the extended code and the cause, and tags the
                        // error with the motion track type.
                        return new PlayException.Builder(e.getCode())
                                .setExtCode(e.getExtCode()).setMessage(e.getMessage())
                                .setCause(e).setErrorTrack(TRACK_TYPE).build();
                    }
                });
    }
}
