/*
 * Turns plain ids into competing items of one fixed service by prefixing each id, then hands the
 * item list to a new CompetitionSession. Service and prefix are fixed at construction, so one
 * allocator can serve many sessions over the same family of items.
 */
package com.calrorex.competition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Makes competition sessions over items of one service whose ids share a prefix, e.g.
 * ("servo", "servo-") turns id "a" into item ("servo", "servo-a").
 */
public class SessionAllocator {

    private final String mService;
    private final String mItemIdPrefix;

    public SessionAllocator(String service, String itemIdPrefix) {
        mService = service;
        mItemIdPrefix = itemIdPrefix;
    }

    /**
     * Each call makes a new session. Repeated ids collapse to one item, in first-seen order,
     * because CompetitionSession rejects a repeated item. An empty collection throws
     * IllegalArgumentException from CompetitionSession.
     */
    public CompetitionSession allocate(Collection<String> ids) {
        List<CompetingItem> competingItems = new ArrayList<>();
        // The LinkedHashSet drops repeats but keeps first-seen order. For example, ids [a, b, a]
        // give items for a and then b.
        for (String id : new LinkedHashSet<>(ids)) {
            // No separator is inserted between prefix and id, so the prefix must carry its own.
            competingItems.add(new CompetingItem(mService, mItemIdPrefix + id));
        }

        return new CompetitionSession(competingItems);
    }

}
