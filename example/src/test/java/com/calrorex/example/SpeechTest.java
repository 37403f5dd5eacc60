/*
 * Drives recognition, understanding, synthesis, voice listing and wake-up through the speech
 * manager. This is done once with the modules the app declares and once, in a manager from a new
 * ServiceFetcher, with every creator refusing so that the calls go to the speech services. setUp
 * starts the host and checks that the recognition and synthesis services each hold one competing
 * item. listensSpeaksAndUnderstands runs the same steps in both cases, and recognizerReleased asks
 * the competition manager whether the recognizer is held. Other tests cover the wake-up service
 * being destroyed before its detector is made, and a later recognition or synthesis cutting off
 * the one that is running.
 */
package com.calrorex.example;

import android.content.ContentValues;
import android.net.Uri;

import com.calrorex.Robot;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetingItemGroup;
import com.calrorex.competition.CompetitionManager;
import com.calrorex.manager.ServiceFetcher;
import com.calrorex.master.MasterConnection;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleCreator;
import com.calrorex.service.ServiceModules;
import com.calrorex.speech.RecognitionException;
import com.calrorex.speech.RecognitionOption;
import com.calrorex.speech.RecognitionProgress;
import com.calrorex.speech.RecognitionResult;
import com.calrorex.speech.Recognizer;
import com.calrorex.speech.SpeakingVoice;
import com.calrorex.speech.SpeechConstants;
import com.calrorex.speech.SpeechIntent;
import com.calrorex.speech.SpeechManager;
import com.calrorex.speech.SpeechSettings;
import com.calrorex.speech.SynthesisException;
import com.calrorex.speech.SynthesisProgress;
import com.calrorex.speech.Synthesizer;
import com.calrorex.speech.Understander;
import com.calrorex.speech.UnderstandingException;
import com.calrorex.speech.UnderstandingResult;
import com.calrorex.speech.WakeUp;
import com.calrorex.speech.WakeUpDetector;
import com.calrorex.speech.WakeUpListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.speech.RoomStandIn;

import static org.junit.Assert.assertEquals;

