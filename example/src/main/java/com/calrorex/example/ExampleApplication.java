package com.calrorex.example;

import android.app.Application;

import com.calrorex.audio.AudioPlayer;
import com.calrorex.emotion.EmotionController;
import com.calrorex.light.LightController;
import com.calrorex.locomotion.LocomotionController;
import com.calrorex.master.Master;
import com.calrorex.motion.MotionController;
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

import stubs.audio.AudioStandIn;
import stubs.emotion.EmotionStandIn;
import stubs.light.LightStandIn;
import stubs.locomotion.LocomotionStandIn;
import stubs.motion.MotionStandIn;
import stubs.servo.AngleCalibratorStandIn;
import stubs.servo.ServoStandIn;
import stubs.speech.RecognizerStandIn;
import stubs.speech.SynthesizerStandIn;
import stubs.speech.UnderstanderStandIn;
import stubs.speech.WakeUpDetectorStandIn;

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
        final RecognizerStandIn recognizer = new RecognizerStandIn();
        ServiceModules.declare(Recognizer.class, new ModuleCreator<Recognizer>() {
            @Override
            public void createModule(Class<Recognizer> moduleInterface,
                                     ModuleCreatedNotifier<Recognizer> notifier) {
                notifier.notifyModuleCreated(recognizer);
            }
        });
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
