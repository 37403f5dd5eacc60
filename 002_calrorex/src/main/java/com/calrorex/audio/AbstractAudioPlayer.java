/*
 * Routes each play request to one of three audio streams and runs it as an interruptible task
 * managed by a single InterruptibleTaskHelper. play picks the stream's receiver key and builds a
 * task whose onStart, onInterrupt and onCancel call the subclass's start and stop hooks for that
 * stream. It then gives the helper that key, the shared task name "play" and a factory for the
 * interruption failure. Subclasses drive the outcome through the report, resolve and reject
 * methods of the same stream, which pass the helper that same key and task name.
 */
package com.calrorex.audio;

import com.calrorex.async.InterruptibleProgressiveAsyncTask;
import com.calrorex.async.InterruptibleTaskHelper;
import com.calrorex.async.ProgressivePromise;

import java.util.Set;

public abstract class AbstractAudioPlayer implements AudioPlayer {

    /**
     * One receiver key per stream; play and that stream's report, resolve and reject methods all
     * pass this key together with TASK_NAME_PLAY.
     */
    private static final String TASK_RECEIVER_NOTIFICATION_PLAYER = "stream.notification";
    private static final String TASK_RECEIVER_SPEECH_PLAYER = "stream.speech";
    private static final String TASK_RECEIVER_MUSIC_PLAYER = "stream.music";
    private static final String TASK_NAME_PLAY = "play";

    /**
     * Shared by all three streams: every task this player starts is handed to this one instance.
     */
    private final InterruptibleTaskHelper mInterruptibleTaskHelper =
            new InterruptibleTaskHelper();

    @Override
    public ProgressivePromise<Void, PlayException, PlayProgress> play(PlayOption playOption) {
        final String taskReceiver;
        final InterruptibleProgressiveAsyncTask<Void, PlayException, PlayProgress> asyncTask;
        // A stream type outside the three constants reaches the else branch and throws;
        // PlayOption.Builder rejects such values, but an option read from a Parcel is not checked.
        if (PlayOption.STREAM_NOTIFICATION == playOption.getStreamType()) {
            taskReceiver = TASK_RECEIVER_NOTIFICATION_PLAYER;
            asyncTask = createNotificationTask(playOption);
        } else if (PlayOption.STREAM_SPEECH == playOption.getStreamType()) {
            taskReceiver = TASK_RECEIVER_SPEECH_PLAYER;
            asyncTask = createSpeechTask(playOption);
        } else if (PlayOption.STREAM_MUSIC == playOption.getStreamType()) {
            taskReceiver = TASK_RECEIVER_MUSIC_PLAYER;
            asyncTask = createMusicTask(playOption);
        } else {
            throw new IllegalStateException("Illegal play option.");
        }

        return mInterruptibleTaskHelper.start(
                taskReceiver,
                TASK_NAME_PLAY,
                asyncTask,
                new InterruptibleTaskHelper.InterruptedExceptionCreator<PlayException>() {

                    // Builds the failure for an interrupted play. For operation "play" and a
                    // subject set that prints as [stream.music], the message is "Interrupted by
                    // the later play([stream.music])" with code CODE_INTERRUPTED.
                    @Override
                    public PlayException createInterruptedException(
                            String interruptionOperation,
                            Set<String> interruptionOperationSubjects
                    ) {
                        return new PlayException(
                                PlayException.CODE_INTERRUPTED,
                                "Interrupted" +
                                        " by the later " +
                                        interruptionOperation +
                                        "(" + interruptionOperationSubjects + ")"
                        );
                    }

                }
        );
    }

    /**
     * Interruption and cancellation both call the same stop hook, so notification playback is
     * stopped whichever way the task ends early.
     */
    private InterruptibleProgressiveAsyncTask<Void, PlayException, PlayProgress>
    createNotificationTask(final PlayOption option) {
        return new InterruptibleProgressiveAsyncTask<Void, PlayException, PlayProgress>() {

            @Override
            protected void onStart() {
                startPlayingNotification(option);
            }

            @Override
            protected void onInterrupt() {
                stopPlayingNotification();
            }

            @Override
            protected void onCancel() {
                stopPlayingNotification();
            }

        };
    }

