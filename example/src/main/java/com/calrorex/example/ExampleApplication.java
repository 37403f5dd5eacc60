package com.calrorex.example;

import android.app.Application;

import com.calrorex.audio.AudioPlayer;
import com.calrorex.diagnosis.Diagnostician;
import com.calrorex.emotion.EmotionController;
import com.calrorex.light.LightController;
import com.calrorex.locomotion.LocomotionController;
import com.calrorex.master.Master;
import com.calrorex.motion.MotionController;
import com.calrorex.part.Part;
import com.calrorex.part.PartController;
import com.calrorex.power.PowerController;
import com.calrorex.recharging.RechargingController;
import com.calrorex.sensor.SensorController;
import com.calrorex.sensor.SensorDevice;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.AngleCalibrator;
import com.calrorex.servo.ServoController;

import stubs.audio.AudioStandIn;
import stubs.diagnosis.DiagnosticianStandIn;
import stubs.emotion.EmotionStandIn;
import stubs.light.LightStandIn;
import stubs.locomotion.LocomotionStandIn;
import stubs.motion.MotionStandIn;
import stubs.part.PartStandIn;
import stubs.power.PowerStandIn;
import stubs.recharging.RechargingStandIn;
import stubs.sensor.SensorStandIn;
import stubs.servo.AngleCalibratorStandIn;
import stubs.servo.ServoStandIn;

/**
 * The example robot app: it initializes the runtime and declares the robot's modules, which are
 * stand-ins here.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Master.initialize(this);

        final ServoStandIn servos = new ServoStandIn("head-yaw", "head-pitch");
        ServiceModules.declare(ServoController.class, new ModuleCreator<ServoController>() {
            @Override
            public void createModule(Class<ServoController> moduleInterface,
                                     ModuleCreatedNotifier<ServoController> notifier) {
                notifier.notifyModuleCreated(servos);
            }
        });
        ServiceModules.declare(AngleCalibrator.class, new ModuleCreator<AngleCalibrator>() {
            @Override
            public void createModule(Class<AngleCalibrator> moduleInterface,
                                     ModuleCreatedNotifier<AngleCalibrator> notifier) {
                notifier.notifyModuleCreated(new AngleCalibratorStandIn(servos));
            }
        });
        ServiceModules.declare(MotionController.class, new ModuleCreator<MotionController>() {
            @Override
            public void createModule(Class<MotionController> moduleInterface,
                                     ModuleCreatedNotifier<MotionController> notifier) {
                notifier.notifyModuleCreated(new MotionStandIn());
            }
        });
        ServiceModules.declare(LightController.class, new ModuleCreator<LightController>() {
            @Override
            public void createModule(Class<LightController> moduleInterface,
                                     ModuleCreatedNotifier<LightController> notifier) {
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
        ServiceModules.declare(SensorController.class, new ModuleCreator<SensorController>() {
            @Override
            public void createModule(Class<SensorController> moduleInterface,
                                     ModuleCreatedNotifier<SensorController> notifier) {
                notifier.notifyModuleCreated(new SensorStandIn(
                        new SensorDevice.Builder("imu", "imu").build(),
                        new SensorDevice.Builder("head-touch", "touch").build(),
                        new SensorDevice.Builder("chin-touch", "touch").build()));
            }
        });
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
                notifier.notifyModuleCreated(new DiagnosticianStandIn(parts, "left-arm",
                        "right-arm"));
            }
        });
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
                notifier.notifyModuleCreated(new RechargingStandIn(power));
            }
        });
    }

}
