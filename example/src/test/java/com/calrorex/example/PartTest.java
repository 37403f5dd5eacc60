/*
 * Tests the part service through the manager taken from the global robot context, after setUp
 * boots the host and checks that "part" starts available with no competing items. Blocking manager
 * queries go through Run.offMain, so the main thread's looper keeps turning while it waits for the
 * answer. One test covers listing all parts, filtering by type and single lookups. The other runs
 * a repair through the diagnosis service and records, in order, what one listener registered on
 * two parts hears.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.diagnosis.DiagnosisManager;
import com.calrorex.diagnosis.RepairException;
import com.calrorex.diagnosis.RepairProgress;
import com.calrorex.part.Part;
import com.calrorex.part.PartListener;
import com.calrorex.part.PartManager;
import com.calrorex.part.PartNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The robot's body parts through the global context, as an app uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class PartTest {

    /**
     * Set again in setUp for each test; its queries block, so the tests call them only from a
     * worker thread.
     */
    private PartManager mParts;

    @Before
    public void setUp() {
        // The startup report must show "part" available before any test touches the manager; a
        // different string here means the service set changed, not the behaviour under test.
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("part"));
        mParts = Robot.globalContext().getSystemService("part");
    }

    /**
     * Reduces parts to their ids in list order, so whole lists compare by plain string equality.
     */
    private static List<String> ids(List<Part> parts) {
        List<String> ids = new ArrayList<>();
        for (Part part : parts) {
            ids.add(part.getId());
        }
        return ids;
    }

    /**
     * isPartConnected blocks, so it runs on a worker while the main looper idles; for an unknown
     * id it answers false rather than throwing, as the "tail" check shows.
     */
    private boolean connected(final String partId) throws Exception {
        return Run.offMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mParts.isPartConnected(partId);
            }
        });
    }

    @Test
    public void thePartsAreListedAllAndByTypeAndGotOneByOne() throws Exception {
        List<List<String>> lists = Run.offMain(new Callable<List<List<String>>>() {
            @Override
            public List<List<String>> call() {
                // Both lists come from one worker call: the full list is ordered by id, and the
                // "arm" filter keeps only left-arm and right-arm.
                return Arrays.asList(ids(mParts.getPartList()), ids(mParts.getPartList("arm")));
            }
        });
        assertEquals(Arrays.asList("body", "head", "left-arm", "right-arm"), lists.get(0));
        assertEquals(Arrays.asList("left-arm", "right-arm"), lists.get(1));

        Part head = Run.offMain(new Callable<Part>() {
            @Override
            public Part call() throws PartNotFoundException {
                return mParts.getPart("head");
            }
        });
        assertEquals("head", head.getType());
        assertTrue(connected("head"));

        // An unknown id fails with PartNotFoundException, which FutureTask.get rethrows wrapped in
        // ExecutionException, so the cause is checked; fail() catches the case where nothing was
        // thrown.
        try {
            Run.offMain(new Callable<Part>() {
                @Override
                public Part call() throws PartNotFoundException {
                    return mParts.getPart("tail");
                }
            });
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof PartNotFoundException);
        }
        assertFalse(connected("tail"));
    }

    @Test
    public void aListenerHearsAPartDisconnectAndConnectAndItsParentsChildrenChange()
            throws Exception {
        final List<String> heard = new ArrayList<>();
        PartListener listener = new PartListener() {
            @Override
            public void onPartConnected(Part part) {
                heard.add("connected " + part.getId());
            }

            @Override
            public void onPartDisconnected(Part part) {
                heard.add("disconnected " + part.getId());
            }

            @Override
            public void onPartChildrenChanged(Part part) {
                heard.add("children changed " + part.getId());
            }
        };
        // One listener on two parts: left-arm reports its own disconnect and connect, and body
        // reports its children changing each time.
        mParts.registerListener("left-arm", listener);
        mParts.registerListener("body", listener);

        // A repair restarts the part: it disconnects it and connects it again.
        DiagnosisManager diagnosis = Robot.globalContext().getSystemService("diagnosis");
        ProgressivePromise<Void, RepairException, RepairProgress> repair =
                diagnosis.repair("left-arm");
        // After 50 ms of looper time the repair is midway: left-arm is down and not yet back.
        ExampleHost.idle(50);
        assertFalse(connected("left-arm"));
        assertEquals(1, Run.settled(repair));
        assertTrue(connected("left-arm"));
        // Exactly four events, in this order: each disconnect or connect of left-arm is followed
        // by a children change on body.
        assertEquals(Arrays.asList("disconnected left-arm", "children changed body",
                "connected left-arm", "children changed body"), heard);

        // A single unregister removes the listener from both parts, so a second repair adds
        // nothing and the count stays at four.
        mParts.unregisterListener(listener);
        Run.settle(diagnosis.repair("left-arm"));
        assertEquals(4, heard.size());
    }

}
