// Stand-in for the robot's charging dock connection: a plain simulated dock, no hardware behind it.
package stubs.recharging;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.recharging.AbstractRechargingController;
import com.calrorex.recharging.ConnectingOption;
import com.calrorex.recharging.ConnectingProgress;
import com.calrorex.recharging.DisconnectingProgress;

import stubs.power.PowerStandIn;

/**
 * Connects to and disconnects from the charging station in timed steps on the main looper,
 * reporting the percent done, while the framework's AbstractRechargingController runs the tasks
 * and has a later operation interrupt the running one. The robot counts as connected once a
 * connect ends, and the battery of the PowerStandIn charges until a disconnect ends; an
 * interrupted operation changes nothing. One already done resolves at once. All state is touched
 * on the main looper.
 */
public class RechargingStandIn extends AbstractRechargingController {

    private static final long STEP_MILLIS = 100;
    private static final int STEPS = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PowerStandIn mPower;

    private boolean mConnected;

    /**
     * The running connect or disconnect, or null.
     */
    private Steps mSteps;

    public RechargingStandIn(PowerStandIn power) {
        mPower = power;
    }

    @Override
    public boolean isConnectedToStation() {
        return mConnected;
    }

    @Override
    protected void startConnecting(ConnectingOption option) {
        if (mConnected) {
            resolveConnecting();
            return;
        }
        start(true);
    }

    @Override
    protected void stopConnecting() {
        stop();
    }

    @Override
    protected void startDisconnecting() {
        if (!mConnected) {
            resolveDisconnecting();
            return;
        }
        start(false);
    }

    @Override
    protected void stopDisconnecting() {
        stop();
    }

    private void start(boolean connecting) {
        mSteps = new Steps(connecting);
        mHandler.postDelayed(mSteps, STEP_MILLIS);
    }

    private void stop() {
        if (mSteps != null) {
            mHandler.removeCallbacks(mSteps);
            mSteps = null;
        }
    }

    private class Steps implements Runnable {

        private final boolean mConnecting;
        private int mDone;

        Steps(boolean connecting) {
            mConnecting = connecting;
        }

        @Override
        public void run() {
            if (mSteps != this) {
                return;
            }

            int percent = ++mDone * 100 / STEPS;
            if (mConnecting) {
                reportConnectingProgress(new ConnectingProgress.Builder(
                        ConnectingProgress.PROGRESS_CONNECTING).setPercent(percent).build());
            } else {
                reportDisconnectingProgress(new DisconnectingProgress.Builder(
                        DisconnectingProgress.PROGRESS_DISCONNECTING).setPercent(percent).build());
            }

            if (mDone < STEPS) {
                mHandler.postDelayed(this, STEP_MILLIS);
                return;
            }

            mSteps = null;
            mConnected = mConnecting;
            mPower.setCharging(mConnecting);
            if (mConnecting) {
                resolveConnecting();
            } else {
                resolveDisconnecting();
            }
        }

    }

}
