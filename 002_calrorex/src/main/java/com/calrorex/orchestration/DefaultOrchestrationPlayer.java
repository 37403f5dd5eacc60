/*
 * Plays an orchestration of parallel tracks, optionally starting partway in. play first rewrites
 * the orchestration so that each track begins at the requested offset. It records, in a shared
 * per-track map, the leftover offset inside the segment where playback resumes. It then readies
 * one player per track and plays all tracks in parallel until the main track ends. Segments are
 * played recursively: blank segments wait, finite loops run as a series of passes, endless loops
 * re-post themselves on a main-thread handler until cancelled or timed out, and groups play their
 * children in order.
 */
package com.calrorex.orchestration;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrorex.async.AlwaysCallback;
import com.calrorex.async.AsyncTaskParallel;
import com.calrorex.async.AsyncTaskSeries;
import com.calrorex.async.CancelledCallback;
import com.calrorex.async.DeferredObject;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressiveDeferredObject;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultOrchestrationPlayer implements OrchestrationPlayer {

    private static final String TAG = "OrchestrationPlayer";

    /**
     * Creates the player for each track type during ready().
     */
    private final TrackPlayerFactory mFactory;

    public DefaultOrchestrationPlayer(TrackPlayerFactory factory) {
        mFactory = factory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ProgressivePromise<Void, PlayException, PlayProgress> play(final PlayOption playOption) {
        // Returned to the caller. It gets the "began", "playing" and "ended" progress reports and
        // settles when the series below settles.
        final ProgressiveDeferredObject<Void, PlayException, PlayProgress> promise = new ProgressiveDeferredObject<>();
        // The seek fills this with the remainder offset for each track type. playSegment drains it
        // when the first pass of each track starts. It stays empty when the offset is 0.
        final HashMap<String, Long> outOffsetTimes = new HashMap<>();
        final Orchestration seekedOrchestration;
        try {
            seekedOrchestration = seekOrchestration(playOption.getOrchestration(), playOption.getOffsetTime(), outOffsetTimes);
        } catch (PlayException e) {
            // A seek error settles the promise before any player is created.
            promise.reject(e);
            return promise;
        }

        // Shared by the two steps: ready fills it, and the play step reads the players back by
        // track type.
        final HashMap<String, TrackPlayer> playerMap = new HashMap<>();
        // Running as a series makes playing wait until every track player has finished getting
        // ready.
        final AsyncTaskSeries<PlayException> series = new AsyncTaskSeries<>();
        series.append(new PromiseAsyncTask<Void, PlayException>() {
            @Override
            protected Promise<Void, PlayException> doStart() {
                promise.report(new PlayProgress.Builder("began").build());
                return ready(seekedOrchestration, playerMap);
            }
        });
        series.append(new PromiseAsyncTask<Void, PlayException>() {
            @Override
            protected Promise<Void, PlayException> doStart() {
                promise.report(new PlayProgress.Builder("playing").build());
                // "ended" is reported when the main track finishes, before the series itself
                // resolves.
                return play(seekedOrchestration, playerMap, outOffsetTimes).done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        promise.report(new PlayProgress.Builder("ended").build());
                    }
                });
            }
        });

        series.promise().done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                promise.resolve(null);
            }
        }).fail(new FailCallback<PlayException>() {
            @Override
            public void onFail(PlayException e) {
                promise.reject(e);
            }
        });
        series.start();
        // Cancelling the returned promise forwards the cancel to the series.
        return promise.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                series.cancel();
                Log.i(TAG, "Cancel playing orchestration.");
            }
        });
    }

    private Promise<Void, PlayException> ready(Orchestration orchestration, Map<String, TrackPlayer> playerMap) {
        // All track players get ready at the same time rather than one after another.
        AsyncTaskParallel<PlayException> parallel = new AsyncTaskParallel<>(handler(), true);
        int index = 0;
        // 创建通道播放器
        for (final Track track : orchestration.getTrackList()) {
            final TrackPlayer player = mFactory.createPlayer(track.getType());
            // Throws rather than rejecting, so a null from the factory surfaces as an exception
            // out of doStart.
            if (player == null)
                throw new IllegalStateException("TrackPlayerFactory returns a null player.");
            // The map is keyed by type alone. The task key adds the index, so two tracks of the
            // same type stay separate tasks.
            playerMap.put(track.getType(), player);
            parallel.put(track.getType() + "-" + index++, new PromiseAsyncTask<Void, PlayException>() {
                @Override
                protected Promise<Void, PlayException> doStart() {
                    return player.ready(track);
                }
            });
        }
        parallel.start();
        return parallel.promise();
    }

    private Promise<Void, PlayException> play(Orchestration orchestration, final Map<String, TrackPlayer> playerMap, final HashMap<String, Long> outOffsetTimes) {
        Log.i(TAG, "Start playing orchestration.");
        // Settled by the track callbacks below, not by the parallel's own promise, so the main
        // track alone decides when playback ends.
        final DeferredObject<Void, PlayException> promise = new DeferredObject<>();

        final AsyncTaskParallel<PlayException> parallel = new AsyncTaskParallel<>();

        int index = 0;
        int mainIndex = orchestration.getMainTrackIndex();
        for (final Track track : orchestration.getTrackList()) {
            // Only the track at getMainTrackIndex ends the orchestration. Other tracks that finish
            // early simply stop on their own.
            final boolean mainTrack = index == mainIndex;
            final int finalIndex = index;
            parallel.put(track.getType() + "-" + index++, new PromiseAsyncTask<Void, PlayException>() {
                @Override
                protected Promise<Void, PlayException> doStart() {
                    Log.i(TAG, "Start playing track. trackType=" + track.getType() + ",index=" + finalIndex);
                    return playSegment(playerMap.get(track.getType()), track, track.getRootSegment(), outOffsetTimes).done(new DoneCallback<Void>() {
                        @Override
                        public void onDone(Void result) {
                            Log.i(TAG, "Complete playing" + (mainTrack ? " the main " : " ") + " trackType=" + track.getType() + ",index=" + finalIndex);
                            if (mainTrack) {
                                // Stops the tracks still playing, then resolves the orchestration.
                                parallel.cancel();
                                promise.resolve(null);
                            }
                        }
                    }).fail(new FailCallback<PlayException>() {
                        @Override
                        public void onFail(PlayException e) {
                            // A failure in any track, main or not, stops the rest and rejects.
                            parallel.cancel();
                            promise.reject(e);
                        }
                    });
                }
            });
        }
        parallel.start();

        // Cancelling from outside cancels all track tasks. The done and fail callbacks only log.
        return promise.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                parallel.cancel();
                Log.i(TAG, "Playing orchestration was cancelled.");
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                Log.i(TAG, "Complete Playing orchestration.");
            }
        }).fail(new FailCallback<PlayException>() {
            @Override
            public void onFail(PlayException e) {
                Log.e(TAG, "Playing orchestration aborted.", e);
            }
        });
    }

    private Orchestration seekOrchestration(Orchestration originOrchestration, long offsetTime, HashMap<String, Long> outOffsetTimes) throws PlayException {
        // An offset of 0 keeps the original orchestration and leaves outOffsetTimes empty, so
        // every pass starts at its beginning.
        if (offsetTime == 0L)
            return originOrchestration;

        // Builds a new orchestration with each track seeked to the same offset and the same main
        // track index.
        Orchestration.Builder orchBuilder = new Orchestration.Builder();
        for (Track track : originOrchestration.getTrackList()) {
            orchBuilder.addTrack(seekTrack(track, offsetTime, outOffsetTimes));
        }
        orchBuilder.setMainTrackIndex(originOrchestration.getMainTrackIndex());
        return orchBuilder.build();
    }

    /**
     * @param outOffsetTimes track seek后存入剩余的offsetTime值
     */
    private Track seekTrack(Track track, long offsetTime, HashMap<String, Long> outOffsetTimes) throws PlayException {
        Track.Builder trackBuilder = new Track.Builder(track);
        Segment rootSegment = track.getRootSegment();
        long playTime = rootSegment.calculateDuration();
        // A calculated duration of 0 means the track has no end, and it passes both checks.
        // Example: playTime 3000 with offset 3000 is rejected, while offset 2999 is accepted.
        if (playTime > 0 && offsetTime >= playTime)
            throw new PlayException(PlayException.CODE_SEEK_NOT_SUPPORTED,
                    "OffsetTime cannot be greater than rootSegment.calculateDuration(). trackType=" + track.getType());
        // A negative duration means it cannot be computed, so the seek point cannot be located.
        if (rootSegment.calculateDuration() < 0)
            throw new PlayException(PlayException.CODE_SEEK_NOT_SUPPORTED,
                    "RootSegment's playTime cannot be uncalculated. trackType=" + track.getType());

        // Groups and plain segments are seeked differently, and each path records the track's
        // leftover offset.
        trackBuilder.setRootSegment(rootSegment instanceof SegmentGroup
                ? seekSegmentGroup((SegmentGroup) rootSegment, offsetTime, track.getType(), outOffsetTimes)
                : seekNormalSegment(rootSegment, offsetTime, track.getType(), outOffsetTimes));
        return trackBuilder.build();
    }

    /**
     * Applies the same bound as seekTrack, rechecked at each nested level. A failure here is an
     * internal error, not a PlayException.
     */
    private void assertSegmentLegal(Segment segment, long offsetTime, String trackType) {
        long playTime = segment.calculateDuration();
        if (playTime > 0 && offsetTime >= playTime)
            throw new IllegalStateException("OffsetTime calculate error,offsetTime >= segment.calculateDuration(). trackType=" + trackType);
    }

    private Segment seekNormalSegment(Segment segment, long offsetTime, String trackType, HashMap<String, Long> outOffsetTimes) throws PlayException {
        // A single pass length of 0 gives no way to place the offset within a pass.
        if (segment.getDurationLoopOnce() == 0L)
            throw new PlayException(PlayException.CODE_SEEK_NOT_SUPPORTED,
                    "When segment durationLoopOnce not clear, the operation of setting offsetTime > 0 is not supported. trackType=" + trackType);
        assertSegmentLegal(segment, offsetTime, trackType);
        Segment.Builder segmentBuilder = new Segment.Builder(segment);
        // A fixed total duration shrinks by the time skipped.
        if (segment.getDuration() > 0)
            segmentBuilder.setDuration(segment.getDuration() - offsetTime);
        // Endless loops keep their loop count, and only the position inside the current pass is
        // stored.
        if (segment.getLoops() == 0) {
            outOffsetTimes.put(trackType, offsetTime % segment.getDurationLoopOnce());
            return segmentBuilder.build();
        }
        outOffsetTimes.put(trackType, offsetTime % segment.getDurationLoopOnce());
        // Example: durationLoopOnce 1000, loops 3 and offset 2500 store 500 and drop 2 passes,
        // leaving 1 pass that starts 500 ms in. Offset 500 also stores 500 but keeps all 3 loops.
        if (offsetTime >= segment.getDurationLoopOnce())
            segmentBuilder.setLoops(segment.getLoops() - (int) (offsetTime / segment.getDurationLoopOnce()));
        return segmentBuilder.build();
    }

    private SegmentGroup seekSegmentGroup(SegmentGroup segmentGroup, long offsetTime, String trackType, HashMap<String, Long> outOffsetTimes) throws PlayException {
        long loopOnceDuration = segmentGroup.getDurationLoopOnce();
        // A negative single pass length means the length is unset or cannot be calculated.
        if (loopOnceDuration < 0)
            throw new PlayException(PlayException.CODE_SEEK_NOT_SUPPORTED,
                    "When the durationLoopOnce of the segmentGroup is not set or cannot be calculated, the operation of setting offsetTime > 0 is not supported. trackType=" + trackType);
        assertSegmentLegal(segmentGroup, offsetTime, trackType);

        // This wrapper is played once. It holds a partial pass followed by the remaining full
        // passes, when both are needed.
        SegmentGroup.Builder sgBuilder = new SegmentGroup.Builder();
        sgBuilder.setLoops(1);

        // A copy of the original that keeps its children and becomes the remaining full passes.
        SegmentGroup.Builder cgBuilder = new SegmentGroup.Builder(segmentGroup);
        if (segmentGroup.getDuration() > 0)
            sgBuilder.setDuration(segmentGroup.getDuration() - offsetTime);
        // For an endless group, the wrapper holds a partial pass from offset modulo pass length,
        // then the untouched original looping forever. With a pass length of 0, the full offset is
        // sought inside the single pass.
        if (segmentGroup.getLoops() == 0) {
            if (loopOnceDuration > 0)
                offsetTime = offsetTime % loopOnceDuration;
            sgBuilder.addChild(seekNewSegmentGroup(segmentGroup, offsetTime, trackType, outOffsetTimes));
            sgBuilder.addChild(segmentGroup);
            return sgBuilder.build();
        }

        if (segmentGroup.getDuration() > 0)
            cgBuilder.setDuration(segmentGroup.getDuration() - offsetTime);
        // With a pass length of 0 and finite loops, a single pass is seeked using the whole
        // offset.
        if (loopOnceDuration == 0L)
            return seekNewSegmentGroup(cgBuilder.build(), offsetTime, trackType, outOffsetTimes);

        // Example: pass 1000, loops 4 and offset 2300 give loops 2. The wrapper then holds a pass
        // starting at 300, then the copy with 1 loop: 1700 ms in all, which is 4000 minus 2300.
        int loops = segmentGroup.getLoops() - (int) (offsetTime / loopOnceDuration);
        // Only the partial pass is left, so no wrapper is needed.
        if (loops == 1)
            return seekNewSegmentGroup(cgBuilder.build(), offsetTime % loopOnceDuration, trackType, outOffsetTimes);

        // The partial pass is the first of the loops left.
        cgBuilder.setLoops(loops - 1);
        sgBuilder.addChild(seekNewSegmentGroup(segmentGroup, offsetTime % loopOnceDuration, trackType, outOffsetTimes));
        sgBuilder.addChild(cgBuilder.build());
        return sgBuilder.build();
    }

    /**
     * Produces one pass of the group starting offsetTime in. Leading children that the offset
     * fully covers are dropped, and the child it lands in is replaced at the front by its seeked
     * form. Example: children of 1000, 2000 and 500 ms with offset 1500 drop the first, seek the
     * second to 500 and keep the third.
     */
    private SegmentGroup seekNewSegmentGroup(SegmentGroup segmentGroup, long offsetTime, String trackType,
                                             HashMap<String, Long> outOffsetTimes) throws PlayException {
        SegmentGroup.Builder sgBuilder = new SegmentGroup.Builder(segmentGroup);
        sgBuilder.setLoops(1);

        List<Segment> children = segmentGroup.getChildren();
        for (Segment childSegment : children) {
            long duration = childSegment.calculateDuration();
            // Each child needs a computable duration to tell how much of the offset it covers.
            if (duration < 0)
                throw new IllegalStateException(
                        "OffsetTime calculate error,offsetTime >= segment.calculateDuration(). trackType=" + trackType);
            // Every visited child is removed. Children consumed by the offset stay removed. The
            // landing child goes back at the front, which is its old place, since all earlier
            // children are gone.
            sgBuilder.removeChild(childSegment);
            if (duration > 0) {
                if (duration > offsetTime) {
                    if (childSegment instanceof SegmentGroup)
                        sgBuilder.addChildFirst(seekSegmentGroup((SegmentGroup) childSegment, offsetTime, trackType, outOffsetTimes));
                    else
                        sgBuilder.addChildFirst(seekNormalSegment(childSegment, offsetTime, trackType, outOffsetTimes));
                    break;
                }
                offsetTime -= duration;
                // The offset ends exactly on a child boundary, so the next child plays from its
                // start and an offset of 0 is stored.
                if (offsetTime == 0L) {
                    outOffsetTimes.put(trackType, offsetTime);
                    break;
                }
            } else {
                // A child with duration 0 has no end, so the offset must fall inside it. An
                // endless group is seeked by the remainder within one of its passes.
                if (childSegment instanceof SegmentGroup) {
                    SegmentGroup cSegmentGroup = (SegmentGroup) childSegment;
                    long cLoopOnceDuration = cSegmentGroup.getDurationLoopOnce();
                    if (cLoopOnceDuration > 0L) {
                        sgBuilder.addChildFirst(seekSegmentGroup(cSegmentGroup, offsetTime % cLoopOnceDuration, trackType, outOffsetTimes));
                    } else if (cLoopOnceDuration == 0L) {
                        sgBuilder.addChildFirst(seekSegmentGroup(cSegmentGroup, offsetTime, trackType, outOffsetTimes));
                    }
                    break;
                } else if (childSegment.getDurationLoopOnce() > 0L) {
                    sgBuilder.addChildFirst(seekNormalSegment(childSegment, offsetTime % childSegment.getDurationLoopOnce(), trackType, outOffsetTimes));
                    break;
                }
            }
        }
        return sgBuilder.build();
    }

    /**
     * @param segment 播放的segment
     * @return 播放结果 用于嵌套循环中等待最内层循环次数播放完毕触发
     */
    private Promise<Void, PlayException> playSegment(TrackPlayer player, final Track track, final Segment segment, final HashMap<String, Long> outOffsetTimes) {
        // A blank segment ignores offsets, so any leftover seek offset is discarded rather than
        // applied to the next segment that plays.
        if (segment.isBlank()) {
            outOffsetTimes.remove(track.getType());
            return playBlank(track, segment.getDuration());
        }

        Log.i(TAG, "segment.getLoops()=" + segment.getLoops());

        // Loops 0 means repeat without end. A timer cuts the repetition off when a length is
        // known.
        if (segment.getLoops() == 0) {
            final Promise<Void, PlayException> promise = playInfiniteLoops(player, track, segment, outOffsetTimes);

            long duration = segment.calculateDuration();
            // Duration 0 means no limit, so the loop runs until it is cancelled from outside or a
            // pass fails.
            if (duration == 0L)
                return promise;
            // If the total cannot be computed, the segment's own duration is used as the limit
            // when it is positive.
            if (duration < 0L) {
                if (segment.getDuration() <= 0L)
                    return promise;
                duration = segment.getDuration();
            }

            final Handler handler = handler();
            final Runnable stopAfterDuration = new Runnable() {
                @Override
                public void run() {
                    promise.cancel();
                }
            };

            // Example: a duration of 5000 cancels the endless loop 5 s after it starts.
            handler.postDelayed(stopAfterDuration, duration);

            return promise.always(new AlwaysCallback<Void, PlayException>() {
                @Override
                public void onAlways(int state, Void resolved, PlayException rejected) {
                    // Removing the timer on every outcome stops a late cancel after the loop has
                    // ended some other way.
                    handler.removeCallbacks(stopAfterDuration);
                }
            });
        }

        // A finite loop count plays as a fixed series of passes.
        return playFiniteLoops(player, track, segment, outOffsetTimes);
    }

    private Handler handler() {
        // Creates a fresh handler on the main looper on each call, so loop steps and timers run on
        // the main thread.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * 休眠等待的Promise
     */
    private Promise<Void, PlayException> playBlank(final Track track, final long duration) {
        Log.i(TAG, "Start waiting " + duration + " millis in the " + track.getType() + " track.");
        final DeferredObject<Void, PlayException> promise = new DeferredObject<>();
        final Runnable blankRunnable = new Runnable() {
            @Override
            public void run() {
                promise.resolve(null);
            }
        };
        // Unlike handler(), this handler uses the looper of the calling thread.
        final Handler handler = new Handler();
        handler.postDelayed(blankRunnable, duration);
        return promise.done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                Log.i(TAG, "Complete waiting " + duration + " millis in the " + track.getType() + " track.");
            }
        }).fail(new FailCallback<PlayException>() {
            @Override
            public void onFail(PlayException e) {
                Log.i(TAG, "Waiting onFail " + duration + " millis in the " + track.getType() + " track.");
            }
        }).cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                Log.i(TAG, "Waiting onCancelled " + duration + " millis in the " + track.getType() + " track.");
            }
        }).always(new AlwaysCallback<Void, PlayException>() {
            @Override
            public void onAlways(int state, Void resolved, PlayException rejected) {
                Log.i(TAG, "Waiting i=" + state + " " + duration + " millis in the " + track.getType() + " track.");
                // Removing the runnable keeps a cancelled wait from resolving later.
                handler.removeCallbacks(blankRunnable);
            }
        });
    }

    /**
     * 无限次执行segment
     */
    private Promise<Void, PlayException> playInfiniteLoops(final TrackPlayer player, final Track track, final Segment segment,
                                                           final HashMap<String, Long> outOffsetTimes) {
        // Never resolved here. It ends only when cancelled or when a pass fails.
        final DeferredObject<Void, PlayException> promise = new DeferredObject<>();

        final boolean isSegmentGroup = segment instanceof SegmentGroup;

        // Holds the pass now playing, so that cancel can stop it.
        final Promise[] promiseContainer = new Promise[1];

        final Handler handler = handler();
        final Runnable loopOnce = new Runnable() {

            private int i;

            @Override
            public void run() {
                // 0 为未决状态，已结束则不再继续循环
                if (0 != promise.state())
                    return;

                Promise<Void, PlayException> playOncePromise;
                if (isSegmentGroup)
                    playOncePromise = playChildrenSegment(player, track, ((SegmentGroup) segment).getChildren(), outOffsetTimes);
                else {
                    // Only the first plain pass of the track finds an entry. The remove makes
                    // later passes start at 0.
                    long offsetTime = 0;
                    if (outOffsetTimes.get(track.getType()) != null)
                        offsetTime = outOffsetTimes.remove(track.getType());
                    playOncePromise = player.playSegment(track, offsetTime, segment.getOption());
                }

                promiseContainer[0] = playOncePromise;
                i++;
                final Runnable self = this;
                playOncePromise.done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        // The next pass is posted rather than run at once, so it starts on a fresh
                        // handler turn and rechecks the state first.
                        handler.post(self);
                    }
                }).fail(new FailCallback<PlayException>() {
                    @Override
                    public void onFail(PlayException e) {
                        promise.reject(e);
                    }
                });
            }
        };
        handler.post(loopOnce);

        return promise.cancelled(new CancelledCallback() {
            @Override
            public void onCancelled() {
                // Removes a pass that was posted but has not started, then cancels the one in
                // flight.
                handler.removeCallbacks(loopOnce);
                if (promiseContainer[0] != null)
                    promiseContainer[0].cancel();
            }
        });
    }

    /**
     * 有限次执行segment
     */
    private Promise<Void, PlayException> playFiniteLoops(final TrackPlayer player, final Track track, final Segment segment, final HashMap<String, Long> outOffsetTimes) {
        Log.i(TAG, "Start playing segment " + segment.getLoops() + " times in " + track.getType() + " trackType.");

        // One task per loop, run in order. Example: loops 3 plays three passes back to back.
        AsyncTaskSeries<PlayException> series = new AsyncTaskSeries<>();
        final boolean isSegmentGroup = segment instanceof SegmentGroup;
        for (int i = 0; i < segment.getLoops(); i++) {
            final int finalI = i;
            series.append(new PromiseAsyncTask<Void, PlayException>() {
                @Override
                protected Promise<Void, PlayException> doStart() {
                    Log.i(TAG, "Time " + finalI + ". trackType=" + track.getType());
                    if (isSegmentGroup)
                        return playChildrenSegment(player, track, ((SegmentGroup) segment).getChildren(), outOffsetTimes);
                    else {
                        // As in the endless case, the seek offset goes to the first pass only.
                        long offsetTime = 0;
                        if (outOffsetTimes.get(track.getType()) != null)
                            offsetTime = outOffsetTimes.remove(track.getType());
                        return player.playSegment(track, offsetTime, segment.getOption());
                    }
                }
            });
        }
        series.start();
        return series.promise().done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                Log.i(TAG, "Complete playing segment " + segment.getLoops() + " times in " + track.getType() + " trackType.");
            }
        });
    }

    /**
     * 顺序播放孩子Segment
     */
    private Promise<Void, PlayException> playChildrenSegment(final TrackPlayer player, final Track track, final List<Segment> children, final HashMap<String, Long> outOffsetTimes) {
        Log.i(TAG, "Start play children segments. trackType=" + track.getType() + ", childrenSize=" + children.size());

        // An empty child list resolves at once.
        if (children.isEmpty()) {
            DeferredObject<Void, PlayException> deferred = new DeferredObject<>();
            deferred.resolve(null);
            Log.w(TAG, "Has no children segments. trackType=" + track.getType());
            return deferred.promise();
        }

        // Children play one after another through playSegment, so nested groups and loops recurse.
        // The first leaf to play takes the track's seek offset.
        AsyncTaskSeries<PlayException> series = new AsyncTaskSeries<>();
        for (final Segment child : children) {
            series.append(new PromiseAsyncTask<Void, PlayException>() {
                @Override
                protected Promise<Void, PlayException> doStart() {
                    return playSegment(player, track, child, outOffsetTimes);
                }
            });
        }
        series.start();
        return series.promise();
    }
}
