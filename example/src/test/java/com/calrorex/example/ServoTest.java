package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.manager.ServiceFetcher;
import com.calrorex.master.MasterConnection;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.AngleCalibrator;
import com.calrorex.servo.RotationListener;
import com.calrorex.servo.RotationProgress;
import com.calrorex.servo.ServoController;
import com.calrorex.servo.ServoDevice;
import com.calrorex.servo.ServoException;
import com.calrorex.servo.ServoManager;
import com.calrorex.servo.ServoNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import stubs.servo.ServoStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The servo through the global context, as an app uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServoTest {

    /**
     * Replaced in one test by a manager from a new ServiceFetcher; setUp fetches it again for
     * every test.
     */
    private ServoManager mServo;

    @Before
    public void setUp() {
        ExampleHost.startServices(ExampleHost.boot());
        mServo = Robot.globalContext().getSystemService("servo");
    }

    /**
     * getAngle is a blocking query, so it is run off the main thread.
     */
    private float angle(final String servoId) throws Exception {
        return Run.offMain(new Callable<Float>() {
            @Override
            public Float call() {
                return mServo.getAngle(servoId);
            }
        });
    }

    private List<ServoDevice> devices() throws Exception {
        return Run.offMain(new Callable<List<ServoDevice>>() {
            @Override
            public List<ServoDevice> call() {
                return mServo.getDeviceList();
            }
        });
    }

    /**
     * Has the master destroy and create the named service, which comes up on the module declared
     * now.
     */
    private static void remake(String service) {
        // Destroy comes before create, and the create asks the creator declared at that moment for
        // a new module, so a creator declared just before takes effect.
        Run.fromMaster(MasterConnection.PATH_SERVICE_DESTROY, "service-name", service);
        Run.fromMaster(MasterConnection.PATH_SERVICE_CREATE, "service-name", service);
    }

    @Test
    public void rotateToResolvesAfterProgressAndTheAngleIsNew() throws Exception {
        List<ServoDevice> devices = devices();
        assertEquals("head-yaw", devices.get(0).getId());
        assertEquals("head-pitch", devices.get(1).getId());

        final List<Float> progress = new ArrayList<>();
        // Rotates head-pitch to 45 degrees; the third argument 90f is passed through as given.
        ProgressivePromise<Void, ServoException, RotationProgress> rotation =
                mServo.rotateTo("head-pitch", 45f, 90f);
        // The callback is attached after rotateTo has returned, and the test still expects to
        // collect several progress reports.
        rotation.progress(new ProgressCallback<RotationProgress>() {
            @Override
            public void onProgress(RotationProgress p) {
                progress.add(p.getAngle());
            }
        });
        assertEquals(1, Run.settled(rotation));
        assertTrue(progress.size() > 1);
        // The last progress report and the angle read afterward must both be 45 within 0.01.
        assertEquals(45f, progress.get(progress.size() - 1), 0.01f);
        assertEquals(45f, angle("head-pitch"), 0.01f);
    }

    @Test
    public void getDeviceOfAnUnknownIdThrows() throws Exception {
        try {
            Run.offMain(new Callable<ServoDevice>() {
                @Override
                public ServoDevice call() throws Exception {
                    return mServo.getDevice("tail");
                }
            });
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof ServoNotFoundException);
        }
    }

    @Test
    public void aLaterRotationInterruptsAndACancelStops() throws Exception {
        final ServoException[] failure = new ServoException[1];
        ProgressivePromise<Void, ServoException, RotationProgress> first =
                mServo.rotateTo("head-yaw", 90f);
        first.fail(new FailCallback<ServoException>() {
            @Override
            public void onFail(ServoException e) {
                failure[0] = e;
            }
        });
        // Gives the first rotation 200 ms to get going before the second rotation on the same
        // servo is sent.
        ExampleHost.idle(200);
        ProgressivePromise<Void, ServoException, RotationProgress> second =
                mServo.rotateTo("head-yaw", -30f);
        Run.settle(first);
        // The rotation that was cut off fails with code -20. The calibration test below expects
        // the same code.
        assertEquals(-20, failure[0].getCode());

        ExampleHost.idle(300);
        // Cancelled 300 ms into the second rotation, before it can reach -30.
        second.cancel();
        // A cancelled rotation settles in state 3, not the 1 that completed calls settle in.
        assertEquals(3, Run.settled(second));
        float stopped = angle("head-yaw");
        // The angle read right after the cancel must stay the same through a further second of
        // idling, and it is above -30, so the servo stopped short of its target.
        ExampleHost.idle(1000);
        assertEquals(stopped, angle("head-yaw"), 0.01f);
        assertTrue(stopped > -30f);
    }

    @Test
    public void releaseThenReleased() throws Exception {
        assertEquals(1, Run.settled(mServo.release("head-yaw")));
        assertTrue(Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServo.isReleased("head-yaw");
            }
        }));
    }

    @Test
    public void aRotationListenerHearsTheServiceEvents() {
        final List<String> heard = new ArrayList<>();
        RotationListener listener = new RotationListener() {
            @Override
            public void onRotationBegan(List<ServoDevice> servoDevices) {
                heard.add("began");
            }

            @Override
            public void onRotating(Map<ServoDevice, RotationProgress> progressMap) {
                heard.add("rotating");
            }

            @Override
            public void onRotationEnded(List<ServoDevice> servoDevices) {
                heard.add("ended");
            }
        };
        // Registered for head-pitch only.
        mServo.registerRotationListener(listener, "head-pitch");
        Run.settle(mServo.rotateBy("head-pitch", 9f, 90f));

        assertEquals("began", heard.get(0));
        assertEquals("rotating", heard.get(1));
        // Only the first two entries and the last one are checked, since the number of "rotating"
        // calls between them can vary.
        assertEquals("ended", heard.get(heard.size() - 1));

        mServo.unregisterRotationListener(listener);
        heard.clear();
        Run.settle(mServo.rotateBy("head-pitch", 9f, 90f));
        // After the listener is unregistered, no new rotation reaches it.
        assertFalse(heard.contains("began"));
    }

    @Test
    public void theServiceComesUpOnAControllerThatListsNoDevices() throws Exception {
        // Kept so that the app's own creator can be declared again at the end of the test.
        ModuleCreator<ServoController> declared =
                ServiceModules.getModuleCreator(ServoController.class);
        ServiceModules.declare(ServoController.class, new ModuleCreator<ServoController>() {
            @Override
            public void createModule(Class<ServoController> moduleInterface,
                                     ModuleCreatedNotifier<ServoController> notifier) {
                notifier.notifyModuleCreated(new ServoStandIn("head-pitch") {
                    @Override
                    public List<ServoDevice> getDeviceList() {
                        return null;
                    }
                });
            }
        });
        remake("servo");
        // A manager of its own, which has not fetched the device list yet.
        mServo = new ServiceFetcher(RuntimeEnvironment.getApplication())
                .getSystemService(Robot.globalContext(), "servo");
        // A null device list from the controller reaches the app as an empty list.
        assertTrue(devices().isEmpty());

        // The app's own modules back, the calibrator's on the same servos, so that the next test
        // starts from what the app declares.
        ServiceModules.declare(ServoController.class, declared);
        remake("servo");
        remake("servo.angle-calibrator");
        Map<String, String> states = ExampleHost.startServices(ExampleHost.boot());
        // After the declared creator is restored and both services are remade, the servo service
        // again holds one competing item per servo.
        assertEquals("available, competing items [servo-head-yaw, servo-head-pitch]",
                states.get("servo"));
        assertEquals("available, competing items []", states.get("servo.angle-calibrator"));
    }

    @Test
    public void calibrationModeAndCalibrationOfOneAndSeveralServos() throws Exception {
        // Both the calibrator and the blocking inMode query reach the calibrator service, which
        // exists only because the declared creator was restored.
        final AngleCalibrator calibrator = mServo.angleCalibrator();
        Callable<Boolean> inMode = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calibrator.inCalibrationMode();
            }
        };
        // Entering the mode returns no promise, so its effect is checked through the blocking
        // query.
        calibrator.enterCalibrationMode();
        assertTrue(Run.offMain(inMode));

        assertEquals(1, Run.settled(calibrator.calibrate("head-yaw", 12f)));
        // A calibration sets the angle that is read back, so calibrating to 12 gives 12 from
        // getAngle.
        assertEquals(12f, angle("head-yaw"), 0.01f);
        Map<String, Float> angles = new HashMap<>();
        angles.put("head-yaw", -5f);
        angles.put("head-pitch", 7f);
        // The map form calibrates both servos in one call, and each one reads back its own value.
        assertEquals(1, Run.settled(calibrator.calibrate(angles)));
        assertEquals(-5f, angle("head-yaw"), 0.01f);
        assertEquals(7f, angle("head-pitch"), 0.01f);

        calibrator.exitCalibrationMode();
        assertFalse(Run.offMain(inMode));
    }

    @Test
    public void aCalibrationInterruptsARotationOfItsServo() {
        final ServoException[] failure = new ServoException[1];
        ProgressivePromise<Void, ServoException, RotationProgress> rotation =
                mServo.rotateTo("head-yaw", 90f);
        rotation.fail(new FailCallback<ServoException>() {
            @Override
            public void onFail(ServoException e) {
                failure[0] = e;
            }
        });
        // Gives the rotation 100 ms to be under way before the calibration.
        ExampleHost.idle(100);

        // Calibrating the servo that is rotating succeeds, and the rotation then fails with the
        // same code as when a later rotation cuts it off.
        assertEquals(1, Run.settled(mServo.angleCalibrator().calibrate("head-yaw", 0f)));
        Run.settle(rotation);
        assertEquals(-20, failure[0].getCode());
    }

}
