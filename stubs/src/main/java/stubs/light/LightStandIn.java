// Stand-in for the robot's lights (LEDs): plain simulated lights, no device behind them.
package stubs.light;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.light.AbstractLightController;
import com.calrorex.light.DisplayOption;
import com.calrorex.light.DisplayProgress;
import com.calrorex.light.LightDevice;
import com.calrorex.light.LightException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lights that are each on or off and hold an ARGB colour, while the framework's
 * AbstractLightController runs the tasks. Every effect, whatever its Uri names, is shown as a blink:
 * each loop turns the light off for one tick and on again for the next. All state is touched on
 * the main looper.
 */
public class LightStandIn extends AbstractLightController {

    private static final long TICK_MILLIS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LinkedHashMap<String, Boolean> mTurnedOn = new LinkedHashMap<>();
    private final Map<String, Integer> mColors = new HashMap<>();
    /**
     * The effects of each running task, by task key.
     */
    private final Map<String, Display> mDisplays = new HashMap<>();

    public LightStandIn(String... lightIds) {
        for (String lightId : lightIds) {
            mTurnedOn.put(lightId, false);
            mColors.put(lightId, 0);
        }
    }

    @Override
    public List<LightDevice> getDeviceList() {
        List<LightDevice> devices = new ArrayList<>();
        for (String lightId : mTurnedOn.keySet()) {
            devices.add(new LightDevice.Builder(lightId).build());
        }
        return devices;
    }

    /**
     * An unknown light answers false.
     */
    @Override
    public boolean isTurnedOn(String lightId) {
        return Boolean.TRUE.equals(mTurnedOn.get(lightId));
    }

    /**
     * An unknown light answers 0, as LightManager does when the call fails.
     */
    @Override
    public int getColor(String lightId) {
        Integer color = mColors.get(lightId);
        return color == null ? 0 : color;
    }

    @Override
    protected void doTurnOn(Map<String, Integer> lightColorMapping) throws LightException {
        checkKnown(lightColorMapping.keySet());
        for (Map.Entry<String, Integer> entry : lightColorMapping.entrySet()) {
            mTurnedOn.put(entry.getKey(), true);
            mColors.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected void doChangeColors(Map<String, Integer> lightColorMapping) throws LightException {
        checkKnown(lightColorMapping.keySet());
        mColors.putAll(lightColorMapping);
    }

    @Override
    protected void doTurnOff(List<String> lightIds) throws LightException {
        checkKnown(lightIds);
        for (String lightId : lightIds) {
            mTurnedOn.put(lightId, false);
        }
    }

    private void checkKnown(Collection<String> lightIds) throws LightException {
        for (String lightId : lightIds) {
            if (!mTurnedOn.containsKey(lightId)) {
                throw new LightException(LightException.CODE_PART_NOT_FOUND,
                        "Light not found: " + lightId);
            }
        }
    }

    @Override
    protected void startDisplaying(String displayKey, List<DisplayOption> displayOptions) {
        List<String> lightIds = new ArrayList<>();
        for (DisplayOption option : displayOptions) {
            lightIds.add(option.getLightId());
        }
        try {
            checkKnown(lightIds);
        } catch (LightException e) {
            rejectDisplaying(displayKey, e);
            return;
        }

        Display display = new Display(displayKey, displayOptions);
        mDisplays.put(displayKey, display);
        display.next();
    }

    /**
     * A stopped effect that is not sticky gives its light back the state from before it.
     */
    @Override
    protected void stopDisplaying(String displayKey) {
        Display display = mDisplays.remove(displayKey);
        if (display != null) {
            mHandler.removeCallbacks(display);
            display.restoreUnlessSticky();
        }
    }

    /**
     * Runs the options of one task one after another, one blink step per tick.
     */
    private class Display implements Runnable {

        private final String mKey;
        private final List<DisplayOption> mOptions;
        private int mIndex;

        private DisplayOption mOption;
        private boolean mWasTurnedOn;
        private int mStep;

        Display(String key, List<DisplayOption> options) {
            mKey = key;
            mOptions = options;
        }

        /**
         * Starts the next option, or resolves the task when none is left.
         */
        void next() {
            if (mIndex >= mOptions.size()) {
                mDisplays.remove(mKey);
                resolveDisplaying(mKey);
                return;
            }

            mOption = mOptions.get(mIndex++);
            mWasTurnedOn = mTurnedOn.get(mOption.getLightId());
            mStep = 0;
            mHandler.post(this);
        }

        void restoreUnlessSticky() {
            if (mOption != null && !mOption.isSticky()) {
                mTurnedOn.put(mOption.getLightId(), mWasTurnedOn);
            }
        }

        @Override
        public void run() {
            if (mDisplays.get(mKey) != this) {
                return;
            }

            if (mStep == 2 * mOption.getLoops()) {
                restoreUnlessSticky();
                next();
                return;
            }

            String lightId = mOption.getLightId();
            if (mStep % 2 == 0) {
                reportDisplayingProgress(mKey,
                        new DisplayProgress.Builder(DisplayProgress.PROGRESS_DISPLAYING)
                                .setLightId(lightId).setLoop(mStep / 2 + 1).build());
            }
            mTurnedOn.put(lightId, mStep % 2 == 1);
            mStep++;
            mHandler.postDelayed(this, TICK_MILLIS);
        }

    }

}
