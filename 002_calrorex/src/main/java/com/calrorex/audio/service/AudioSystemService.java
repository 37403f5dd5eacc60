/*
 * Exposes audio playback as a robot system service. On creation it asks the module creator for an
 * AudioPlayer. It reports the service available once the creation callback delivers a player, or
 * unavailable if no such module is declared. Three call paths, one per stream kind and each listed
 * as a competing item, all route to the same play step. That step parses the request's PlayOption,
 * runs the player's progressive promise through the call adapter and maps play failures to call
 * exceptions.
 */
package com.calrorex.audio.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.audio.AudioPlayer;
import com.calrorex.audio.PlayException;
import com.calrorex.audio.PlayOption;
import com.calrorex.audio.PlayProgress;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.LinkedList;
import java.util.List;

public class AudioSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("AudioSystemService");

    /**
     * Set only by the module-creation callback; volatile so calls handled on other threads see the
     * player once it is stored.
     */
    private volatile AudioPlayer mAudioPlayer;

    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            // Creation is reported through the notifier rather than a return value, so
            // availability is announced from the callback after the player is stored.
            ServiceModules.getModuleCreator(AudioPlayer.class).createModule(
                    AudioPlayer.class,
                    new ModuleCreatedNotifier<AudioPlayer>() {
                        @Override
                        public void notifyModuleCreated(AudioPlayer audioPlayer) {
                            LOGGER.i("Service module AudioPlayer created.");

                            mAudioPlayer = audioPlayer;
                            notifyServiceAvailable();
                        }
                    }
            );
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module AudioPlayer NOT found.");
            notifyServiceUnavailable(
                    "Unavailable service. Module(AudioPlayer) of the service is NOT declared."
            );
        }
    }

    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // Declares one competing item per stream, each bound to a single call path; for example
        // "stream.music" is tied to "/audio/music/play".
        LinkedList<CompetingItemDetail> competingItemDetails = new LinkedList<>();

        competingItemDetails.add(
                new CompetingItemDetail.Builder(getName(), "stream.notification")
                        .addCallPath("/audio/notification/play")
                        .build()
        );

        competingItemDetails.add(
                new CompetingItemDetail.Builder(getName(), "stream.speech")
                        .addCallPath("/audio/speech/play")
                        .build()
        );

        competingItemDetails.add(
                new CompetingItemDetail.Builder(getName(), "stream.music")
                        .addCallPath("/audio/music/play")
                        .build()
        );

        return competingItemDetails;
    }

    @OnCall(path = "/audio/notification/play")
    public void playNotification(Request request, Responder responder) {
        play(request, responder);
    }

    /**
     * Shared by all three play paths, so playback here does not depend on which path was called.
     */
    private void play(Request request, Responder responder) {
        final PlayOption option = ParcelableParamParser.parseParam(
                request,
                PlayOption.class,
                responder
        );
        // A null option means the param could not be read. parseParam was handed the responder,
        // and the method stops without touching the player.
        if (option == null) {
            return;
        }

        // The adapter answers the caller with no return value. Progress and failure travel through
        // the player's promise, and failures are rebuilt as call exceptions that keep the code,
        // message and extended code.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.ProgressiveCallable<Void, PlayException, PlayProgress>() {
                    @Override
                    public ProgressivePromise<Void, PlayException, PlayProgress> call() throws CallException {
                        return mAudioPlayer.play(option);
                    }
                },
                new CallProcessAdapter.FConverter<PlayException>() {
                    @Override
                    public CallException convertFail(PlayException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    @OnCall(path = "/audio/speech/play")
    public void playSpeech(Request request, Responder responder) {
        play(request, responder);
    }

    @OnCall(path = "/audio/music/play")
    public void playMusic(Request request, Responder responder) {
        play(request, responder);
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so nothing is destroyed if the player was never created,
        // and a player without teardown support is left alone.
        if (mAudioPlayer instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mAudioPlayer).destroyModule();
            LOGGER.i("Service module AudioPlayer destroyed.");
        }
    }
}
