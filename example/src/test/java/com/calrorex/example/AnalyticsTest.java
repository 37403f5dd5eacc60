/*
 * Checks the example app's analytics content provider end to end. setUp boots the app, starts its
 * services and takes the Analytics module from its declared creator. Each test calls the provider
 * through ContentResolver.call from a worker thread. Because the app's creator always hands out
 * one shared AnalyticsStandIn, mAnalytics is the very object the provider answers from and records
 * into.
 */
package com.calrorex.example;

import android.net.Uri;
import android.os.Bundle;

import com.calrorex.analytics.Analytics;
import com.calrorex.analytics.Event;
import com.calrorex.analytics.Strategy;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ServiceModules;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.analytics.AnalyticsStandIn;

import static org.junit.Assert.assertEquals;

/**
 * The analytics provider the example app declares, through the app's ContentResolver as another
 * app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final Uri PROVIDER = Uri.parse("content://com.calrorex.example.analytics");

    private AnalyticsStandIn mAnalytics;

    @Before
    public void setUp() throws Exception {
        ExampleHost.startServices(ExampleHost.boot());
        // The declared creator calls notifyModuleCreated directly, so mAnalytics is already set
        // when setUp returns.
        ServiceModules.getModuleCreator(Analytics.class).createModule(Analytics.class,
                new ModuleCreatedNotifier<Analytics>() {
                    @Override
                    public void notifyModuleCreated(Analytics module) {
                        mAnalytics = (AnalyticsStandIn) module;
                    }
                });
    }

    /**
     * Calls the provider from a worker thread: call() waits for the module, which is created on
     * the main looper.
     */
    private static Bundle call(final String method, final Bundle extras) throws Exception {
        return Run.offMain(new Callable<Bundle>() {
            @Override
            public Bundle call() {
                return RuntimeEnvironment.getApplication().getContentResolver()
                        .call(PROVIDER, method, null, extras);
            }
        });
    }

    @Test
    public void getStrategyAnswersTheModulesAndRecordEventReachesIt() throws Exception {
        // getStrategy takes null extras; the answer carries retCode 0 and the strategy as a
        // Parcelable under the key "strategy".
        Bundle strategy = call("getStrategy", null);
        assertEquals(0, strategy.getInt("retCode"));
        assertEquals(mAnalytics.getStrategy().getReportIntervalSeconds(),
                ((Strategy) strategy.getParcelable("strategy")).getReportIntervalSeconds());

        Bundle extras = new Bundle();
        extras.putParcelable("recordEvent", new Event.Builder("dance-started").build());
        assertEquals(0, call("recordEvent", extras).getInt("retCode"));
        // Only the last event is checked, so events recorded earlier by the app do not affect the
        // result.
        List<Event> events = mAnalytics.getEvents();
        assertEquals("dance-started", events.get(events.size() - 1).getId());
    }

    @Test
    public void missingExtrasOrAnUnknownMethodAnswerMinus11() throws Exception {
        // Both a recordEvent call without extras and a method the provider does not handle,
        // "clearEvents", answer retCode -11.
        assertEquals(-11, call("recordEvent", null).getInt("retCode"));
        assertEquals(-11, call("clearEvents", new Bundle()).getInt("retCode"));
    }

}
