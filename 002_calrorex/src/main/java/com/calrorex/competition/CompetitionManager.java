/*
 * A thin front for competition watching: every method forwards to one CompetitionObservable, taken
 * from Unsafe.get() when the manager is built. Registering, unregistering and the released query
 * all act on that observable's shared state.
 */
package com.calrorex.competition;

import com.calrorex.context.RobotContext;
import com.calrorex.master.Unsafe;

/**
 * Watches groups of competing items: a listener hears when calls of some session take a group's
 * items (acquired) and when none holds them any more (released).
 */
public class CompetitionManager {

    public static final String SERVICE = "competition";

    private final CompetitionObservable mObservable;

    private CompetitionManager(RobotContext robotContext) {
        // The observable is fetched once here and is shared by every call below.
        mObservable = Unsafe.get().getCompetitionObservable();
    }

    public void registerCompetitionListener(CompetitionListener listener, CompetingItemGroup group) {
        // One listener may be registered for several groups, since unregistering removes it from
        // all of them.
        mObservable.registerCompetitionListener(listener, group);
    }

    /**
     * Removes the listener from every group.
     */
    public void unregisterCompetitionListener(CompetitionListener listener) {
        mObservable.unregisterCompetitionListener(listener);
    }

    /**
     * Asks the master; must not run on the main thread. A failed call answers false.
     */
    public boolean isCompetingItemGroupReleased(CompetingItemGroup group) {
        return mObservable.isCompetingItemGroupReleased(group);
    }

}
