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
    public void theDeclaredServicesComeUp() {
        assertEquals("available, competing items [servo-head-yaw, servo-head-pitch]",
                ExampleHost.startServices(ExampleHost.boot()).get("servo"));
        assertNotNull(Unsafe.get().getServiceLifecycle()
                .getLivingService(ServoSystemService.class));
    }

    @Test
    public void aCallWithoutItsParamGets400AndOneOfNoServiceGets404() throws Exception {
        ExampleHost.startServices(ExampleHost.boot());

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
            fail();
            return 0;
        } catch (ExecutionException e) {
            return ((CallException) e.getCause()).getCode();
        }
    }

}
