/*
 * Exercises the diagnosis manager. It diagnoses one or several parts with per-part progress,
 * repairs a part with percentage progress, attaches a listener that hears every diagnosis, and
 * checks how empty and unknown input are refused. The verdicts helper attaches a done callback
 * that turns a single Diagnosis or a list of them into strings such as "head sound", then settles
 * the promise, so the list is complete when the helper returns. The tests expect right-arm to
 * diagnose faulty, head and body sound, and a repaired left-arm sound.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.DoneCallback;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.diagnosis.Diagnosis;
import com.calrorex.diagnosis.DiagnosisException;
import com.calrorex.diagnosis.DiagnosisListener;
import com.calrorex.diagnosis.DiagnosisManager;
import com.calrorex.diagnosis.DiagnosisProgress;
import com.calrorex.diagnosis.RepairException;
import com.calrorex.diagnosis.RepairProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Diagnosis and repair of the robot's parts through the global context, as an app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

    private DiagnosisManager mDiagnosis;

    @Before
    public void setUp() {
        // The diagnosis service must report itself available with no competing items; this is
        // checked before every test.
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("diagnosis"));
        mDiagnosis = Robot.globalContext().getSystemService("diagnosis");
    }

    /**
     * Gives the part id followed by " faulty" or " sound", for example "right-arm faulty".
     */
    private static String verdict(Diagnosis diagnosis) {
        return diagnosis.getPartId() + (diagnosis.isFaulty() ? " faulty" : " sound");
    }

    /**
     * Settles the promise and tells its verdicts.
     */
    private static List<String> verdicts(
            ProgressivePromise<?, DiagnosisException, DiagnosisProgress> promise) {
        final List<String> verdicts = new ArrayList<>();
        // The callback takes Object because the promise's result type is a wildcard:
        // diagnose(String) resolves to one Diagnosis and diagnose(List) resolves to a list of
        // them.
        promise.done(new DoneCallback<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDone(Object result) {
                // A single Diagnosis is wrapped in a one-element list, and any other result is
                // cast unchecked to List<Diagnosis>, hence the suppressed warning.
                List<Diagnosis> diagnoses = result instanceof Diagnosis
                        ? Collections.singletonList((Diagnosis) result) : (List<Diagnosis>) result;
                for (Diagnosis diagnosis : diagnoses) {
                    verdicts.add(verdict(diagnosis));
                }
            }
        });
        // The done callback is attached before settling, so the verdicts are collected. settled
        // must return 1, the value these tests pair with a resolved promise; otherwise the helper
        // fails the test.
        assertEquals(1, Run.settled(promise));
        return verdicts;
    }

    @Test
    public void partsAreDiagnosedOneOrSeveralWithProgress() {
        ProgressivePromise<List<Diagnosis>, DiagnosisException, DiagnosisProgress> several =
                mDiagnosis.diagnose(Arrays.asList("head", "right-arm"));
        final List<String> diagnosing = new ArrayList<>();
        several.progress(new ProgressCallback<DiagnosisProgress>() {
            @Override
            public void onProgress(DiagnosisProgress progress) {
                diagnosing.add(progress.getPartId());
            }
        });
        // Verdicts come back in the order the parts were requested, and progress names each part
        // once, in that same order.
        assertEquals(Arrays.asList("head sound", "right-arm faulty"), verdicts(several));
        assertEquals(Arrays.asList("head", "right-arm"), diagnosing);

        assertEquals(Collections.singletonList("body sound"),
                verdicts(mDiagnosis.diagnose("body")));
    }

    @Test
    public void aRepairReportsProgressAndLeavesThePartSound() {
        ProgressivePromise<Void, RepairException, RepairProgress> repair =
                mDiagnosis.repair("left-arm");
        final List<Integer> percents = new ArrayList<>();
        repair.progress(new ProgressCallback<RepairProgress>() {
            @Override
            public void onProgress(RepairProgress progress) {
                percents.add(progress.getPercent());
            }
        });
        assertEquals(1, Run.settled(repair));
        // Repair progress must be exactly four steps of 25 percent, ending at 100.
        assertEquals(Arrays.asList(25, 50, 75, 100), percents);

        assertEquals(Collections.singletonList("left-arm sound"),
                verdicts(mDiagnosis.diagnose("left-arm")));
    }

    @Test
    public void aListenerOfEveryPartHearsEachDiagnosisMade() throws Exception {
        final List<String> heard = new ArrayList<>();
        final DiagnosisListener listener = new DiagnosisListener() {
            @Override
            public void onDiagnosed(Diagnosis diagnosis) {
                heard.add(verdict(diagnosis));
            }
        };
        // With no part named, the listener is registered for every part the part service lists.
        Run.offMain(new Callable<Void>() {
            @Override
            public Void call() {
                // registerListener runs through Run.offMain, while diagnose below is called
                // directly from the test thread.
                mDiagnosis.registerListener(listener);
                return null;
            }
        });

        // Settling the diagnosis is not enough for the listener to have been called, so the loop
        // idles in steps of 10, at most 100 times, until two verdicts have arrived.
        Run.settle(mDiagnosis.diagnose(Arrays.asList("right-arm", "body")));
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            ExampleHost.idle(10);
        }
        // The listener hears the parts in request order, with the same verdicts that diagnose
        // itself resolves to.
        assertEquals(Arrays.asList("right-arm faulty", "body sound"), heard);
        mDiagnosis.unregisterListener(listener);
    }

    @Test
    public void noPartsAreRefusedAndAnUnknownPartIsNotFound() {
        try {
            // An empty list makes diagnose throw IllegalArgumentException synchronously, so no
            // promise is returned; reaching fail() means the call was accepted.
            mDiagnosis.diagnose(Collections.<String>emptyList());
            fail();
        } catch (IllegalArgumentException expected) {
            // refused before any call
        }

        final DiagnosisException[] failure = new DiagnosisException[1];
        ProgressivePromise<Diagnosis, DiagnosisException, DiagnosisProgress> diagnosis =
                mDiagnosis.diagnose("tail");
        diagnosis.fail(new FailCallback<DiagnosisException>() {
            @Override
            public void onFail(DiagnosisException e) {
                failure[0] = e;
            }
        });
        // An unknown part fails the promise instead of throwing: settled returns 2, and the fail
        // callback holds CODE_PART_NOT_FOUND.
        assertEquals(2, Run.settled(diagnosis));
        assertEquals(DiagnosisException.CODE_PART_NOT_FOUND, failure[0].getCode());
    }

}
