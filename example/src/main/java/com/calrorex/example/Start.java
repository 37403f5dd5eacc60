/*
 * Boots the app with ExampleHost, starts its services and prints each service name with its state.
 * The test fails only if a service is still "starting", so any other state passes.
 */
package com.calrorex.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.master.MasterStandIn;

import static org.junit.Assert.assertFalse;

/**
 * The app's start under Robolectric: the master binds to it and its services come up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MasterStandIn master = ExampleHost.boot();
        Map<String, String> states = ExampleHost.startServices(master);
        for (Map.Entry<String, String> entry : states.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }
        assertFalse("A service did not come up: " + states, states.containsValue("starting"));
    }

}
