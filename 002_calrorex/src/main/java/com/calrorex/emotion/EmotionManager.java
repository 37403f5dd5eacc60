/*
 * Turns EmotionController calls into calls on the "emotion" service. Express and dismiss each
 * build a fresh ParcelableCallAdapter with its own competition session on "expresser", and map
 * failures through mFConverter into EmotionException. The two queries use the shared, sessionless
 * mService and block until answered. A single express is sent as a one-element series.
 */
package com.calrorex.emotion;

import android.net.Uri;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.context.RobotContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Client for the "emotion" service. Express and dismiss run under a competition session on the
 * service's one item, "expresser".
 */
public class EmotionManager implements EmotionController {

    public static final String SERVICE = "emotion";

    private static final String ITEM_EXPRESSER = "expresser";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("EmotionManager");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;

    /**
     * Maps a failed call: the translator turns transport codes into -10, -11 or -12 and passes a
     * service's negative code unchanged, and the call's sub code becomes the extended code.
     */
    private final CallAdapter.FConverter<EmotionException> mFConverter =
            new CallAdapter.FConverter<EmotionException>() {
                @Override
                public EmotionException convertFail(CallException e) {
                    return new EmotionException(CallExceptionTranslator.translate(e),
                            e.getSubCode(), e.getMessage());
                }
            };

    private EmotionManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        // The sessionless adapter, used here only by the two synchronous queries.
        mService = new ParcelableCallAdapter(mRobotContext, SERVICE);
    }

    /**
     * A fresh adapter bound to a new session on the expresser, one per call as ServoManager does.
     */
    private ParcelableCallAdapter serviceForSession() {
        return new ParcelableCallAdapter(mRobotContext, SERVICE, new CompetitionSession(
                Collections.singletonList(new CompetingItem(SERVICE, ITEM_EXPRESSER))));
    }

    @Override
    public ProgressivePromise<Void, EmotionException, ExpressingProgress> express(
            ExpressingOption option) {
        return expressSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, EmotionException, ExpressingProgress> expressSerially(
            List<ExpressingOption> optionSeries) {
        // Checked before any call is made, so a bad argument fails at once with
        // IllegalArgumentException instead of through the promise.
        if (optionSeries == null || optionSeries.isEmpty()) {
            throw new IllegalArgumentException(
                    "Illegal optionSeries argument which is null or an empty list.");
        }

        // The whole series goes as one ExpressingOptionList param, and the promise reports its
        // progress as ExpressingProgress values.
        return serviceForSession().callStickily("/emotion/express",
                new ExpressingOptionList(optionSeries), ExpressingProgress.class, mFConverter);
    }

    @Override
    public Promise<Void, EmotionException> dismiss() {
        // Uses a fresh session on the same expresser item that express competes for.
        return serviceForSession().call("/emotion/dismiss", mFConverter);
    }

    /**
     * A failed call returns false, which cannot be told apart from a face without an emotion.
     */
    @Override
    public boolean isExpressing() {
        try {
            // Blocks until the service answers, then unwraps the BoolValue reply with get().
            return mService.syncCall("/emotion/expressing", BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying the face whether expressing.");

            return false;
        }
    }

    /**
     * @return the emotion on the face, or Uri.EMPTY when there is none or the call fails
     */
    @Override
    public Uri getExpressing() {
        try {
            return mService.syncCall("/emotion/expressing/emotion", Uri.class);
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting the expressing emotion.");

            return Uri.EMPTY;
        }
    }

}
