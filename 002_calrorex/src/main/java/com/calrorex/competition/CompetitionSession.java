/*
 * Holds a list of competing items under an id made from System.nanoTime with a trailing dash.
 * Items are added only by the constructor. A null or empty list, or two items with the same
 * service and item id, makes construction throw.
 */
package com.calrorex.competition;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class CompetitionSession {

    private final LinkedList<CompetingItem> mCompetingItems = new LinkedList<>();
    private final String mSessionId;

    public CompetitionSession(List<CompetingItem> competingList) {
        mSessionId = System.nanoTime() + "-";

        addCompetingItems(competingList);
    }

    private CompetitionSession addCompetingItems(List<CompetingItem> competingList) {
        if (competingList == null || competingList.isEmpty()) {
            throw new IllegalArgumentException("Argument competing is null.");
        }

        synchronized (this) {
            for (CompetingItem competingItem : competingList) {
                if (containsCompetingRefLocked(competingItem)) {
                    throw new IllegalStateException(
                            competingItem.getClass() + " has been added to the session.");
                }

                mCompetingItems.add(competingItem);
            }
        }

        return this;
    }

    /**
     * Builds a key set of service plus item id from the items added so far and checks the new
     * item's key against it. For example, service "audio" with item "stream.music" gives
     * "audiostream.music". The set is rebuilt on every call.
     */
    private boolean containsCompetingRefLocked(CompetingItem competingItem) {
        HashSet<String> serviceItemSet = new HashSet<>();

        for (CompetingItem item : mCompetingItems) {
            serviceItemSet.add(item.getService() + item.getItemId());
        }

        return serviceItemSet.contains(competingItem.getService() + competingItem.getItemId());
    }

    public String getSessionId() {
        synchronized (this) {
            return mSessionId;
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<CompetingItem> getCompetingItems() {
        synchronized (this) {
            return mCompetingItems;
        }
    }
}
