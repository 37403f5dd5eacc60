/*
 * Checks the session's input rules, and that the allocator folds repeated names into one item.
 */
package com.calrorex.competition;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CompetitionSessionTest {

    @Test
    public void aSessionRefusesNoItemsAndDuplicateItems() {
        try {
            // An empty list is an argument error, while a duplicate item is a state error.
            new CompetitionSession(Collections.<CompetingItem>emptyList());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new CompetitionSession(Arrays.asList(new CompetingItem("servo", "servo-a"),
                    new CompetingItem("servo", "servo-a")));
            fail();
        } catch (IllegalStateException expected) {
        }

        // Three names with "a" twice give two items.
        assertEquals(2, new SessionAllocator("servo", "servo-")
                .allocate(Arrays.asList("a", "b", "a")).getCompetingItems().size());
    }

}
