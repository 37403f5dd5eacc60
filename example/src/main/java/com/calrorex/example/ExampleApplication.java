/*
 * Initializes the runtime, then registers one ModuleCreator per module interface, each handing one
 * concrete object to the notifier it is given. Every creator calls notifyModuleCreated directly
 * inside createModule, so a caller's notifier has its module before createModule returns. Some
 * objects are built once in onCreate and captured by their creators, so every request gets that
 * same object. The servos, parts and power objects are each also passed into a second module, so
 * two modules share them. All other modules are built anew on each createModule call.
 */
package com.calrorex.example;

import android.app.Application;

import com.calrorex.analytics.Analytics;
import com.calrorex.analytics.Strategy;
import com.calrorex.audio.AudioPlayer;
import com.calrorex.diagnosis.Diagnostician;
import com.calrorex.emotion.EmotionController;
import com.calrorex.light.LightController;
import com.calrorex.locomotion.LocomotionController;
import com.calrorex.master.Master;
import com.calrorex.motion.MotionController;
import com.calrorex.navigation.NavMapProvider;
import com.calrorex.navigation.Navigator;
import com.calrorex.part.Part;
import com.calrorex.part.PartController;
import com.calrorex.power.PowerController;
import com.calrorex.recharging.RechargingController;
import com.calrorex.resource.ResourceProvider;
import com.calrorex.sensor.SensorController;
import com.calrorex.sensor.SensorDevice;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.AngleCalibrator;
import com.calrorex.servo.ServoController;
import com.calrorex.speech.Recognizer;
import com.calrorex.speech.SpeakingVoice;
import com.calrorex.speech.Synthesizer;
import com.calrorex.speech.Understander;
import com.calrorex.speech.WakeUpDetector;
import com.calrorex.upgrade.Firmware;
import com.calrorex.upgrade.FirmwareDownloader;
import com.calrorex.upgrade.FirmwarePackage;
import com.calrorex.upgrade.UpgradeController;

import java.util.Arrays;
import java.util.Collections;

import stubs.analytics.AnalyticsStandIn;
import stubs.audio.AudioStandIn;
import stubs.diagnosis.DiagnosticianStandIn;
import stubs.emotion.EmotionStandIn;
import stubs.light.LightStandIn;
import stubs.locomotion.LocomotionStandIn;
import stubs.motion.MotionStandIn;
import stubs.navigation.NavMapProviderStandIn;
import stubs.navigation.NavigatorStandIn;
import stubs.part.PartStandIn;
import stubs.power.PowerStandIn;
import stubs.recharging.RechargingStandIn;
import stubs.resource.ResourceStandIn;
import stubs.sensor.SensorStandIn;
import stubs.servo.AngleCalibratorStandIn;
import stubs.servo.ServoStandIn;
import stubs.speech.RecognizerStandIn;
import stubs.speech.SynthesizerStandIn;
import stubs.speech.UnderstanderStandIn;
import stubs.speech.WakeUpDetectorStandIn;
import stubs.upgrade.FirmwareDownloaderStandIn;
import stubs.upgrade.UpgradeStandIn;

