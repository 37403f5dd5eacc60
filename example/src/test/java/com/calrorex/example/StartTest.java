/*
 * Boots the example host, starts its services and checks the state text each one reports, then
 * checks the codes returned by calls that can't be served. The states arrive as a map from service
 * name to its availability and competing items, and the servo system service must also be living
 * in the lifecycle. failedCall makes a sync call off the main thread and reads the code from the
 * CallException that reaches it as the cause of an ExecutionException.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.master.Unsafe;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.FloatValue;
import com.calrorex.servo.service.ServoSystemService;
import com.calrorex.transport.message.CallException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The app's start, and how calls that can't be served are answered.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theDeclaredServicesComeUpWithTheirCompetingItems() {
        Map<String, String> states = ExampleHost.startServices(ExampleHost.boot());
        assertEquals("available, competing items [servo-head-yaw, servo-head-pitch]",
                states.get("servo"));
        // A dotted key such as servo.angle-calibrator gets its own entry, and this one competes
        // for no items.
        assertEquals("available, competing items []", states.get("servo.angle-calibrator"));
        assertEquals("available, competing items [performer]", states.get("motion"));
        assertEquals("available, competing items [light-left-ear, light-right-ear]",
                states.get("light"));
        assertEquals("available, competing items [locomotor]", states.get("locomotion"));
        assertEquals("available, competing items [expresser]", states.get("emotion"));
        assertEquals("available, competing items [stream.notification, stream.speech, "
                + "stream.music]", states.get("audio"));
        assertNotNull(Unsafe.get().getServiceLifecycle()
                .getLivingService(ServoSystemService.class));
    }

    @Test
    public void aCallWithoutItsParamGets400AndOneOfNoServiceGets404() throws Exception {
        ExampleHost.startServices(ExampleHost.boot());

        // The servo service exists but gets /servo/angle with no param, which gives 400; tail is
        // no declared service, so the same path gives 404.
        assertEquals(400, failedCall("servo"));
        assertEquals(404, failedCall("tail"));
    }

    private static int failedCall(final String service) throws Exception {
        try {
            Run.offMain(new Callable<FloatValue>() {
                @Override
                public FloatValue call() throws CallException {
                    return new ParcelableCallAdapter(Robot.globalContext(), service)
                            .syncCall("/servo/angle", FloatValue.class);
                }
            });
            // fail() throws when the call returns normally, so the return after it is never
            // reached.
            fail();
            return 0;
        } catch (ExecutionException e) {
            // A cause other than a CallException throws ClassCastException here and fails the
            // test.
            return ((CallException) e.getCause()).getCode();
        }
    }

}
