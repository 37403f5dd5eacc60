package com.calrorex.example;

import android.app.Application;

import com.calrorex.locomotion.LocomotionController;
import com.calrorex.master.Master;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.ServoController;

import stubs.locomotion.LocomotionStandIn;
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
        ServiceModules.declare(LocomotionController.class, new ModuleCreator<LocomotionController>() {
            @Override
            public void createModule(Class<LocomotionController> moduleInterface,
                                     ModuleCreatedNotifier<LocomotionController> notifier) {
                notifier.notifyModuleCreated(new LocomotionStandIn(30F));
            }
        });
    }

}
