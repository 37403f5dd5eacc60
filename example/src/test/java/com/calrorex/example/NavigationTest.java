/*
 * Tests the navigator proxy from the global context. First the robot locates itself, then it
 * navigates, and a LocationListener records each location along the way. Locating resolves with a
 * Location and reports percent progress. Navigation reports remaining distance and toggles
 * isNavigating. Queries for the current location and the navigating state go through Run.offMain
 * helpers. A second test starts a navigation during a locating and expects the locating to fail as
 * interrupted.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.navigation.LocatingException;
import com.calrorex.navigation.LocatingOption;
import com.calrorex.navigation.LocatingProgress;
import com.calrorex.navigation.Location;
import com.calrorex.navigation.LocationException;
import com.calrorex.navigation.LocationListener;
import com.calrorex.navigation.NavigationException;
import com.calrorex.navigation.NavigationOption;
import com.calrorex.navigation.NavigationProgress;
import com.calrorex.navigation.NavigatorProxy;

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
 * The navigator through the global context, as an app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private NavigatorProxy mNavigator;

    @Before
    public void setUp() {
        assertEquals("available, competing items [navigator]",
                ExampleHost.startServices(ExampleHost.boot()).get("navigation"));
        mNavigator = Robot.globalContext().getSystemService("navigation");
    }

    private Location here() throws Exception {
        return Run.offMain(new Callable<Location>() {
            @Override
            public Location call() throws LocationException {
                return mNavigator.getCurrentLocation();
            }
        });
    }

    private boolean navigating() throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mNavigator.isNavigating();
            }
        });
    }

    @Test
    public void locateSelfThenNavigateWhileAListenerHearsTheWay() throws Exception {
        final List<Location> heard = new ArrayList<>();
        // The listener is registered before locating so that it also hears the located point,
        // which must be its first entry.
        mNavigator.registerListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                heard.add(location);
            }
        });

        final List<Integer> percents = new ArrayList<>();
        // Given an initial location of (1, 1, 0), locating resolves with y 1 and reports 25, 50,
        // 75 and 100 percent in that order. isSelfLocated is true afterwards.
        ProgressivePromise<Location, LocatingException, LocatingProgress> locating =
                mNavigator.locateSelf(new LocatingOption.Builder()
                        .setInitialLocation(new Location.Builder(1f, 1f, 0f).build()).build());
        locating.progress(new ProgressCallback<LocatingProgress>() {
            @Override
            public void onProgress(LocatingProgress progress) {
                percents.add(progress.getPercent());
            }
        });
        assertEquals(1, Run.settled(locating));
        assertEquals(1f, locating.get().getY(), 0f);
        assertEquals(Arrays.asList(25, 50, 75, 100), percents);
        assertTrue(Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mNavigator.isSelfLocated();
            }
        }));

        final List<NavigationProgress> progress = new ArrayList<>();
        ProgressivePromise<Void, NavigationException, NavigationProgress> navigation =
                mNavigator.navigate(new NavigationOption.Builder(
                        new Location.Builder(1f, 2f, 0f).build()).build());
        navigation.progress(new ProgressCallback<NavigationProgress>() {
            @Override
            public void onProgress(NavigationProgress p) {
                progress.add(p);
            }
        });
        // This polls in 10 ms steps, at most 100 times, until the first progress report arrives.
        // That way isNavigating is read while the robot is moving.
        for (int i = 0; i < 100 && progress.isEmpty(); i++) {
            ExampleHost.idle(10);
        }
        assertTrue(navigating());
        assertEquals(1, Run.settled(navigation));
        assertFalse(navigating());
        // The last progress report must show exactly zero remaining distance, and the current
        // location must sit at the target's y of 2.
        assertEquals(0f, progress.get(progress.size() - 1).getRemainingDistance(), 0f);
        assertEquals(2f, here().getY(), 0f);

        // The listener's first entry is the located y of 1 and its last is the reached y of 2.
        assertEquals(1f, heard.get(0).getY(), 0f);
        assertEquals(2f, heard.get(heard.size() - 1).getY(), 0f);
    }

    @Test
    public void aNavigationInterruptsTheRunningLocating() {
        final LocatingException[] failure = new LocatingException[1];
        ProgressivePromise<Location, LocatingException, LocatingProgress> locating =
                mNavigator.locateSelf(new LocatingOption.Builder().build());
        locating.fail(new FailCallback<LocatingException>() {
            @Override
            public void onFail(LocatingException e) {
                failure[0] = e;
            }
        });
        // Six 10 ms idles leave the locating running without an initial location, so the
        // navigation below starts while it is in progress.
        for (int i = 0; i < 6; i++) {
            ExampleHost.idle(10);
        }
        ProgressivePromise<Void, NavigationException, NavigationProgress> navigation =
                mNavigator.navigate(new NavigationOption.Builder(
                        new Location.Builder(0.1f, 0f, 0f).build()).build());
        Run.settle(locating);
        // The locating fails with CODE_INTERRUPTED, while the navigation to (0.1, 0, 0) resolves
        // normally.
        assertEquals(LocatingException.CODE_INTERRUPTED, failure[0].getCode());
        assertEquals(1, Run.settled(navigation));
    }

}
