package com.calrorex.service;

import com.calrorex.competition.CompetingItem;

import java.util.List;

/**
 * Calls one named service.
 */
public interface ServiceProxy {

    /**
     * @return the items of the competition session the calls run in, or null without one
     */
    List<CompetingItem> getCompetingItems();

}
