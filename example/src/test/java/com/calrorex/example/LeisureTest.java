/*
 * Initialises the leisure manager with the example application, then checks what the board from
 * LeisureStandIn.getInstance() records and what the leisure calls return. Wakeups and prohibitions
 * are read back from the board, while updates and enable calls are settled through Run and read
 * back with getLeisure and getLeisures. The rejection helper formats failures, which reach the
 * caller through the promise's fail callback whether the manager or the service refuses the call.
 */
package com.calrorex.example;

import android.os.RemoteException;

import com.calrorex.async.FailCallback;
import com.calrorex.async.Promise;
import com.velrerix.cruzr.sys.cruzrleisure.callback.IinitListener;
import com.velrerix.cruzr.sys.cruzrleisure.entity.Leisure;
import com.velrerix.cruzr.sys.cruzrleisure.entity.LeisureOptions;
import com.velrerix.cruzr.sys.cruzrleisure.leisure.LeisureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.leisure.LeisureStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The leisure SDK against the system-service app's stand-in, reached through Hermes.
 */
@RunWith(RobolectricTestRunner.class)
public class LeisureTest {

    @Test
    public void theLeisureServiceHearsWakeupsProhibitionsAndUpdatesOfItsLeisures() {
        ExampleHost.boot();
        LeisureManager leisure = LeisureManager.get();
        final List<String> heard = new ArrayList<>();
        leisure.init(RuntimeEnvironment.getApplication(), new IinitListener() {
            @Override
            public void onInit() {
                heard.add("init");
            }
        });
        // Run.until is given the list and the count 1, the single entry onInit adds, and
        // isConnected is checked only after that.
        Run.until(heard, 1);
        assertTrue(leisure.isConnected());

        LeisureStandIn board = LeisureStandIn.getInstance();
        leisure.wakeup();
        leisure.wakeup("greeter");
        // A wakeup without a skill records the package name; a wakeup with a skill records the
        // package name, a slash and the skill name.
        assertEquals("[com.calrorex.example, com.calrorex.example/greeter]",
                board.getWakeups().toString());
        leisure.prohibitedLeisure();
        assertEquals("[com.calrorex.example]", board.getProhibiting().toString());
        leisure.unProhibitedLeisure();
        // unProhibitedLeisure removes the package from the prohibiting list, which leaves it
        // empty.
        assertTrue(board.getProhibiting().isEmpty());

        // Two updates to the same key merge: priority 3 from the first and time 9 from the second
        // both remain, and enableLeisure(false) sets isOpen to false.
        assertEquals(1, Run.settled(leisure.update(new LeisureOptions.Builder().key("dance")
                .priority(3).build())));
        assertEquals(1, Run.settled(leisure.update(new LeisureOptions.Builder().key("dance")
                .time(9).build())));
        assertEquals(1, Run.settled(leisure.enableLeisure("dance", false)));
        Leisure dance = leisure.getLeisure("dance");
        assertEquals(3, dance.priority);
        assertEquals(9, dance.time);
        assertFalse(dance.isOpen);
        assertEquals(1, Run.settled(leisure.update(new LeisureOptions.Builder().key("sing")
                .build())));
        // getLeisures lists dance before sing, and sing, updated with a key alone, reads priority
        // 5.
        List<Leisure> all = leisure.getLeisures();
        assertEquals("dance", all.get(0).key);
        assertEquals("sing", all.get(1).key);
        assertEquals(5, all.get(1).priority);

        // Rejected: by the service, and before any call for want of options or a key.
        assertEquals("RemoteException: No leisure walk of com.calrorex.example",
                rejection(leisure.enableLeisure("walk", true)));
        // Both refusals still arrive as a failed promise rather than a thrown exception, with the
        // exception's class and message kept.
        assertEquals("NullPointerException: LeisureOptions can not be null !!",
                rejection(leisure.update(null)));
        assertEquals("IllegalAccessException: LeisureOptions key can not be null !!",
                rejection(leisure.update(new LeisureOptions.Builder().priority(1).build())));
    }

    /**
     * Returns the exception's simple class name, a colon and its message, or null if the promise
     * never fails.
     */
    private static String rejection(Promise<Void, Exception> promise) {
        final String[] rejection = new String[1];
        promise.fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception e) {
                rejection[0] = e.getClass().getSimpleName() + ": " + e.getMessage();
            }
        });
        Run.settle(promise);
        return rejection[0];
    }

}
