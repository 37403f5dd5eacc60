/*
 * Exercises the property manager taken from the global context. Every request returns a promise
 * that Run.result settles on the main looper, and a rejection is rethrown as the PropertyException
 * itself. Values that are set are read back, and the protocol-data and extend-info listeners are
 * checked after a short idle. Registrations are counted, so each register needs its own
 * unregister, while empty keys and a null context are refused on the calling thread with
 * IllegalArgumentException.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.property.ExtendInfoEvent;
import com.calrorex.property.ExtendInfoListener;
import com.calrorex.property.Module;
import com.calrorex.property.Odometer;
import com.calrorex.property.PropertyException;
import com.calrorex.property.PropertyManager;
import com.calrorex.property.ProtocolDataEvent;
import com.calrorex.property.ProtocolDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The robot's properties through the ROS bridge, and its id from the settings, as an app gets
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyTest {

    private PropertyManager mProperty;
    /**
     * Filled by the extend-info listener with option=info entries; each test gets a new instance,
     * so the list starts empty.
     */
    private final List<String> mHeard = new ArrayList<>();

    private final ExtendInfoListener mExtendInfoListener = new ExtendInfoListener() {
        @Override
        public void onCallBack(ExtendInfoEvent event) {
            mHeard.add(event.getOption() + "=" + event.getInfo());
        }
    };

    @Before
    public void setUp() {
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("property"));
        mProperty = Robot.globalContext().getSystemService("property");
    }

    @Test
    public void theBridgeKeepsPropertiesWifiPoseAndProtocolDataAndTellsItsListeners()
            throws Exception {
        // A key that was never set answers the default passed in, "none", until setProperty stores
        // a value.
        assertEquals("none", Run.result(mProperty.getProperty("volume", "none")));
        Run.result(mProperty.setProperty("volume", "7"));
        assertEquals("7", Run.result(mProperty.getProperty("volume", "none")));
        assertEquals("1.0.0", Run.result(mProperty.getRosVersion()));
        List<Module> modules = Run.result(mProperty.getModuleList());
        assertEquals("chassis 1.2.0, arm 1.1.0", modules.get(0).getName() + " "
                + modules.get(0).getVersion() + ", " + modules.get(1).getName() + " "
                + modules.get(1).getVersion());

        // The wifi ip is empty until setRosWifi is called; after it, both the ip and the connect
        // status change.
        assertEquals("", Run.result(mProperty.getRosWifiIp()));
        Run.result(mProperty.setRosWifi("lab", "secret"));
        assertEquals("192.0.2.1", Run.result(mProperty.getRosWifiIp()));
        assertEquals("connected to lab", Run.result(mProperty.getConnectStatus()));

        // The pose sent is read back unchanged as the odometer, and the sync result holds 0.
        assertEquals(0, Run.result(mProperty.syncToRos(1.5F, -2F, 0.25F)).get());
        Odometer odometer = Run.result(mProperty.getCurrentOdmInfo());
        assertEquals("1.5 -2.0 0.25", odometer.getX() + " " + odometer.getY() + " "
                + odometer.getTheta());

        final List<String> protocolData = new ArrayList<>();
        mProperty.registerProtocolDataListener(new ProtocolDataListener() {
            @Override
            public void onProtocolData(ProtocolDataEvent event) {
                protocolData.add(event.getProtocolData());
            }
        });
        mProperty.registerExtendInfoListener(mExtendInfoListener);
        // setProtocolData takes a JSON object and answers 0; each key is then readable alone, so
        // "led" gives "blue".
        assertEquals(Integer.valueOf(0),
                Run.result(mProperty.setProtocolData("{\"led\":\"blue\",\"fan\":2}")));
        assertEquals("blue", Run.result(mProperty.getProtocolData("led")));
        Run.result(mProperty.optionalFunction("follow", "on"));
        Run.result(mProperty.fingerAdjust("10,20,30,40,50"));
        assertEquals("on", Run.result(mProperty.getOptionInfo("follow")));
        // Listener events are only checked after 10 ms of looper time.
        ExampleHost.idle(10);
        assertEquals("[{\"led\":\"blue\",\"fan\":2}]", protocolData.toString());
        // Both optionalFunction and fingerAdjust reach the extend-info listener in call order, the
        // latter under the option finger-adjust.
        assertEquals("[follow=on, finger-adjust=10,20,30,40,50]", mHeard.toString());

        assertEquals("EX-0001-0042", mProperty.getRobotId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void eachRegistrationNeedsItsUnregisterBeforeEventsStop() throws Exception {
        // Registered twice and unregistered once, the listener still hears zeroSetting (option
        // zero, empty info); after the second unregister, startPS3joy adds nothing.
        mProperty.registerExtendInfoListener(mExtendInfoListener);
        mProperty.registerExtendInfoListener(mExtendInfoListener);
        mProperty.unregisterExtendInfoListener(mExtendInfoListener);
        Run.result(mProperty.zeroSetting());
        ExampleHost.idle(10);
        mProperty.unregisterExtendInfoListener(mExtendInfoListener);
        Run.result(mProperty.startPS3joy());
        ExampleHost.idle(10);
        assertEquals("[zero=]", mHeard.toString());
    }

    @Test
    public void refusedRequestsFailAsPropertyExceptionsAndEmptyKeysAreNotSent() throws Exception {
        try {
            // Text that is not JSON is refused by the service and rejects with
            // CODE_SERVICE_INTERNAL_ERROR.
            Run.result(mProperty.setProtocolData("not json"));
            fail();
        } catch (PropertyException e) {
            assertEquals(PropertyException.CODE_SERVICE_INTERNAL_ERROR, e.getCode());
        }
        try {
            // An empty ssid throws at once, before any promise is returned, and getRobotId does
            // the same for a null context.
            mProperty.setRosWifi("", "secret");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            mProperty.getRobotId(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
