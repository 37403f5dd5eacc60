/*
 * Drives the charging-station connection of the "recharging" service through a
 * ParcelableCallAdapter. Connect and disconnect are sticky calls that return progressive promises
 * reporting percentages, and the connected flag is read back with a synchronous call on a worker
 * thread. FAIL and the two static helpers are package-visible, so PowerTest puts the robot on the
 * station through the same calls. One test runs both operations to the end; the other starts a
 * disconnect while a connect is still running.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.recharging.ConnectingOption;
import com.calrorex.recharging.ConnectingProgress;
import com.calrorex.recharging.DisconnectingProgress;
import com.calrorex.recharging.RechargingException;
import com.calrorex.transport.message.CallException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The charging station connection through the "recharging" service's paths, which have no
 * manager: called as the managers call theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargingTest {

    /**
     * Maps each CallException to a RechargingException with the translated code, sub-code and
     * message, so rejected promises expose getCode values such as CODE_INTERRUPTED.
     */
    static final CallAdapter.FConverter<RechargingException> FAIL =
            new CallAdapter.FConverter<RechargingException>() {
                @Override
                public RechargingException convertFail(CallException e) {
                    return new RechargingException(CallExceptionTranslator.translate(e),
                            e.getSubCode(), e.getMessage());
                }
            };

    private ParcelableCallAdapter mRecharging;

    @Before
    public void setUp() {
        // Unlike the other services checked in these tests, recharging reports one competing item,
        // charging-station-connection.
        assertEquals("available, competing items [charging-station-connection]",
                ExampleHost.startServices(ExampleHost.boot()).get("recharging"));
        mRecharging = new ParcelableCallAdapter(Robot.globalContext(), "recharging");
    }

    /**
     * Connects with default options built by ConnectingOption.Builder; progress arrives as
     * ConnectingProgress, and failures pass through FAIL.
     */
    static ProgressivePromise<Void, RechargingException, ConnectingProgress> connect(
            ParcelableCallAdapter recharging) {
        return recharging.callStickily("/recharging/charging-station/connect",
                new ConnectingOption.Builder().build(), ConnectingProgress.class, FAIL);
    }

    static ProgressivePromise<Void, RechargingException, DisconnectingProgress> disconnect(
            ParcelableCallAdapter recharging) {
        // Disconnect sends a null parameter and reports DisconnectingProgress.
        return recharging.callStickily("/recharging/charging-station/disconnect", null,
                DisconnectingProgress.class, FAIL);
    }

    /**
     * syncCall blocks, so the read runs off the main thread, and the reply's BoolValue is
     * unwrapped to the flag.
     */
    private boolean connected() throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() throws CallException {
                return mRecharging.syncCall("/recharging/charging-station/connected",
                        BoolValue.class).get();
            }
        });
    }

    @Test
    public void theRobotConnectsToTheStationAndDisconnectsWithProgress() throws Exception {
        final List<Integer> percents = new ArrayList<>();
        ProgressivePromise<Void, RechargingException, ConnectingProgress> connecting =
                connect(mRecharging);
        // The callback is attached before settling, so every step is recorded: four steps of 25
        // percent.
        connecting.progress(new ProgressCallback<ConnectingProgress>() {
            @Override
            public void onProgress(ConnectingProgress progress) {
                percents.add(progress.getPercent());
            }
        });
        assertEquals(1, Run.settled(connecting));
        assertEquals(Arrays.asList(25, 50, 75, 100), percents);
        assertTrue(connected());

        // Cleared so the disconnect's percentages are checked on their own; they follow the same
        // four steps.
        percents.clear();
        ProgressivePromise<Void, RechargingException, DisconnectingProgress> disconnecting =
                disconnect(mRecharging);
        disconnecting.progress(new ProgressCallback<DisconnectingProgress>() {
            @Override
            public void onProgress(DisconnectingProgress progress) {
                percents.add(progress.getPercent());
            }
        });
        assertEquals(1, Run.settled(disconnecting));
        assertEquals(Arrays.asList(25, 50, 75, 100), percents);
        assertFalse(connected());
    }

    @Test
    public void aLaterOperationInterruptsTheRunningOne() throws Exception {
        // A one-slot array lets the anonymous callback store the failure for the assertion below.
        final RechargingException[] failure = new RechargingException[1];
        ProgressivePromise<Void, RechargingException, ConnectingProgress> connecting =
                connect(mRecharging);
        connecting.fail(new FailCallback<RechargingException>() {
            @Override
            public void onFail(RechargingException e) {
                failure[0] = e;
            }
        });
        // 150 ms of looper time leaves the connect still running, so the disconnect below starts
        // while it is pending.
        ExampleHost.idle(150);

        ProgressivePromise<Void, RechargingException, DisconnectingProgress> disconnecting =
                disconnect(mRecharging);
        // The earlier connect rejects (state 2) with CODE_INTERRUPTED, while the later disconnect
        // resolves and leaves the robot unconnected.
        assertEquals(2, Run.settled(connecting));
        assertEquals(RechargingException.CODE_INTERRUPTED, failure[0].getCode());
        assertEquals(1, Run.settled(disconnecting));
        assertFalse(connected());
    }

}
