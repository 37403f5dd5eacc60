/*
 * Calls the "power" service directly through a ParcelableCallAdapter on the global context, and
 * subscribes to its battery-change event on that same context. Synchronous reads run on a worker
 * thread through Run.offMain. Asynchronous commands return promises that Run.settled drives to a
 * state, where 1 means resolved. The battery test borrows RechargingTest.connect to put the robot
 * on its station so charging starts, and disconnects it again at the end.
 */
package com.calrorex.example;

import android.os.Parcelable;

import com.calrorex.Robot;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.IntValue;
import com.calrorex.power.BatteryProperties;
import com.calrorex.power.PowerException;
import com.calrorex.transport.message.CallException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The robot's power through the "power" service's paths and events, which have no manager: called
 * and subscribed as the managers do.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerTest {

    /**
     * Turns a transport CallException into a PowerException that keeps the translated code, the
     * sub-code and the message; every asynchronous call gets it, so failures reject with the typed
     * exception.
     */
    private static final CallAdapter.FConverter<PowerException> FAIL =
            new CallAdapter.FConverter<PowerException>() {
                @Override
                public PowerException convertFail(CallException e) {
                    return new PowerException(CallExceptionTranslator.translate(e),
                            e.getSubCode(), e.getMessage());
                }
            };

    private ParcelableCallAdapter mPower;

    @Before
    public void setUp() {
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("power"));
        // Bound to the "power" service; each path below is sent to it.
        mPower = new ParcelableCallAdapter(Robot.globalContext(), "power");
    }

    /**
     * syncCall blocks until the reply, so it runs on a worker while the main looper idles;
     * resultClass picks the Parcelable type the reply is read into.
     */
    private <T extends Parcelable> T ask(final String path, final Class<T> resultClass)
            throws Exception {
        return Run.offMain(new Callable<T>() {
            @Override
            public T call() throws CallException {
                return mPower.syncCall(path, resultClass);
            }
        });
    }

    @Test
    public void theBatteryIsAnsweredAndItsChangesArePublishedWhileItCharges() throws Exception {
        BatteryProperties battery = ask("/power/battery-properties", BatteryProperties.class);
        // Read before subscribing, as the baseline: not charging yet, and its level is compared
        // with the events below.
        assertFalse(battery.isCharging());

        final List<BatteryProperties> heard = new ArrayList<>();
        EventReceiver<BatteryProperties> receiver = new EventReceiver<BatteryProperties>() {
            @Override
            public void onReceive(RobotContext context, String action, BatteryProperties param) {
                heard.add(param);
            }
        };
        Robot.globalContext().subscribe(receiver, BatteryProperties.class,
                "event.action.power.BATTERY_CHANGE");

        // At the charging station the battery charges.
        ParcelableCallAdapter recharging =
                new ParcelableCallAdapter(Robot.globalContext(), "recharging");
        assertEquals(1, Run.settled(RechargingTest.connect(recharging)));
        // Idles at most 200 times for 10 ms, stopping once two events are heard; the loop never
        // fails by itself, so a short list only shows up in the assertions below.
        for (int i = 0; i < 200 && heard.size() < 2; i++) {
            ExampleHost.idle(10);
        }
        assertTrue(heard.get(0).isCharging());
        // The first event repeats the baseline level and the second has gained one: for a baseline
        // of 40, the events carry 40 and then 41.
        assertEquals(battery.getLevel(), heard.get(0).getLevel());
        assertEquals(battery.getLevel() + 1, heard.get(1).getLevel());
        // The last heard level equals a fresh read, so the service's answer and its events agree.
        assertEquals(heard.get(heard.size() - 1).getLevel(),
                ask("/power/battery-properties", BatteryProperties.class).getLevel());

        assertEquals(1, Run.settled(RechargingTest.disconnect(recharging)));
        Robot.globalContext().unsubscribe(receiver);
    }

    @Test
    public void theRobotSleepsWakesUpSchedulesItsStartupAndShutsDown() throws Exception {
        // Each command resolves (state 1), and the sleeping flag read back afterwards follows it.
        assertEquals(1, Run.settled(mPower.call("/power/sleep", FAIL)));
        assertTrue(ask("/power/sleeping", BoolValue.class).get());
        assertEquals(1, Run.settled(mPower.call("/power/wake-up", FAIL)));
        assertFalse(ask("/power/sleeping", BoolValue.class).get());

        // The schedule path takes an IntValue parameter, here 60; cancel and shutdown take none.
        assertEquals(1,
                Run.settled(mPower.call("/power/startup/schedule", new IntValue(60), FAIL)));
        assertEquals(1, Run.settled(mPower.call("/power/startup/schedule/cancel", FAIL)));
        assertEquals(1, Run.settled(mPower.call("/power/shutdown", FAIL)));
    }

}
