// Stand-in for the robot's power board and battery: plain simulated power, no hardware behind it.
package stubs.power;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.DeferredObject;
import com.calrorex.async.ListenerList;
import com.calrorex.async.Promise;
import com.calrorex.power.BatteryListener;
import com.calrorex.power.BatteryProperties;
import com.calrorex.power.PowerController;
import com.calrorex.power.PowerException;

/**
 * A battery that gains a percent per timed step on the main looper while it is charging (see
 * stubs.recharging.RechargingStandIn), up to 100, and holds otherwise; each change goes to the
 * battery listeners. Sleep and wake-up set the sleeping state; a shutdown, a startup schedule and
 * its cancel resolve at once, with no power board to act on. Every operation resolves. All state
 * is touched on the main looper.
 */
public class PowerStandIn implements PowerController {

    private static final long STEP_MILLIS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ListenerList<BatteryListener> mListeners = new ListenerList<>(mHandler);

    private int mLevel;
    private boolean mCharging;
    private boolean mSleeping;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mLevel < 100) {
                mLevel++;
                notifyBatteryChanged();
                mHandler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    /**
     * @param level the battery's level at first, in percent
     */
    public PowerStandIn(int level) {
        mLevel = level;
    }

    @Override
    public Promise<Void, PowerException> sleep() {
        mSleeping = true;
        return resolved();
    }

    @Override
    public boolean isSleeping() {
        return mSleeping;
    }

    @Override
    public Promise<Void, PowerException> wakeUp() {
        mSleeping = false;
        return resolved();
    }

    @Override
    public Promise<Void, PowerException> shutdown() {
        return resolved();
    }

    @Override
    public Promise<Void, PowerException> scheduleStartup(int waitSeconds) {
        return resolved();
    }

    @Override
    public Promise<Void, PowerException> cancelStartupSchedule() {
        return resolved();
    }

    @Override
    public BatteryProperties getBatteryProperties() {
        return new BatteryProperties.Builder(mLevel).setCharging(mCharging).build();
    }

    @Override
    public void registerBatteryListener(BatteryListener listener) {
        mListeners.register(listener);
    }

    @Override
    public void unregisterBatteryListener(BatteryListener listener) {
        mListeners.unregister(listener);
    }

    /**
     * The battery starts or stops charging, as the robot connects to or disconnects from its
     * charging station.
     */
    public void setCharging(boolean charging) {
        if (mCharging != charging) {
            mCharging = charging;
            notifyBatteryChanged();
            if (charging) {
                mHandler.postDelayed(mStep, STEP_MILLIS);
            } else {
                mHandler.removeCallbacks(mStep);
            }
        }
    }

    private void notifyBatteryChanged() {
        final BatteryProperties properties = getBatteryProperties();
        mListeners.forEach(new Consumer<BatteryListener>() {
            @Override
            public void accept(BatteryListener listener) {
                listener.onBatteryChanged(properties);
            }
        });
    }

    private static Promise<Void, PowerException> resolved() {
        DeferredObject<Void, PowerException> deferred = new DeferredObject<>();
        deferred.resolve(null);
        return deferred;
    }

}
