package com.calrorex.example;

import android.app.Application;
import android.os.Looper;

import com.calrorex.app.Bootstrap;
import com.calrorex.master.Master;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import stubs.master.MasterStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: it starts the app's Bootstrap and binds the master to it, as the
 * robot does when the app starts.
 */
public final class ExampleHost {

    private ExampleHost() {
    }

    /**
     * @return the master, bound to the app
     */
    public static MasterStandIn boot() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(Bootstrap.class).create();

        MasterStandIn master = new MasterStandIn(app);
        master.bind(Master.get());
        return master;
    }

    /**
     * Has the app create its declared services and runs the main looper until each is available or
     * not.
     */
    public static Map<String, String> startServices(MasterStandIn master) {
        master.startServices();
        for (int i = 0; i < 200 && master.getServiceStates().containsValue("starting"); i++) {
            idle(10);
        }
        return master.getServiceStates();
    }

    /**
     * Runs the main looper for the given time, while the app's other threads run as long.
     */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
