/*
 * Maps a track type string to a new segment player for that type. The locomotion and servo players
 * are built from controllers fetched by name from the robot context and cast. The other players
 * take the context itself.
 */
package com.calrorex.orchestration;

import com.calrorex.audio.orchestration.AudioSegmentPlayer;
import com.calrorex.context.RobotContext;
import com.calrorex.emotion.orchestration.EmotionSegmentPlayer;
import com.calrorex.light.orchestration.LightSegmentPlayer;
import com.calrorex.locomotion.LocomotionController;
import com.calrorex.locomotion.orchestration.LocomotionSegmentPlayer;
import com.calrorex.motion.orchestration.MotionSegmentPlayer;
import com.calrorex.servo.ServoController;
import com.calrorex.servo.orchestration.ServoSegmentPlayer;

public class DefaultTrackPlayerFactory implements TrackPlayerFactory {

    private final RobotContext mRobotContext;

    public DefaultTrackPlayerFactory(RobotContext robotContext) {
        mRobotContext = robotContext;
    }

    @Override
    public TrackPlayer createPlayer(String type) {
        if ("motion".equals(type))
            return new MotionSegmentPlayer(mRobotContext);
        if ("emotion".equals(type))
            return new EmotionSegmentPlayer(mRobotContext);
        if ("locomotion".equals(type))
            return new LocomotionSegmentPlayer((LocomotionController) mRobotContext.getSystemService("locomotion"));
        if ("audio".equals(type))
            return new AudioSegmentPlayer(mRobotContext);
        if ("servo".equals(type))
            return new ServoSegmentPlayer((ServoController) mRobotContext.getSystemService("servo"));
        if ("light".equals(type))
            return new LightSegmentPlayer(mRobotContext);
        // Any other type, null included, is rejected with an exception rather than a null return.
        throw new IllegalArgumentException("Unsupported segment player type.");
    }
}