/**
 * Speech through the global context, as an app uses it: with the modules the app declares, and
 * through the speech services where an app has none.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    @Before
    public void setUp() {
        // Recognition and synthesis each hold one competing item, while understanding and wake-up
        // hold none.
        Map<String, String> states = ExampleHost.startServices(ExampleHost.boot());
        assertEquals("available, competing items [recognizer]", states.get("speech.recognition"));
        assertEquals("available, competing items [synthesizer]", states.get("speech.synthesis"));
        assertEquals("available, competing items []", states.get("speech.understanding"));
        assertEquals("available, competing items []", states.get("speech.wake_up"));
    }

    @Test
    public void theDeclaredModulesListenSpeakAndUnderstandAndTheSettingsAreRead() throws Exception {
        SpeechManager speech = Robot.globalContext().getSystemService("speech");
        listensSpeaksAndUnderstands(speech, false);

        SpeechSettings settings = speech.speechSettings();
        // The default settings before any update are single recognition mode and volume 50.
        assertEquals(RecognitionOption.MODE_SINGLE, settings.getRecognitionMode());
        assertEquals(50, settings.getSpeakingVolume());
        ContentValues values = new ContentValues();
        values.put(SpeechConstants.COLUMN_SPEAKING_VOICE_ID, "tenor");
        values.put(SpeechConstants.COLUMN_SPEAKING_VOLUME, 80);
        // Written through the content resolver at the configuration authority. The same settings
        // object then returns the new voice and volume, so it reads the current values rather than
        // a stored copy.
        RuntimeEnvironment.getApplication().getContentResolver().update(
                Uri.parse(SpeechConstants.AUTHORITY_CONFIGURATION), values, null, null);
        assertEquals("tenor", settings.getSpeakingVoiceId());
        assertEquals(80, settings.getSpeakingVolume());
    }

    @Test
    public void withoutModulesTheManagerCallsTheSpeechServices() throws Exception {
        // As in an app without the modules: each creator refuses, and the manager takes proxies.
        refuse(Recognizer.class);
        // Every speech module creator now throws when asked for a module.
        refuse(Synthesizer.class);
        refuse(Understander.class);
        refuse(WakeUpDetector.class);
        // A new manager is fetched, so it asks the refusing creators and falls back to the
        // services.
        SpeechManager speech = new ServiceFetcher(RuntimeEnvironment.getApplication())
                .getSystemService(Robot.globalContext(), "speech");

        listensSpeaksAndUnderstands(speech, true);
    }

    @Test
    public void theWakeUpServiceIsDestroyedBeforeItsDetectorIsMade() throws Exception {
        ModuleCreator<WakeUpDetector> declared =
                ServiceModules.getModuleCreator(WakeUpDetector.class);
        // A creator that makes the detector later, which here is after the service is gone.
        final List<ModuleCreatedNotifier<WakeUpDetector>> asked = new ArrayList<>();
        // The creator keeps the notifier and never makes the detector.
        ServiceModules.declare(WakeUpDetector.class, new ModuleCreator<WakeUpDetector>() {
            @Override
            public void createModule(Class<WakeUpDetector> moduleInterface,
                                     ModuleCreatedNotifier<WakeUpDetector> notifier) {
                asked.add(notifier);
            }
        });
        // Destroy, create, destroy: only the create asks the creator, so exactly one notifier is
        // expected.
        Run.fromMaster(MasterConnection.PATH_SERVICE_DESTROY, "service-name", "speech.wake_up");
        Run.fromMaster(MasterConnection.PATH_SERVICE_CREATE, "service-name", "speech.wake_up");
        Run.fromMaster(MasterConnection.PATH_SERVICE_DESTROY, "service-name", "speech.wake_up");
        // Waits until one notifier has been collected.
        Run.until(asked, 1);
        assertEquals(1, asked.size());

        // The app's own detector back: a master that starts the services now has the service
        // made again on it, which it answers only after the destroys have run.
        ServiceModules.declare(WakeUpDetector.class, declared);
        // Booting and starting the services again brings the wake-up service back as available
        // with the declared detector.
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("speech.wake_up"));
    }

    /**
     * Declares a creator that always throws, naming the module in its message.
     */
    private static <T> void refuse(Class<T> module) {
        ServiceModules.declare(module, new ModuleCreator<T>() {
            @Override
            public void createModule(Class<T> moduleInterface, ModuleCreatedNotifier<T> notifier) {
                throw new IllegalStateException("No " + moduleInterface.getSimpleName() + ".");
            }
        });
    }

    /**
     * Hears "Turn on the light!" said in the room, understands it, says that the light is on,
     * lists the voices and is woken up by "Hello, robot."; the recognizer is held at the master
     * while it listens only when the recognition goes through the service.
     */
    private static void listensSpeaksAndUnderstands(final SpeechManager speech,
                                                    boolean throughService) throws Exception {
        // Progress reports in the order they arrive, including the partial texts.
        final List<RecognitionProgress> recognized = new ArrayList<>();
        ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress>
                recognition = speech.recognize().progress(
                new ProgressCallback<RecognitionProgress>() {
                    @Override
                    public void onProgress(RecognitionProgress progress) {
                        recognized.add(progress);
                    }
                });
        // Idles at most 100 times for 10 ms each until the first report, which must say that
        // listening has begun.
        for (int i = 0; i < 100 && recognized.isEmpty(); i++) {
            ExampleHost.idle(10);
        }
        assertEquals(RecognitionProgress.PROGRESS_LISTENING, recognized.get(0).getProgress());
        // With declared modules the recognizer is not held at the master while it listens; through
        // the service it is.
        assertEquals(!throughService, recognizerReleased());
        RoomStandIn.say("Turn on the light!");
        assertEquals(1, Run.settled(recognition));
        assertEquals("turn on the light", recognition.get().getText());
        // The report just before the last one has the partial text "turn on the", without the
        // final word.
        assertEquals("turn on the", recognized.get(recognized.size() - 2).getText());

        Promise<UnderstandingResult, UnderstandingException> understanding =
                speech.understand(recognition.get().getText());
        assertEquals(1, Run.settled(understanding));
        SpeechIntent intent = understanding.get().getIntent();
        assertEquals("turn_on", intent.getName());
        assertEquals("light", intent.getParameters().getJsonObject().getString("object"));

        final List<Integer> spoken = new ArrayList<>();
        ProgressivePromise<Void, SynthesisException, SynthesisProgress> synthesis =
                speech.synthesize("The light is on.").progress(
                        new ProgressCallback<SynthesisProgress>() {
                            @Override
                            public void onProgress(SynthesisProgress progress) {
                                spoken.add(progress.getSpokenLength());
                            }
                        });
        assertEquals(1, Run.settled(synthesis));
        // One report per character: "The light is on." has 16 characters, so there are 16 reports
        // and the last spoken length is 16.
        assertEquals(16, spoken.size());
        assertEquals(16, (int) spoken.get(15));

        List<SpeakingVoice> voices = Run.offMain(new Callable<List<SpeakingVoice>>() {
            @Override
            public List<SpeakingVoice> call() {
                return speech.getSpeakingVoiceList();
            }
        });
        // The second voice listed is "tenor", the id the settings test writes.
        assertEquals("tenor", voices.get(1).getId());

        final List<String> wakeUps = new ArrayList<>();
        WakeUpListener listener = new WakeUpListener() {
            @Override
            public void onWakingUp(WakeUp wakeUp) {
                wakeUps.add(wakeUp.getWakeWord());
            }
        };
        speech.registerWakeUpListener(listener);
        RoomStandIn.say("Good morning.");
        // "Good morning." must not wake the robot. The wake word comes back in lower case without
        // punctuation, as "hello robot".
        RoomStandIn.say("Hello, robot.");
        // Idles at most 100 times for 10 ms each for a wake-up, then unregisters so later steps
        // are not heard.
        for (int i = 0; i < 100 && wakeUps.isEmpty(); i++) {
            ExampleHost.idle(10);
        }
        speech.unregisterWakeUpListener(listener);
        assertEquals("[hello robot]", wakeUps.toString());
    }

    private static boolean recognizerReleased() throws Exception {
        final CompetitionManager competition =
                Robot.globalContext().getSystemService("competition");
        // A group with the single recognizer item of the recognition service, checked through a
        // blocking query off the main thread.
        final CompetingItemGroup recognizer = new CompetingItemGroup.Builder()
                .addCompetingItem(new CompetingItem(SpeechConstants.SERVICE_RECOGNITION,
                        SpeechConstants.COMPETING_ITEM_RECOGNIZER))
                .build();
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return competition.isCompetingItemGroupReleased(recognizer);
            }
        });
    }

    @Test
    public void aLaterRecognitionOrSynthesisInterruptsTheRunningOne() {
        SpeechManager speech = Robot.globalContext().getSystemService("speech");

        ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress> first =
                speech.recognize();
        ProgressivePromise<RecognitionResult, RecognitionException, RecognitionProgress> second =
                speech.recognize();
        // The first recognition settles in state 2 once the second has started.
        assertEquals(2, Run.settled(first));
        ExampleHost.idle(10);
        RoomStandIn.say("Stop.");
        // The second one then completes when "Stop." is said.
        assertEquals(1, Run.settled(second));

        ProgressivePromise<Void, SynthesisException, SynthesisProgress> speaking =
                speech.synthesize("One moment, please.");
        // The first synthesis is given 100 ms to be speaking before "Done." is sent.
        ExampleHost.idle(100);
        assertEquals(1, Run.settled(speech.synthesize("Done.")));
        // The later synthesis completes, while the one it cut off settles in state 2.
        assertEquals(2, Run.settled(speaking));
    }

}
