/*
 * Plays the "emotion" track of an orchestration by handing each segment's option to the
 * EmotionManager taken from the robot context, and returns that manager's promise with failures
 * remapped. `ready` does no preparation and resolves at once, so `playSegment` is the only call
 * that reaches the manager.
 */
package com.calrorex.emotion.orchestration;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Function;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.context.RobotContext;
import com.calrorex.emotion.EmotionException;
import com.calrorex.emotion.EmotionManager;
import com.calrorex.emotion.ExpressingOption;
import com.calrorex.orchestration.PlayException;
import com.calrorex.orchestration.Track;
import com.calrorex.orchestration.TrackPlayer;

public class EmotionSegmentPlayer implements TrackPlayer<ExpressingOption> {

    public static final String TRACK_TYPE = "emotion";

    /**
     * Looked up once in the constructor under the service name "emotion" and used for every
     * segment afterwards.
     */
    private EmotionManager mEmotionManager;

    public EmotionSegmentPlayer(RobotContext robotContext) {
        mEmotionManager = robotContext.getSystemService("emotion");
    }

    @Override
    public Promise<Void, PlayException> ready(Track<ExpressingOption> track) {
        // The returned promise is already resolved, so nothing the caller chains onto it has to
        // wait.
        DeferredObject<Void, PlayException> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred.promise();
    }

    @Override
    public Promise<Void, PlayException> playSegment(
            Track<ExpressingOption> track, long offsetTime, ExpressingOption option) {
        // Every segment is forced sticky whatever the incoming option says, and offsetTime is
        // not used. The code, ext code and message of an EmotionException carry over to the
        // PlayException.
        return PromiseOperators.mapFail(
                mEmotionManager.express(
                        new ExpressingOption.Builder(option).setSticky(true).build()
                ), new Function<EmotionException, PlayException, PlayException>() {
                    @Override
                    public PlayException apply(EmotionException input) throws PlayException {
                        // The failure is tagged with TRACK_TYPE and keeps the EmotionException as
                        // its cause, so the PlayException records which track type failed and
                        // still carries the original error.
                        return new PlayException.Builder(input.getCode())
                                .setExtCode(input.getExtCode())
                                .setMessage(input.getMessage())
                                .setCause(input)
                                .setErrorTrack(EmotionSegmentPlayer.TRACK_TYPE)
                                .build();
                    }
                });
    }

}
