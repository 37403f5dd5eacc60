/*
 * Registers a listener on a competing item group that holds the servo service's head-yaw item,
 * then drives servo rotations to show when the group is acquired and released. Rotating another
 * servo leaves the listener silent. A head-yaw rotation yields an acquired notice while it runs
 * and a released notice once it settles, and isCompetingItemGroupReleased follows the same
 * transitions. After the listener is unregistered, notices injected as if from the master are no
 * longer heard.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.competition.CompetingItem;
import com.calrorex.competition.CompetingItemGroup;
import com.calrorex.competition.CompetitionListener;
import com.calrorex.competition.CompetitionManager;
import com.calrorex.master.MasterConnection;
import com.calrorex.servo.RotationProgress;
import com.calrorex.servo.ServoException;
import com.calrorex.servo.ServoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A group of competing items as calls in competition sessions take and free them.
 */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    @Test
    public void aListenerHearsItsGroupAcquiredAndReleasedByCalls() throws Exception {
        ExampleHost.startServices(ExampleHost.boot());
        final CompetitionManager competition =
                Robot.globalContext().getSystemService("competition");
        ServoManager servo = Robot.globalContext().getSystemService("servo");
        // The group holds exactly one item, servo-head-yaw of the servo service, and its getId()
        // is the id embedded in every recorded message.
        final CompetingItemGroup yaw = new CompetingItemGroup.Builder()
                .addCompetingItem(new CompetingItem("servo", "servo-head-yaw"))
                .build();
        final List<String> heard = new ArrayList<>();
        CompetitionListener listener = new CompetitionListener() {
            @Override
            public void onCompetingItemGroupAcquired(CompetingItemGroup group) {
                heard.add("acquired " + group.getId());
            }

            @Override
            public void onCompetingItemGroupReleased(CompetingItemGroup group) {
                heard.add("released " + group.getId());
            }
        };
        // Registered before any rotation, so both transitions of the head-yaw rotation are
        // recorded.
        competition.registerCompetitionListener(listener, yaw);
        // The synchronous released query is wrapped in a Callable so that it runs through
        // Run.offMain, as the other synchronous queries in these tests do.
        Callable<Boolean> released = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return competition.isCompetingItemGroupReleased(yaw);
            }
        };

        // head-pitch is not in the group, so even a fully settled rotation of it must leave heard
        // empty.
        Run.settle(servo.rotateTo("head-pitch", 10f));
        assertTrue(heard.isEmpty());

        ProgressivePromise<Void, ServoException, RotationProgress> rotation =
                servo.rotateTo("head-yaw", 30f);
        // The head-yaw rotation is left unsettled; after idle(100) the acquired notice must be the
        // only entry, and the group must not read as released.
        ExampleHost.idle(100);
        assertEquals("[acquired " + yaw.getId() + "]", heard.toString());
        assertFalse(Run.offMain(released));

        Run.settle(rotation);
        // The released notice arrives after the rotation settles, so a short idle runs before
        // heard is checked.
        ExampleHost.idle(10);
        assertEquals("[acquired " + yaw.getId() + ", released " + yaw.getId() + "]",
                heard.toString());
        assertTrue(Run.offMain(released));

        // The master's notices for the group come after its last listener has left.
        competition.unregisterCompetitionListener(listener);
        // Both notices carry the group id under the key competing-item-group.id; heard must keep
        // exactly its two earlier entries, which shows nothing reached the removed listener.
        Run.fromMaster(MasterConnection.PATH_COMPETING_ITEM_GROUP_ACQUIRED,
                "competing-item-group.id", yaw.getId());
        Run.fromMaster(MasterConnection.PATH_COMPETING_ITEM_GROUP_RELEASED,
                "competing-item-group.id", yaw.getId());
        ExampleHost.idle(10);
        assertEquals("[acquired " + yaw.getId() + ", released " + yaw.getId() + "]",
                heard.toString());
    }

}
