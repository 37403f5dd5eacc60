/*
 * Contract of the upgrade service's module. It reads the installed firmware without waiting,
 * detects newer packages through a Promise, and runs an upgrade that reports UpgradeProgress until
 * it ends. The group that detect resolves with can be wrapped in an UpgradeOption and passed to
 * upgrade.
 */
package com.calrorex.upgrade;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.List;

/**
 * The robot's firmware: what is installed, which newer packages there are, and installing them.
 * Declared as the module of the upgrade service.
 */
public interface UpgradeController {

    /**
     * The installed firmware, in the same Firmware form that FirmwareList carries.
     */
    List<Firmware> getFirmwareList();

    /**
     * @return the installed firmware of the name, or null for none
     */
    Firmware getFirmware(String name);

    /**
     * @return a promise of the packages newer than the installed firmware, an empty group for none
     */
    Promise<FirmwarePackageGroup, DetectionException> detect(DetectionOption option);

    /**
     * Sends progress steps, each an UpgradeProgress with a firmware name and percent, before it
     * resolves with no value or fails with UpgradeException.
     */
    ProgressivePromise<Void, UpgradeException, UpgradeProgress> upgrade(UpgradeOption option);

}
