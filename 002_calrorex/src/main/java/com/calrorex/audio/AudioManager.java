/*
 * Turns a PlayOption into a sticky call on the audio service. The option's stream type picks both
 * the call path and the competition item, and a session is allocated for that item. The adapter
 * then sends the call and turns its results, progress and failures into a ProgressivePromise. Call
 * failures become a PlayException with a translated code, the call's sub code and its message.
 */
package com.calrorex.audio;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.competition.SessionAllocator;
import com.calrorex.context.RobotContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.transport.message.CallException;

import java.util.Collections;

/**
 * Client for the "audio" service. A play runs under a competition session on its stream's item,
 * e.g. "stream.music", so plays on different streams do not compete.
 */
public class AudioManager implements AudioPlayer {

    public static final String SERVICE = "audio";

    private final RobotContext mRobotContext;

    private final SessionAllocator mSessionAllocator;

    /**
     * Service name and item prefix are fixed here; one allocator serves every play of this
     * manager.
     */
    private AudioManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        mSessionAllocator = new SessionAllocator(SERVICE, "stream.");
    }

    @Override
    public ProgressivePromise<Void, PlayException, PlayProgress> play(PlayOption option) {
        // The stream names the path and, with the "stream." prefix, the competing item.
        final String stream;
        // Only the three known stream types pass. Any other value throws before a session is
        // allocated or a call is sent.
        if (PlayOption.STREAM_NOTIFICATION == option.getStreamType()) {
            stream = "notification";
        } else if (PlayOption.STREAM_SPEECH == option.getStreamType()) {
            stream = "speech";
        } else if (PlayOption.STREAM_MUSIC == option.getStreamType()) {
            stream = "music";
        } else {
            throw new IllegalArgumentException("Illegal play option. " + option);
        }

        // A new session per play, holding the stream name as its only item.
        final CompetitionSession session =
                mSessionAllocator.allocate(Collections.singletonList(stream));

        // For STREAM_MUSIC this calls "/audio/music/play" stickily, with PlayProgress named as the
        // type of each progress update.
        return new ParcelableCallAdapter(mRobotContext, SERVICE, session).
                callStickily("/audio/" + stream + "/play", option, PlayProgress.class,
                        new CallAdapter.FConverter<PlayException>() {
                            @Override
                            public PlayException convertFail(CallException e) {
                                // The main code comes from CallExceptionTranslator; the call's sub
                                // code becomes the extended code.
                                return new PlayException(CallExceptionTranslator.translate(e),
                                        e.getSubCode(), e.getMessage());
                            }
                        });
    }

}
