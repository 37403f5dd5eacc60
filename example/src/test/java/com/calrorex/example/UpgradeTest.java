/*
 * Drives the upgrade service through a ParcelableCallAdapter as a client would. It lists the
 * installed firmware, reads versions, detects an upgrade, installs it while recording progress,
 * and checks that an upgrade of no packages is refused. Sync calls go through Run.offMain, and
 * asynchronous calls return promises that Run.settle waits on before their result or failure is
 * read. setUp starts the services and asserts the upgrade service is available before it makes the
 * adapter for that test.
 */
package com.calrorex.example;

import com.calrorex.Robot;
import com.calrorex.async.FailCallback;
import com.calrorex.async.ProgressCallback;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.StringValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.upgrade.DetectionOption;
import com.calrorex.upgrade.Firmware;
import com.calrorex.upgrade.FirmwareList;
import com.calrorex.upgrade.FirmwarePackageGroup;
import com.calrorex.upgrade.UpgradeOption;
import com.calrorex.upgrade.UpgradeProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The firmware upgrade through the service's paths, as a client calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Returns each CallException unchanged, so a failed promise keeps the code the service gave,
     * and the refusal test reads that code.
     */
    private static final CallAdapter.FConverter<CallException> AS_IS =
            new CallAdapter.FConverter<CallException>() {
                @Override
                public CallException convertFail(CallException e) {
                    return e;
                }
            };

    private ParcelableCallAdapter mUpgrade;

    @Before
    public void setUp() {
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("upgrade"));
        mUpgrade = new ParcelableCallAdapter(Robot.globalContext(), "upgrade");
    }

    /**
     * Reads one firmware's version: the name goes to /firmware as a StringValue, and the Firmware
     * that comes back gives the version.
     */
    private String version(final String name) throws Exception {
        return Run.offMain(new Callable<Firmware>() {
            @Override
            public Firmware call() throws CallException {
                return mUpgrade.syncCall("/firmware", new StringValue(name), Firmware.class);
            }
        }).getVersion();
    }

    @Test
    public void anUpgradeFoundByDetectionIsInstalledWithProgress() throws Exception {
        List<String> installed = new ArrayList<>();
        for (Firmware firmware : Run.offMain(new Callable<FirmwareList>() {
            @Override
            public FirmwareList call() throws CallException {
                return mUpgrade.syncCall("/firmware/list", FirmwareList.class);
            }
        }).getFirmwareList()) {
            installed.add(firmware.getName());
        }
        // The list order is asserted too: main-board comes before head-board.
        assertEquals(Arrays.asList("main-board", "head-board"), installed);
        assertEquals("1.0.0", version("main-board"));

        Promise<FirmwarePackageGroup, CallException> detection = mUpgrade.call(
                "/firmware/upgrade/detect", new DetectionOption.Builder().build(),
                FirmwarePackageGroup.class, AS_IS);
        // Waits for detection to finish so that get reads a result; the default option finds one
        // package.
        Run.settle(detection);
        FirmwarePackageGroup group = detection.get();
        assertEquals(1, group.getPackageCount());

        final List<String> progress = new ArrayList<>();
        ProgressivePromise<Void, CallException, UpgradeProgress> upgrade = mUpgrade.callStickily(
                "/firmware/list/upgrade", new UpgradeOption.Builder(group).build(),
                UpgradeProgress.class, AS_IS);
        // The listener is added after the call is made, yet the assertion below expects all four
        // steps, so the test relies on earlier progress reaching a late listener.
        upgrade.progress(new ProgressCallback<UpgradeProgress>() {
            @Override
            public void onProgress(UpgradeProgress p) {
                progress.add(p.getFirmwareName() + " " + p.getPercent());
            }
        });
        assertEquals(1, Run.settled(upgrade));
        // Progress comes in quarters and only for main-board, the one package detected; the
        // upgrade then moves main-board from 1.0.0 to 1.1.0.
        assertEquals(Arrays.asList("main-board 25", "main-board 50", "main-board 75",
                "main-board 100"), progress);
        assertEquals("1.1.0", version("main-board"));
    }

    @Test
    public void anUpgradeOfNoPackagesIsRefused() {
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals, yet it must hand back the failure.
        final CallException[] failure = new CallException[1];
        ProgressivePromise<Void, CallException, UpgradeProgress> upgrade = mUpgrade.callStickily(
                "/firmware/list/upgrade",
                new UpgradeOption.Builder(new FirmwarePackageGroup.Builder().build()).build(),
                UpgradeProgress.class, AS_IS);
        upgrade.fail(new FailCallback<CallException>() {
            @Override
            public void onFail(CallException e) {
                failure[0] = e;
            }
        });
        Run.settle(upgrade);
        // If the promise did not fail, failure[0] stays null and getCode throws, which fails the
        // test.
        assertEquals(CallException.CODE_ILLEGAL_ARGUMENT, failure[0].getCode());
    }

}
