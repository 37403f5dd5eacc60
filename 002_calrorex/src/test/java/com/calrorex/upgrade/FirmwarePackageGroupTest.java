/*
 * Checks that the upgrade builders throw IllegalArgumentException for a null first argument to
 * Firmware.Builder, an empty first argument to FirmwarePackage.Builder, a size of -1 on an
 * otherwise accepted package builder, and a null package added to a FirmwarePackageGroup. Any case
 * that does not throw reaches fail().
 */
package com.calrorex.upgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FirmwarePackageGroupTest {

    @Test
    public void theBuildersRefuseNamelessFirmwareANegativeSizeAndNoPackage() {
        try {
            new Firmware.Builder(null, "1.0.0");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new FirmwarePackage.Builder("", "1.0.0");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new FirmwarePackage.Builder("main-board", "1.1.0").setSize(-1L);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new FirmwarePackageGroup.Builder().addPackage(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

}
