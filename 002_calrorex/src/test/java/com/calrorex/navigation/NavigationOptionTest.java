/*
 * Checks that the navigation builders refuse a null destination and an empty map id.
 */
package com.calrorex.navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NavigationOptionTest {

    @Test
    public void theBuildersRefuseNoDestinationAndAMapWithoutId() {
        try {
            new NavigationOption.Builder(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The empty string counts as no id.
            new NavMap.Builder("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
