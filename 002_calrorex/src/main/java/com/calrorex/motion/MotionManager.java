/*
 * Implements MotionController by forwarding each call to the "motion" service through two
 * ParcelableCallAdapters built at construction. Performing goes through the session adapter as a
 * sticky call, so progress arrives on the returned promise and service failures become
 * PerformingException. Single actions and Uri actions are first wrapped into a one-element series.
 * The two queries are synchronous calls on the plain adapter that log and fall back to a default
 * when the call throws.
 */
package com.calrorex.motion;

import android.net.Uri;

import com.calrorex.async.ProgressivePromise;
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
 * Client for the "motion" service. Actions are performed under a competition session for the
 * service's "performer" item, while queries use the plain adapter.
 */
public class MotionManager implements MotionController {

    public static final String SERVICE = "motion";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("MotionManager");

    private final ParcelableCallAdapter mService;
    /**
     * Its competition session names the single item ("motion", "performer"), so every action call
     * competes for that item.
     */
    private final ParcelableCallAdapter mServiceForSession;

    private MotionManager(RobotContext robotContext) {
        mService = new ParcelableCallAdapter(robotContext, SERVICE);
        mServiceForSession = new ParcelableCallAdapter(robotContext, SERVICE,
                new CompetitionSession(Collections.singletonList(
                        new CompetingItem(SERVICE, "performer"))));
    }

    public ProgressivePromise<Void, PerformingException, PerformingProgress> performAction(
            Uri actionUri) {
        // A builder given only the Uri leaves every other setting at the option's defaults.
        return performAction(new PerformingOption.Builder(actionUri).build());
    }

    @Override
    public ProgressivePromise<Void, PerformingException, PerformingProgress> performAction(
            PerformingOption option) {
        return performActionSerially(Collections.singletonList(option));
    }

    @Override
    public ProgressivePromise<Void, PerformingException, PerformingProgress> performActionSerially(
            List<PerformingOption> optionSeries) {
        // Checked before any call is made, so a bad series throws here instead of failing the
        // promise.
        if (optionSeries == null || optionSeries.isEmpty()) {
            throw new IllegalArgumentException(
                    "Illegal optionSeries argument which is null or an empty list.");
        }

        // Sticky, so the promise reports progress values decoded as PerformingProgress before it
        // settles.
        return mServiceForSession.callStickily("/motion/action/perform",
                new PerformingOptionList(optionSeries), PerformingProgress.class,
                new CallAdapter.FConverter<PerformingException>() {
                    @Override
                    public PerformingException convertFail(CallException e) {
                        // The translated code becomes the exception's code, and the
                        // CallException's sub code becomes its ext code; the message is kept.
                        return new PerformingException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    /**
     * A failed call returns false, which cannot be told apart from no action being performed.
     */
    @Override
    public boolean isPerformingAction() {
        try {
            // BoolValue is unwrapped with get, so the caller sees a plain boolean.
            return mService.syncCall("/motion/action/performing", BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying whether performing an action.");

            return false;
        }
    }

    /**
     * @return the posture, or null when the call fails
     */
    @Override
    public Posture getPosture() {
        try {
            return mService.syncCall("/motion/posture", Posture.class);
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting the posture.");

            return null;
        }
    }
}
