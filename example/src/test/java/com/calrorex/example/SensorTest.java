/*
 * Checks the sensor manager from the robot's global context against the booted example host. It
 * lists devices, looks one up by id, turns a sensor on and off while a listener records its
 * events, and refuses unknown ids. setUp boots the host, starts its services and checks that the
 * sensor service came up available before fetching the manager. Blocking queries run through
 * Run.offMain, and the promise-returning calls are awaited with Run.settled. Events are awaited by
 * idling the host in bounded loops that stop as soon as enough has been heard.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.sensor.SensorDevice;
import com.calrorex.sensor.SensorEvent;
import com.calrorex.sensor.SensorException;
import com.calrorex.sensor.SensorListener;
import com.calrorex.sensor.SensorManager;
import com.calrorex.sensor.SensorNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The robot's sensors through the global context, as an app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    /**
     * Fetched again in every setUp, only after the services have been started, so each test talks
     * to a freshly started sensor service.
     */
    private SensorManager mSensors;

    @Before
    public void setUp() {
        // startServices maps each service name to its state text; if the sensor service is not
        // available with no competing items, every test here fails at this point.
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("sensor"));
        mSensors = Robot.globalContext().getSystemService("sensor");
    }

    /**
     * Keeps list order, so the assertions check the order of the devices as well as which ones are
     * there.
     */
    private static List<String> ids(List<SensorDevice> devices) {
        List<String> ids = new ArrayList<>();
        for (SensorDevice device : devices) {
            ids.add(device.getId());
        }
        return ids;
    }

    /**
     * isEnabled is a blocking query, so it runs off the main thread like the other queries in this
     * class.
     */
    private boolean enabled(final String sensorId) throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mSensors.isEnabled(sensorId);
            }
        });
    }

    @Test
    public void theSensorsAreListedAllAndByTypeAndAnUnknownIdIsNotFound() throws Exception {
        List<List<String>> lists = Run.offMain(new Callable<List<List<String>>>() {
            @Override
            public List<List<String>> call() {
                return Arrays.asList(ids(mSensors.getDeviceList()),
                        ids(mSensors.getDeviceList("touch")));
            }
        });
        // The full list starts with the imu, and filtering by "touch" keeps the two touch sensors
        // in the same relative order.
        assertEquals(Arrays.asList("imu", "head-touch", "chin-touch"), lists.get(0));
        assertEquals(Arrays.asList("head-touch", "chin-touch"), lists.get(1));

        try {
            Run.offMain(new Callable<SensorDevice>() {
                @Override
                public SensorDevice call() throws SensorNotFoundException {
                    return mSensors.getDevice("tail");
                }
            });
            // Reached only if getDevice returned normally; an unknown id must throw instead.
            fail();
        } catch (ExecutionException e) {
            // The checked exception thrown inside call reaches the test wrapped in an
            // ExecutionException, so the check looks at its cause.
            assertTrue(e.getCause() instanceof SensorNotFoundException);
        }
    }

    @Test
    public void anEnabledSensorIsHeardAndControlledUntilItIsDisabled() throws Exception {
        final List<String> heard = new ArrayList<>();
        SensorListener listener = new SensorListener() {
            @Override
            public void onSensorChanged(SensorDevice device, SensorEvent event) {
                // Records the id and the first value cut to an int, so a first value of 1.0 from
                // the imu is stored as "imu 1".
                heard.add(device.getId() + " " + (int) event.getValues()[0]);
            }
        };
        // The manager looks each event's sensor up in its device list on the main thread: fetched
        // here first, as a sync call from the main thread would wait on this same process.
        assertEquals(3, Run.offMain(new Callable<Integer>() {
            @Override
            public Integer call() {
                return mSensors.getDeviceList().size();
            }
        }).intValue());
        // Registered before the sensor is turned on, so the first events after enable are not
        // missed.
        mSensors.registerListener("imu", listener);

        assertFalse(enabled("imu"));
        assertEquals(1, Run.settled(mSensors.enable("imu")));
        assertTrue(enabled("imu"));
        // Idles at most 100 times for 10 ms each and stops once two events are in. Only the first
        // two entries are compared, because more may arrive before the check.
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            ExampleHost.idle(10);
        }
        assertEquals(Arrays.asList("imu 1", "imu 2"), heard.subList(0, 2));

        // After the reset the next value heard starts from 1 again, as the check below shows.
        assertEquals(1, Run.settled(mSensors.control("imu", "reset")));
        // Cleared only after the reset has settled, so the first entry heard afterward comes from
        // the reset sensor.
        heard.clear();
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            ExampleHost.idle(10);
        }
        assertEquals("imu 1", heard.get(0));

        assertEquals(1, Run.settled(mSensors.disable("imu")));
        assertFalse(enabled("imu"));
        // One idle before clearing lets events that were already on their way be delivered and
        // dropped. The 30 idles after it then check only that nothing new arrives.
        ExampleHost.idle(10);
        heard.clear();
        for (int i = 0; i < 30; i++) {
            ExampleHost.idle(10);
        }
        assertTrue(heard.isEmpty());
    }

    @Test
    public void anUnknownSensorIsRefusedAsNotFound() {
        // Both calls return a promise that fails with the not-found code; neither one throws.
        assertEquals(SensorException.CODE_PART_NOT_FOUND,
                Run.failure(mSensors.enable("tail")).getCode());
        assertEquals(SensorException.CODE_PART_NOT_FOUND,
                Run.failure(mSensors.control("tail", "reset")).getCode());
    }

}