    /**
     * Implementations start playback here and later end the task through the matching report,
     * resolve or reject method; stopPlayingNotification undoes it on interrupt and cancel.
     */
    protected abstract void startPlayingNotification(PlayOption option);

    protected abstract void stopPlayingNotification();

    /**
     * The progress is passed to the helper under the notification key and TASK_NAME_PLAY, the same
     * pair given to start for notification tasks.
     */
    protected void reportPlayingNotificationProgress(PlayProgress progress) {
        mInterruptibleTaskHelper.report(
                TASK_RECEIVER_NOTIFICATION_PLAYER,
                TASK_NAME_PLAY,
                progress
        );
    }

    /**
     * Resolves with null because the result type is Void; it marks notification playback as
     * finished.
     */
    protected void resolvePlayingNotification() {
        mInterruptibleTaskHelper.resolve(
                TASK_RECEIVER_NOTIFICATION_PLAYER,
                TASK_NAME_PLAY,
                null
        );
    }

    protected void rejectPlayingNotification(PlayException exception) {
        mInterruptibleTaskHelper.reject(
                TASK_RECEIVER_NOTIFICATION_PLAYER,
                TASK_NAME_PLAY,
                exception
        );
    }

    /**
     * Same shape as the notification task, wired to the speech start and stop hooks.
     */
    private InterruptibleProgressiveAsyncTask<Void, PlayException, PlayProgress> createSpeechTask(
            final PlayOption option
    ) {
        return new InterruptibleProgressiveAsyncTask<Void, PlayException, PlayProgress>() {

            @Override
            protected void onStart() {
                startPlayingSpeech(option);
            }

            @Override
            protected void onInterrupt() {
                stopPlayingSpeech();
            }

            @Override
            protected void onCancel() {
                stopPlayingSpeech();
            }

        };
    }

    protected abstract void startPlayingSpeech(PlayOption option);

    protected abstract void stopPlayingSpeech();

    /**
     * Speech counterparts of the notification report, resolve and reject methods, keyed by
     * TASK_RECEIVER_SPEECH_PLAYER.
     */
    protected void reportPlayingSpeechProgress(PlayProgress progress) {
        mInterruptibleTaskHelper.report(
                TASK_RECEIVER_SPEECH_PLAYER,
                TASK_NAME_PLAY,
                progress
        );
    }

    protected void resolvePlayingSpeech() {
        mInterruptibleTaskHelper.resolve(
                TASK_RECEIVER_SPEECH_PLAYER,
                TASK_NAME_PLAY,
                null
        );
    }

    protected void rejectPlayingSpeech(PlayException exception) {
        mInterruptibleTaskHelper.reject(
                TASK_RECEIVER_SPEECH_PLAYER,
                TASK_NAME_PLAY,
                exception
        );
    }

    /**
     * Same shape as the notification task, wired to the music start and stop hooks.
     */
    private InterruptibleProgressiveAsyncTask<Void, PlayException, PlayProgress> createMusicTask(
            final PlayOption option
    ) {
        return new InterruptibleProgressiveAsyncTask<Void, PlayException, PlayProgress>() {

            @Override
            protected void onStart() {
                startPlayingMusic(option);
            }

            @Override
            protected void onInterrupt() {
                stopPlayingMusic();
            }

            @Override
            protected void onCancel() {
                stopPlayingMusic();
            }

        };
    }

    protected abstract void startPlayingMusic(PlayOption option);

    protected abstract void stopPlayingMusic();

    /**
     * Music counterparts of the notification report, resolve and reject methods, keyed by
     * TASK_RECEIVER_MUSIC_PLAYER.
     */
    protected void reportPlayingMusicProgress(PlayProgress progress) {
        mInterruptibleTaskHelper.report(
                TASK_RECEIVER_MUSIC_PLAYER,
                TASK_NAME_PLAY,
                progress
        );
    }

    protected void resolvePlayingMusic() {
        mInterruptibleTaskHelper.resolve(
                TASK_RECEIVER_MUSIC_PLAYER,
                TASK_NAME_PLAY,
                null
        );
    }

    protected void rejectPlayingMusic(PlayException exception) {
        mInterruptibleTaskHelper.reject(
                TASK_RECEIVER_MUSIC_PLAYER,
                TASK_NAME_PLAY,
                exception
        );
    }

}
