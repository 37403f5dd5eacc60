/*
 * Runs a system service that obtains a WakeUpDetector module and republishes its wake-up events.
 * On creation it asks ServiceModules for the module through a callback. The service is reported
 * available only once that callback stores the module, and it is marked unavailable if no module
 * is declared. Each wake-up the detector reports is published under the same action that
 * WakeUpDetectorProxy subscribes to. On destruction the service unregisters its listener and, when
 * the module supports it, destroys the module.
 */
package com.calrorex.speech.service;

import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.speech.WakeUp;
import com.calrorex.speech.WakeUpDetector;
import com.calrorex.speech.WakeUpListener;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

public class WakeUpSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("WakeUpSystemService");

    /**
     * A single listener instance, so the same object that is registered is later unregistered.
     */
    private final TheWakeUpListener mListener = new TheWakeUpListener();

    /**
     * Null until the creation callback runs; volatile so onServiceDestroy sees the callback's
     * write even when it runs on another thread.
     */
    private volatile WakeUpDetector mWakeUpDetector;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        try {
            ServiceModules.getModuleCreator(WakeUpDetector.class).createModule(
                    WakeUpDetector.class, new ModuleCreatedNotifier<WakeUpDetector>() {
                @Override
                public void notifyModuleCreated(WakeUpDetector module) {
                    LOGGER.i("Service module WakeUpDetector created.");
                    // Stored before notifyServiceAvailable so the field is set once the service is
                    // reported available; the listener is registered last, so wake-ups reach
                    // publish only after that.
                    mWakeUpDetector = module;
                    notifyServiceAvailable();
                    mWakeUpDetector.registerListener(mListener);
                }
            });
        } catch (ModuleNotFoundException e) {
            // A missing module leaves mWakeUpDetector null, which onServiceDestroy checks for.
            LOGGER.e("Service is unavailable due to module WakeUpDetector NOT found.");
            notifyServiceUnavailable(
                    "Unavailable service. "
                            + "Module(WakeUpDetector) of the service is NOT declared.");
        }
    }

    @Override
    protected void onServiceDestroy() {
        // Nothing to release when no module was declared or it has not been created yet.
        if (mWakeUpDetector == null) {
            return;
        }
        mWakeUpDetector.unregisterListener(mListener);
        // Only modules that implement ModuleDestroyable are torn down; other modules just lose the
        // listener.
        if (mWakeUpDetector instanceof ModuleDestroyable) {
            mWakeUpDetector.unregisterListener(mListener);
            ((ModuleDestroyable) mWakeUpDetector).destroyModule();
            LOGGER.i("Service module WakeUpDetector destroyed.");
        }
    }

    private class TheWakeUpListener implements WakeUpListener {

        @Override
        public void onWakingUp(WakeUp wakeUp) {
            publish(
                    "event.action.speech.WAKE_UP",
                    wakeUp,
                    "content-type/parcelable");
        }
    }
}
