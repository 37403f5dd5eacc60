package com.calrorex.example;

import android.app.Application;

import com.calrorex.audio.AudioPlayer;
import com.calrorex.emotion.EmotionController;
import com.calrorex.master.Master;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.ServoController;

import stubs.audio.AudioStandIn;
import stubs.emotion.EmotionStandIn;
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

        ServiceModules.declare(ServoController.class, new ModuleCreator<ServoController>() {
            @Override
            public void createModule(Class<ServoController> moduleInterface,
                                     ModuleCreatedNotifier<ServoController> notifier) {
                notifier.notifyModuleCreated(new ServoStandIn("head-yaw", "head-pitch"));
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
    }

}
