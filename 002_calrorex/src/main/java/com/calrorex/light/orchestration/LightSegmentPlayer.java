/*
 * Plays light segments of an orchestration track by passing each segment to the light manager as a
 * sticky effect. Failures from the manager are rebuilt as play errors tagged with this player's
 * track type. ready returns a promise that is already resolved.
 */
package com.calrorex.light.orchestration;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.Function;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.context.RobotContext;
import com.calrorex.light.DisplayOption;
import com.calrorex.light.LightException;
import com.calrorex.light.LightManager;
import com.calrorex.orchestration.PlayException;
import com.calrorex.orchestration.Track;
import com.calrorex.orchestration.TrackPlayer;

public class LightSegmentPlayer implements TrackPlayer<DisplayOption> {

    public static final String TRACK_TYPE = "light";

    private LightManager mLightManager;

    public LightSegmentPlayer(RobotContext robotContext) {
        // The manager is looked up once from the context under the name "light" and is reused for
        // every segment.
        mLightManager = robotContext.getSystemService("light");
    }

    @Override
    public Promise<Void, PlayException> ready(Track<DisplayOption> track) {
        DeferredObject<Void, PlayException> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred;
    }

    /**
     * track and offsetTime are not read. The segment is rebuilt through its builder with sticky
     * set to true before it is displayed.
     */
    @Override
    public Promise<Void, PlayException> playSegment(
            Track<DisplayOption> track,
            long offsetTime,
            DisplayOption segment) {
        // Segments are always displayed as sticky effects
        return PromiseOperators.mapFail(
                mLightManager.displayEffect(new DisplayOption.Builder(segment).setSticky(true).build()),
                new Function<LightException, PlayException, PlayException>() {
                    @Override
                    public PlayException apply(LightException e) throws PlayException {
                        // Keeps the light error's code, external code and message, attaches it as
                        // the cause, and adds TRACK_TYPE as the error track so the failure names
                        // the light track.
                        return new PlayException.Builder(e.getCode()).
                                setExtCode(e.getExtCode()).
                                setMessage(e.getMessage()).
                                setCause(e).
                                setErrorTrack(TRACK_TYPE).
                                build();
                    }
                });
    }
}
