// Stand-in for the robot's firmware upgrader: plain installed versions, no boards behind them.
package stubs.upgrade;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.DeferredObject;
import com.calrorex.async.ProgressiveAsyncTask;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.upgrade.DetectionException;
import com.calrorex.upgrade.DetectionOption;
import com.calrorex.upgrade.Firmware;
import com.calrorex.upgrade.FirmwarePackage;
import com.calrorex.upgrade.FirmwarePackageGroup;
import com.calrorex.upgrade.UpgradeController;
import com.calrorex.upgrade.UpgradeException;
import com.calrorex.upgrade.UpgradeOption;
import com.calrorex.upgrade.UpgradeProgress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The installed firmware, by name with its version, and the packages published for it. A package
 * is newer when its version differs from the installed one. An upgrade installs the packages one
 * after another in timed steps on the main looper. All state is touched on the main looper.
 */
public class UpgradeStandIn implements UpgradeController {

    private static final long TICK_MILLIS = 50;
    private static final int PERCENT_PER_TICK = 25;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Map<String, String> mVersions = new LinkedHashMap<>();
    private final List<FirmwarePackage> mPublished;

    public UpgradeStandIn(List<Firmware> installed, List<FirmwarePackage> published) {
        for (Firmware firmware : installed) {
            mVersions.put(firmware.getName(), firmware.getVersion());
        }
        mPublished = new ArrayList<>(published);
    }

    @Override
    public List<Firmware> getFirmwareList() {
        List<Firmware> firmwareList = new ArrayList<>();
        for (String name : mVersions.keySet()) {
            firmwareList.add(getFirmware(name));
        }
        return firmwareList;
    }

    @Override
    public Firmware getFirmware(String name) {
        String version = mVersions.get(name);
        return version == null ? null : new Firmware.Builder(name, version).build();
    }

    @Override
    public Promise<FirmwarePackageGroup, DetectionException> detect(DetectionOption option) {
        FirmwarePackageGroup.Builder group = new FirmwarePackageGroup.Builder();
        for (FirmwarePackage published : mPublished) {
            String name = published.getFirmwareName();
            if ((option.getFirmwareNames().isEmpty() || option.getFirmwareNames().contains(name))
                    && mVersions.containsKey(name)
                    && !mVersions.get(name).equals(published.getVersion())) {
                group.addPackage(published);
            }
        }

        DeferredObject<FirmwarePackageGroup, DetectionException> deferred =
                new DeferredObject<>();
        deferred.resolve(group.build());
        return deferred.promise();
    }

    @Override
    public ProgressivePromise<Void, UpgradeException, UpgradeProgress> upgrade(
            UpgradeOption option) {
        Upgrade upgrade = new Upgrade(option.getFirmwarePackageGroup().getPackageList());
        upgrade.start();
        return upgrade.promise();
    }

    /**
     * Installs the packages one after another, one step per tick.
     */
    private class Upgrade extends ProgressiveAsyncTask<Void, UpgradeException, UpgradeProgress>
            implements Runnable {

        private final List<FirmwarePackage> mPackages;
        private int mIndex;
        private int mPercent;

        Upgrade(List<FirmwarePackage> packages) {
            mPackages = packages;
        }

        @Override
        protected void onStart() {
            mHandler.postDelayed(this, TICK_MILLIS);
        }

        @Override
        protected void onCancel() {
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            FirmwarePackage installing = mPackages.get(mIndex);
            mPercent += PERCENT_PER_TICK;
            report(new UpgradeProgress.Builder(UpgradeProgress.PROGRESS_UPGRADING)
                    .setFirmwareName(installing.getFirmwareName())
                    .setPercent(mPercent)
                    .build());

            if (mPercent >= 100) {
                mVersions.put(installing.getFirmwareName(), installing.getVersion());
                mIndex++;
                mPercent = 0;
            }
            if (mIndex == mPackages.size()) {
                resolve(null);
            } else {
                mHandler.postDelayed(this, TICK_MILLIS);
            }
        }

    }

}
