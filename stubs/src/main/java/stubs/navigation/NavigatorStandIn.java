// Stand-in for the robot's navigation stack: a plain simulated navigator, no sensors behind it.
package stubs.navigation;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.navigation.AbstractNavigator;
import com.calrorex.navigation.LocatingOption;
import com.calrorex.navigation.LocatingProgress;
import com.calrorex.navigation.Location;
import com.calrorex.navigation.NavigationOption;
import com.calrorex.navigation.NavigationProgress;

/**
 * A navigator that starts at the origin of the map, not located. Locating takes a few timed steps
 * on the main looper and ends at the option's initial location, or where the navigator was;
 * navigating goes straight to the destination at a fixed speed, one step per tick, telling each
 * new location. The framework's AbstractNavigator runs the tasks. All state is touched on the
 * main looper.
 */
public class NavigatorStandIn extends AbstractNavigator {

    private static final long TICK_MILLIS = 50;
    private static final int LOCATING_STEPS = 4;
    /**
     * Metres per second.
     */
    private static final float SPEED = 0.5F;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Location mLocation = new Location.Builder(0F, 0F, 0F).build();
    private boolean mLocated;

    /**
     * The running locating and navigating, or null.
     */
    private Runnable mLocating;
    private Runnable mNavigating;

    @Override
    public Location getCurrentLocation() {
        return mLocation;
    }

    @Override
    public boolean isSelfLocated() {
        return mLocated;
    }

    @Override
    protected void startLocating(final LocatingOption option) {
        mLocating = new Runnable() {
            private int mStep;

            @Override
            public void run() {
                if (mLocating != this) {
                    return;
                }

                mStep++;
                reportLocatingProgress(new LocatingProgress.Builder(
                        LocatingProgress.PROGRESS_LOCATING)
                        .setPercent(mStep * 100 / LOCATING_STEPS)
                        .build());
                if (mStep < LOCATING_STEPS) {
                    mHandler.postDelayed(this, TICK_MILLIS);
                    return;
                }

                mLocating = null;
                if (option.getInitialLocation() != null) {
                    moveTo(option.getInitialLocation());
                }
                mLocated = true;
                resolveLocating(mLocation);
            }
        };
        mHandler.postDelayed(mLocating, TICK_MILLIS);
    }

    @Override
    protected void stopLocating() {
        mHandler.removeCallbacks(mLocating);
        mLocating = null;
    }

    @Override
    protected void startNavigating(NavigationOption option) {
        final Location destination = option.getDestination();
        mNavigating = new Runnable() {
            @Override
            public void run() {
                if (mNavigating != this) {
                    return;
                }

                float dx = destination.getX() - mLocation.getX();
                float dy = destination.getY() - mLocation.getY();
                float left = (float) Math.hypot(dx, dy);
                float step = SPEED * TICK_MILLIS / 1000;
                if (left <= step) {
                    left = 0F;
                    moveTo(destination);
                } else {
                    moveTo(new Location.Builder(mLocation.getX() + dx / left * step,
                            mLocation.getY() + dy / left * step, (float) Math.atan2(dy, dx))
                            .build());
                    left -= step;
                }
                reportNavigatingProgress(new NavigationProgress.Builder(
                        NavigationProgress.PROGRESS_NAVIGATING)
                        .setLocation(mLocation)
                        .setRemainingDistance(left)
                        .build());

                if (left == 0F) {
                    mNavigating = null;
                    resolveNavigating();
                } else {
                    mHandler.postDelayed(this, TICK_MILLIS);
                }
            }
        };
        mHandler.postDelayed(mNavigating, TICK_MILLIS);
    }

    @Override
    protected void stopNavigating() {
        mHandler.removeCallbacks(mNavigating);
        mNavigating = null;
    }

    private void moveTo(Location location) {
        mLocation = location;
        notifyLocationChanged(location);
    }

}
