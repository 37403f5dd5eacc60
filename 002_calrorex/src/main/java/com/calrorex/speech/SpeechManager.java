/*
 * Assembles the speech facade from four modules: wake-up detector, synthesizer, recognizer and
 * understander. For each it asks ServiceModules for a creator and stores whatever the creator
 * passes to the callback in the matching BaseSpeechManager field. When the lookup or creation
 * throws ModuleNotFoundException or IllegalStateException, a proxy built on the RobotContext fills
 * that field instead. Speech settings always come from a SpeechSettingsProxy on the given Android
 * Context, and stopRecording forwards only when the chosen recognizer supports it.
 */
package com.calrorex.speech;

import android.content.Context;

import com.calrorex.context.RobotContext;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.ServiceModules;

public class SpeechManager extends BaseSpeechManager implements RecordingStoppable {
    /**
     * The second argument is cast to Context at the end, so a non-Context object throws
     * ClassCastException after all four modules are set up.
     */
    private SpeechManager(final RobotContext robotContext, Object context) {
        try {
            // The field is assigned only inside notifyModuleCreated; if the creator never calls
            // back, the field keeps whatever BaseSpeechManager gave it and no proxy is
            // substituted.
            ServiceModules.getModuleCreator(WakeUpDetector.class).createModule(WakeUpDetector.class,
                    new ModuleCreatedNotifier<WakeUpDetector>() {
                        @Override
                        public void notifyModuleCreated(WakeUpDetector wakeUpDetector) {
                            SpeechManager.this.mWakeUpDetector = wakeUpDetector;
                        }
                    });
        } catch (ModuleNotFoundException | IllegalStateException e) {
            LOGGER.w("Module WakeUpDetector NOT found, use WakeUpDetectorProxy.");
            mWakeUpDetector = new WakeUpDetectorProxy(robotContext);
        }
        try {
            ServiceModules.getModuleCreator(Synthesizer.class).createModule(Synthesizer.class,
                    new ModuleCreatedNotifier<Synthesizer>() {
                        @Override
                        public void notifyModuleCreated(Synthesizer synthesizer) {
                            SpeechManager.this.mSynthesizer = synthesizer;
                        }
                    });
        } catch (ModuleNotFoundException | IllegalStateException e) {
            LOGGER.w("Module Synthesizer NOT found, use SynthesizerProxy.");
            mSynthesizer = new SynthesizerProxy(robotContext);
        }
        try {
            ServiceModules.getModuleCreator(Recognizer.class).createModule(Recognizer.class,
                    new ModuleCreatedNotifier<Recognizer>() {
                        @Override
                        public void notifyModuleCreated(Recognizer recognizer) {
                            SpeechManager.this.mRecognizer = recognizer;
                        }
                    });
        } catch (ModuleNotFoundException | IllegalStateException e) {
            LOGGER.w("Module Recognizer NOT found, use RecognizerProxy.");
            mRecognizer = new RecognizerProxy(robotContext);
        }
        try {
            ServiceModules.getModuleCreator(Understander.class).createModule(Understander.class,
                    new ModuleCreatedNotifier<Understander>() {
                        @Override
                        public void notifyModuleCreated(Understander understander) {
                            SpeechManager.this.mUnderstander = understander;
                        }
                    });
        } catch (ModuleNotFoundException | IllegalStateException e) {
            LOGGER.w("module Understander NOT found, use UnderstanderProxy.");
            mUnderstander = new UnderstanderProxy(robotContext);
        }
        // Settings use the Android Context rather than the RobotContext used by the module
        // proxies.
        mSpeechSettings = new SpeechSettingsProxy((Context) context);
    }

    @Override
    public void stopRecording() {
        // A recognizer that does not implement RecordingStoppable, or a null one, makes this a
        // no-op because instanceof is false for both.
        if (mRecognizer instanceof RecordingStoppable)
            ((RecordingStoppable) mRecognizer).stopRecording();
    }
}
