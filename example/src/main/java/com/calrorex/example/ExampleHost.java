/*
 * Runs the example app under Robolectric as the robot would. boot grants the manifest's
 * permissions, creates the Bootstrap service and binds a MasterStandIn to the app's master. It
 * also sets the answers to the app's later bindService calls for three other programs.
 * startServices asks that master to start the app's services and idles until none is "starting" or
 * the wait runs out. idle is how time passes: it sleeps the real thread, then advances the main
 * looper by the same amount. boot must run first, since startServices takes the master it returns.
 */
package com.calrorex.example;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.calrorex.app.Bootstrap;
import com.calrorex.master.Master;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Map;

import stubs.cloud.CloudStandIn;
import stubs.leisure.LeisureStandIn;
import stubs.master.MasterStandIn;
import stubs.visual.VisualStandIn;
import xiaofei.library.hermes.Hermes;
import xiaofei.library.hermes.HermesService;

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
        // The robot's user grants the app the permissions its manifest asks for.
        shadowOf(app).grantPermissions(shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions);
        // create() constructs Bootstrap and calls its onCreate on this thread, so that has run
        // before Master.get() is read below.
        Robolectric.buildService(Bootstrap.class).create();

        MasterStandIn master = new MasterStandIn(app);
        master.bind(Master.get());

        // The other programs the SDKs bind to, as if the robot had them installed.
        ShadowApplication programs = shadowOf(app);
        // Robolectric answers a bindService call this way only for an intent matching this one, so
        // the SDK's intent must carry the same action and package.
        Intent visual = new Intent(VisualStandIn.ACTION).setPackage(VisualStandIn.PACKAGE);
        programs.setComponentNameAndServiceForBindServiceForIntent(visual,
                new ComponentName(VisualStandIn.PACKAGE, VisualStandIn.class.getName()),
                new VisualStandIn());
        Intent cloud = new Intent(CloudStandIn.ACTION).setPackage(CloudStandIn.PACKAGE);
        programs.setComponentNameAndServiceForBindServiceForIntent(cloud,
                new ComponentName(CloudStandIn.PACKAGE, CloudStandIn.class.getName()),
                new CloudStandIn());
        // LeisureStandIn is registered with Hermes before HermesService0 is built and its binder
        // taken; unlike the two bindings above, this one is matched by explicit component rather
        // than by action.
        Hermes.register(LeisureStandIn.class);
        Intent leisure = new Intent().setComponent(new ComponentName(LeisureStandIn.PACKAGE,
                HermesService.HermesService0.class.getName()));
        programs.setComponentNameAndServiceForBindServiceForIntent(leisure,
                leisure.getComponent(), Robolectric.buildService(
                        HermesService.HermesService0.class, leisure).create().get().onBind(leisure));
        return master;
    }

    /**
     * Has the app create its declared services and runs the main looper until each is available or
     * not.
     */
    public static Map<String, String> startServices(MasterStandIn master) {
        master.startServices();
        // At most 200 rounds of 10 ms, about two seconds of sleep. The loop stops once no state is
        // "starting", and the returned map may still hold "starting" if the rounds ran out.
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
            // The real sleep gives the app's other threads time to run; on interrupt the flag is
            // set again and the looper below still runs.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
