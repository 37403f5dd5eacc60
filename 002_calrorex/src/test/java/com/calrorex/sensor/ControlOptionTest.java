/*
 * Checks that ControlOption.Builder throws IllegalArgumentException when either its first or its
 * second argument is null or empty. Each of the four cases must throw, or fail() ends the test.
 */
package com.calrorex.sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ControlOptionTest {

    @Test
    public void theBuilderRefusesNoSensorAndNoCommand() {
        String[][] illegal = {{null, "reset"}, {"", "reset"}, {"imu", null}, {"imu", ""}};
        for (String[] args : illegal) {
            try {
                new ControlOption.Builder(args[0], args[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

}
