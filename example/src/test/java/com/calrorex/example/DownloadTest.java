/*
 * Drives the firmware-download service through raw call paths with a ParcelableCallAdapter, and
 * follows its broadcast state and progress events. A group of two packages is readied, started,
 * stopped and cleared in turn, and the service's read paths are queried between the steps. A
 * second test checks that an empty group is refused with CODE_ILLEGAL_ARGUMENT. The settled helper
 * posts to "/firmware/package/group/download/" plus an operation name, and read makes a
 * synchronous call off the main thread and returns the Parcelable result.
 */
package com.calrorex.example;

import android.os.Parcelable;

import com.calrorex.Robot;
import com.calrorex.async.Promise;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.transport.message.CallException;
import com.calrorex.upgrade.DownloadProgress;
import com.calrorex.upgrade.DownloadState;
import com.calrorex.upgrade.FirmwarePackage;
import com.calrorex.upgrade.FirmwarePackageGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The firmware package download through the service's paths and events, as a client uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Passes call failures through unchanged, so promises from mDownload.call fail with the
     * CallException itself and its code can be read directly.
     */
    private static final CallAdapter.FConverter<CallException> AS_IS =
            new CallAdapter.FConverter<CallException>() {
                @Override
                public CallException convertFail(CallException e) {
                    return e;
                }
            };

    private ParcelableCallAdapter mDownload;

    @Before
    public void setUp() {
        assertEquals("available, competing items []",
                ExampleHost.startServices(ExampleHost.boot()).get("upgrade.firmware-download"));
        // The adapter addresses the service by the same name whose status setUp has just asserted.
        mDownload = new ParcelableCallAdapter(Robot.globalContext(), "upgrade.firmware-download");
    }

    /**
     * syncCall runs inside Run.offMain and returns the result as the requested Parcelable class.
     */
    private <T extends Parcelable> T read(final String path, final Class<T> clazz)
            throws Exception {
        return Run.offMain(new Callable<T>() {
            @Override
            public T call() throws CallException {
                return mDownload.syncCall(path, clazz);
            }
        });
    }

    /**
     * Operations that need no payload pass a null group, as in settled("start", null).
     */
    private int settled(String operation, FirmwarePackageGroup group) {
        return Run.settled(
                mDownload.call("/firmware/package/group/download/" + operation, group, AS_IS));
    }

    @Test
    public void aReadiedGroupDownloadsUntilStoppedAndIsCleared() throws Exception {
        final List<Integer> states = new ArrayList<>();
        final List<Long> downloaded = new ArrayList<>();
        // Both receivers are subscribed before ready is called, so the first state change,
        // STATE_READY, is already recorded.
        Robot.globalContext().subscribe(new EventReceiver<DownloadState>() {
            @Override
            public void onReceive(RobotContext context, String action, DownloadState state) {
                states.add(state.getState());
            }
        }, DownloadState.class, "event.action.FIRMWARE_DOWNLOAD_STATE_CHANGE");
        Robot.globalContext().subscribe(new EventReceiver<DownloadProgress>() {
            @Override
            public void onReceive(RobotContext context, String action, DownloadProgress p) {
                downloaded.add(p.getDownloadedBytes());
            }
        }, DownloadProgress.class, "event.action.FIRMWARE_DOWNLOAD_PROGRESS_CHANGE");

        // The package sizes, 400000 and 600000, add up to the 1000000 total bytes checked after
        // the download starts.
        assertEquals(1, settled("ready", new FirmwarePackageGroup.Builder()
                .addPackage(new FirmwarePackage.Builder("main-board", "1.1.0")
                        .setSize(400000L).build())
                .addPackage(new FirmwarePackage.Builder("head-board", "1.2.0")
                        .setSize(600000L).build())
                .build()));
        assertEquals(2, read("/firmware/upgrade/group/downloading", FirmwarePackageGroup.class)
                .getPackageCount());

        assertEquals(1, settled("start", null));
        // Idles in steps of 10, at most 100 times, until at least two progress events have
        // arrived.
        for (int i = 0; i < 100 && downloaded.size() < 2; i++) {
            ExampleHost.idle(10);
        }
        DownloadProgress progress = read("/firmware/upgrade/group/download/progress",
                DownloadProgress.class);
        assertEquals(1000000L, progress.getTotalBytes());
        // Downloaded bytes must be at least the second event's 40000 and below the full 1000000,
        // which shows the download is still under way.
        assertTrue(progress.getDownloadedBytes() >= 40000L
                && progress.getDownloadedBytes() < 1000000L);
        // The speed and the first two event byte counts are fixed values: a speed of 200000, then
        // 20000 and 40000 bytes.
        assertEquals(200000, progress.getSpeed());
        assertEquals(Arrays.asList(20000L, 40000L), downloaded.subList(0, 2));

        assertEquals(1, settled("stop", null));
        assertEquals(DownloadState.STATE_STOPPED,
                read("/firmware/upgrade/group/download/state", DownloadState.class).getState());

        // Clearing empties the downloading group, so the same read path that reported 2 packages
        // now reports 0.
        assertEquals(1, settled("clear", null));
        assertEquals(0, read("/firmware/upgrade/group/downloading", FirmwarePackageGroup.class)
                .getPackageCount());
        // State events may arrive after the synchronous reads, so the loop waits for all four
        // before checking their order: ready, downloading, stopped, idle.
        for (int i = 0; i < 100 && states.size() < 4; i++) {
            ExampleHost.idle(10);
        }
        assertEquals(Arrays.asList(DownloadState.STATE_READY, DownloadState.STATE_DOWNLOADING,
                DownloadState.STATE_STOPPED, DownloadState.STATE_IDLE), states);
    }

    @Test
    public void aGroupOfNoPackagesIsNotReadied() {
        Promise<Void, CallException> ready = mDownload.call(
                "/firmware/package/group/download/ready",
                new FirmwarePackageGroup.Builder().build(), AS_IS);
        // Settling first means get() returns or throws at once. The thrown CallException must
        // carry CODE_ILLEGAL_ARGUMENT, while any other exception, or a normal return, fails the
        // test.
        Run.settle(ready);
        try {
            ready.get();
        } catch (CallException e) {
            assertEquals(CallException.CODE_ILLEGAL_ARGUMENT, e.getCode());
            return;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("readied");
    }

}