/**
 * The example robot app: it initializes the runtime and declares the robot's modules, which are
 * stand-ins here.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // This comes first, so every declaration below runs after the runtime is initialized with
        // this application.
        Master.initialize(this);

        // Built once and captured by two creators: the ServoController creator hands out this
        // object itself and the AngleCalibrator creator wraps it, so both modules act on one
        // object holding the names "head-yaw" and "head-pitch".
        final ServoStandIn servos = new ServoStandIn("head-yaw", "head-pitch");
        ServiceModules.declare(ServoController.class, new ModuleCreator<ServoController>() {
            @Override
            public void createModule(Class<ServoController> moduleInterface,
                                     ModuleCreatedNotifier<ServoController> notifier) {
                // Every ServoController request gets this one instance, which keeps it the same
                // object the calibrators hold.
                notifier.notifyModuleCreated(servos);
            }
        });
        ServiceModules.declare(AngleCalibrator.class, new ModuleCreator<AngleCalibrator>() {
            @Override
            public void createModule(Class<AngleCalibrator> moduleInterface,
                                     ModuleCreatedNotifier<AngleCalibrator> notifier) {
                // A new AngleCalibratorStandIn is made per request, but each wraps the shared
                // servos, so several calibrators still work on one servo object.
                notifier.notifyModuleCreated(new AngleCalibratorStandIn(servos));
            }
        });
        ServiceModules.declare(MotionController.class, new ModuleCreator<MotionController>() {
            @Override
            public void createModule(Class<MotionController> moduleInterface,
                                     ModuleCreatedNotifier<MotionController> notifier) {
                // Built fresh on each createModule call, so two requests for MotionController
                // receive two separate objects.
                notifier.notifyModuleCreated(new MotionStandIn());
            }
        });
        ServiceModules.declare(LightController.class, new ModuleCreator<LightController>() {
            @Override
            public void createModule(Class<LightController> moduleInterface,
                                     ModuleCreatedNotifier<LightController> notifier) {
                // A new LightStandIn is made per request, always with the same two names
                // "left-ear" and "right-ear".
                notifier.notifyModuleCreated(new LightStandIn("left-ear", "right-ear"));
            }
        });
        ServiceModules.declare(LocomotionController.class, new ModuleCreator<LocomotionController>() {
            @Override
            public void createModule(Class<LocomotionController> moduleInterface,
                                     ModuleCreatedNotifier<LocomotionController> notifier) {
                notifier.notifyModuleCreated(new LocomotionStandIn(30F));
            }
        });
        // EmotionController, AudioPlayer and ResourceProvider follow the same per-request pattern:
        // each createModule call builds a new object from a no-argument constructor.
        ServiceModules.declare(EmotionController.class, new ModuleCreator<EmotionController>() {
            @Override
            public void createModule(Class<EmotionController> moduleInterface,
                                     ModuleCreatedNotifier<EmotionController> notifier) {
                notifier.notifyModuleCreated(new EmotionStandIn());
            }
        });
        ServiceModules.declare(AudioPlayer.class, new ModuleCreator<AudioPlayer>() {
            @Override
            public void createModule(Class<AudioPlayer> moduleInterface,
                                     ModuleCreatedNotifier<AudioPlayer> notifier) {
                notifier.notifyModuleCreated(new AudioStandIn());
            }
        });
        ServiceModules.declare(ResourceProvider.class, new ModuleCreator<ResourceProvider>() {
            @Override
            public void createModule(Class<ResourceProvider> moduleInterface,
                                     ModuleCreatedNotifier<ResourceProvider> notifier) {
                notifier.notifyModuleCreated(new ResourceStandIn());
            }
        });
        // Created once so the Analytics creator always returns the same object. AnalyticsTest
        // depends on this: it fetches the module through this creator and expects it to be the
        // object the analytics provider reads its strategy from and records events into.
        final AnalyticsStandIn analytics = new AnalyticsStandIn(new Strategy.Builder(600).build());
        ServiceModules.declare(Analytics.class, new ModuleCreator<Analytics>() {
            @Override
            public void createModule(Class<Analytics> moduleInterface,
                                     ModuleCreatedNotifier<Analytics> notifier) {
                notifier.notifyModuleCreated(analytics);
            }
        });
        // Navigator and NavMapProvider each get a new, separately built object per request;
        // nothing here links the two.
        ServiceModules.declare(Navigator.class, new ModuleCreator<Navigator>() {
            @Override
            public void createModule(Class<Navigator> moduleInterface,
                                     ModuleCreatedNotifier<Navigator> notifier) {
                notifier.notifyModuleCreated(new NavigatorStandIn());
            }
        });
        ServiceModules.declare(NavMapProvider.class, new ModuleCreator<NavMapProvider>() {
            @Override
            public void createModule(Class<NavMapProvider> moduleInterface,
                                     ModuleCreatedNotifier<NavMapProvider> notifier) {
                notifier.notifyModuleCreated(new NavMapProviderStandIn());
            }
        });
        ServiceModules.declare(UpgradeController.class, new ModuleCreator<UpgradeController>() {
            @Override
            public void createModule(Class<UpgradeController> moduleInterface,
                                     ModuleCreatedNotifier<UpgradeController> notifier) {
                // Each request builds a new UpgradeStandIn from two lists: Firmware for
                // "main-board" and "head-board", both at "1.0.0", and one FirmwarePackage for
                // "main-board" at "1.1.0" with size 400000. Only "main-board" has a package, and
                // its version differs from that firmware's. Arrays.asList gives a fixed-size list
                // and singletonList an unmodifiable one, so adding to either throws
                // UnsupportedOperationException.
                notifier.notifyModuleCreated(new UpgradeStandIn(
                        Arrays.asList(new Firmware.Builder("main-board", "1.0.0").build(),
                                new Firmware.Builder("head-board", "1.0.0").build()),
                        Collections.singletonList(
                                new FirmwarePackage.Builder("main-board", "1.1.0")
                                        .setSize(400000L).build())));
            }
        });
        ServiceModules.declare(FirmwareDownloader.class, new ModuleCreator<FirmwareDownloader>() {
            @Override
            public void createModule(Class<FirmwareDownloader> moduleInterface,
                                     ModuleCreatedNotifier<FirmwareDownloader> notifier) {
                // A new FirmwareDownloaderStandIn is built per request, always from the same
                // argument 200000.
                notifier.notifyModuleCreated(new FirmwareDownloaderStandIn(200000));
            }
        });
        ServiceModules.declare(SensorController.class, new ModuleCreator<SensorController>() {
            @Override
            public void createModule(Class<SensorController> moduleInterface,
                                     ModuleCreatedNotifier<SensorController> notifier) {
                // Three SensorDevice entries are built per request: "imu", and two whose second
                // builder argument is the shared "touch" while their first, "head-touch" and
                // "chin-touch", tells them apart.
                notifier.notifyModuleCreated(new SensorStandIn(
                        new SensorDevice.Builder("imu", "imu").build(),
                        new SensorDevice.Builder("head-touch", "touch").build(),
                        new SensorDevice.Builder("chin-touch", "touch").build()));
            }
        });
        // The part tree is built once: "body" is the root, with children "head", "left-arm" and
        // "right-arm". The two arms share the second argument "arm" and differ only by sibling
        // numbers 0 and 1. PartController and Diagnostician both receive this same object.
        final PartStandIn parts = new PartStandIn(new Part.Builder("body", "body")
                .addChild(new Part.Builder("head", "head").build())
                .addChild(new Part.Builder("left-arm", "arm").setSiblingNumber(0).build())
                .addChild(new Part.Builder("right-arm", "arm").setSiblingNumber(1).build())
                .build());
        ServiceModules.declare(PartController.class, new ModuleCreator<PartController>() {
            @Override
            public void createModule(Class<PartController> moduleInterface,
                                     ModuleCreatedNotifier<PartController> notifier) {
                notifier.notifyModuleCreated(parts);
            }
        });
        ServiceModules.declare(Diagnostician.class, new ModuleCreator<Diagnostician>() {
            @Override
            public void createModule(Class<Diagnostician> moduleInterface,
                                     ModuleCreatedNotifier<Diagnostician> notifier) {
                // A new DiagnosticianStandIn is made per request, each holding the shared part
                // tree and the names "left-arm" and "right-arm", which match two of the children
                // added to that tree above.
                notifier.notifyModuleCreated(new DiagnosticianStandIn(parts, "left-arm",
                        "right-arm"));
            }
        });
        // One PowerStandIn, built with 80, serves PowerController directly and
        // RechargingController through the wrapper below, so both modules see the same object.
        final PowerStandIn power = new PowerStandIn(80);
        ServiceModules.declare(PowerController.class, new ModuleCreator<PowerController>() {
            @Override
            public void createModule(Class<PowerController> moduleInterface,
                                     ModuleCreatedNotifier<PowerController> notifier) {
                notifier.notifyModuleCreated(power);
            }
        });
        ServiceModules.declare(RechargingController.class, new ModuleCreator<RechargingController>() {
            @Override
            public void createModule(Class<RechargingController> moduleInterface,
                                     ModuleCreatedNotifier<RechargingController> notifier) {
                // Each RechargingStandIn gets the shared power object rather than one of its own.
                notifier.notifyModuleCreated(new RechargingStandIn(power));
            }
        });
        // The four speech modules from here on are each built once and captured, so every request
        // for Recognizer, Synthesizer, Understander or WakeUpDetector returns the same object.
        final RecognizerStandIn recognizer = new RecognizerStandIn();
        ServiceModules.declare(Recognizer.class, new ModuleCreator<Recognizer>() {
            @Override
            public void createModule(Class<Recognizer> moduleInterface,
                                     ModuleCreatedNotifier<Recognizer> notifier) {
                notifier.notifyModuleCreated(recognizer);
            }
        });
        // The synthesizer gets two SpeakingVoice entries built from "alto" and "tenor", each with
        // setName applied.
        final SynthesizerStandIn synthesizer = new SynthesizerStandIn(
                new SpeakingVoice.Builder("alto").setName("Alto").build(),
                new SpeakingVoice.Builder("tenor").setName("Tenor").build());
        ServiceModules.declare(Synthesizer.class, new ModuleCreator<Synthesizer>() {
            @Override
            public void createModule(Class<Synthesizer> moduleInterface,
                                     ModuleCreatedNotifier<Synthesizer> notifier) {
                notifier.notifyModuleCreated(synthesizer);
            }
        });
        final UnderstanderStandIn understander = new UnderstanderStandIn();
        ServiceModules.declare(Understander.class, new ModuleCreator<Understander>() {
            @Override
            public void createModule(Class<Understander> moduleInterface,
                                     ModuleCreatedNotifier<Understander> notifier) {
                notifier.notifyModuleCreated(understander);
            }
        });
        // The string "hello robot" is passed as given to the one WakeUpDetectorStandIn that every
        // request shares.
        final WakeUpDetectorStandIn wakeUpDetector = new WakeUpDetectorStandIn("hello robot");
        ServiceModules.declare(WakeUpDetector.class, new ModuleCreator<WakeUpDetector>() {
            @Override
            public void createModule(Class<WakeUpDetector> moduleInterface,
                                     ModuleCreatedNotifier<WakeUpDetector> notifier) {
                notifier.notifyModuleCreated(wakeUpDetector);
            }
        });
    }

}
