package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.ServoController;
import com.calrorex.servo.ServoException;
import com.calrorex.servo.ServoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import stubs.master.MasterStandIn;
import stubs.servo.ServoStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Calls fail with 500 before the master binds to the app; once it has, calls to a service whose
 * module comes late wait until the service is available.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceQueueTest {

    @Test
    public void callsFailBeforeTheMasterBindsAndWaitUntilTheServiceIsAvailable()
            throws Exception {
        final ServoManager servo = Robot.globalContext().getSystemService("servo");
        // A one-element array, so that the anonymous callback can pass the failure back to the
        // test.
        final ServoException[] failure = new ServoException[1];
        Run.settle(servo.release("neck").fail(new FailCallback<ServoException>() {
            @Override
            public void onFail(ServoException e) {
                failure[0] = e;
            }
        }));
        // At this point the master has not been booted yet, so the call failed without reaching a
        // service.
        assertEquals(-11, failure[0].getCode());

        // Holds the notifier that the service hands to the creator, so the test can supply the
        // module whenever it chooses.
        final ModuleCreatedNotifier<ServoController>[] later = new ModuleCreatedNotifier[1];
        ServiceModules.declare(ServoController.class, new ModuleCreator<ServoController>() {
            @Override
            public void createModule(Class<ServoController> moduleInterface,
                                     ModuleCreatedNotifier<ServoController> notifier) {
                later[0] = notifier;
            }
        });
        MasterStandIn master = ExampleHost.boot();
        master.startServices();
        // Runs on a thread of its own because isReleased blocks until the service answers, which
        // here happens only after the module is supplied.
        FutureTask<Boolean> released = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servo.isReleased("neck");
            }
        });
        new Thread(released).start();
        ExampleHost.idle(300);
        // After 300 ms of idling the query is still waiting and the service still reports
        // "starting".
        assertFalse(released.isDone());
        assertEquals("starting", master.getServiceStates().get("servo"));

        ServoStandIn neck = new ServoStandIn("neck");
        Run.settle(neck.release("neck"));
        later[0].notifyModuleCreated(neck);
        // Waits at most 200 times for 5 ms each for the blocked query to finish.
        for (int i = 0; i < 200 && !released.isDone(); i++) {
            ExampleHost.idle(5);
        }
        assertTrue(released.get());
    }

}
