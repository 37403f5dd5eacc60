/*
 * A pair of callbacks registered per group through CompetitionManager. Each call receives the
 * group whose state changed.
 */
package com.calrorex.competition;

/**
 * Told, on the main thread, when a watched competing item group is acquired or released.
 */
public interface CompetitionListener {

    void onCompetingItemGroupAcquired(CompetingItemGroup competingItemGroup);

    void onCompetingItemGroupReleased(CompetingItemGroup competingItemGroup);

}
