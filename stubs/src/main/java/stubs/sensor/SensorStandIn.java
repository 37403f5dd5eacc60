// Stand-in for the robot's sensors: plain simulated sensors, no device behind them.
package stubs.sensor;

import android.os.Handler;
import android.os.Looper;

import com.calrorex.sensor.AbstractSensorController;
import com.calrorex.sensor.ControlOption;
import com.calrorex.sensor.SensorDevice;
import com.calrorex.sensor.SensorEvent;
import com.calrorex.sensor.SensorException;
import com.calrorex.sensor.SensorNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sensors that, while enabled, read once per timed step on the main looper: the reading counts
 * the steps since the sensor was enabled or last reset. The command "reset" restarts the count;
 * any other command is refused (code -11). The framework's AbstractSensorController keeps enable
 * and disable idempotent and delivers the readings. All state is touched on the main looper.
 */
public class SensorStandIn extends AbstractSensorController {

    public static final String COMMAND_RESET = "reset";

    private static final long TICK_MILLIS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final LinkedHashMap<String, SensorDevice> mDevices = new LinkedHashMap<>();
    /**
     * The count of each enabled sensor, by id.
     */
    private final Map<String, Integer> mCounts = new HashMap<>();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            for (Map.Entry<String, Integer> count : mCounts.entrySet()) {
                count.setValue(count.getValue() + 1);
                notifySensorEvent(new SensorEvent.Builder(count.getKey())
                        .setValues(count.getValue()).build());
            }
            if (!mCounts.isEmpty()) {
                mHandler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    public SensorStandIn(SensorDevice... devices) {
        for (SensorDevice device : devices) {
            mDevices.put(device.getId(), device);
        }
    }

    @Override
    public SensorDevice getDevice(String sensorId) throws SensorNotFoundException {
        SensorDevice device = mDevices.get(sensorId);
        if (device == null) {
            throw new SensorNotFoundException();
        }
        return device;
    }

    @Override
    public List<SensorDevice> getDeviceList() {
        return new ArrayList<>(mDevices.values());
    }

    @Override
    public List<SensorDevice> getDeviceList(String type) {
        List<SensorDevice> devices = new ArrayList<>();
        for (SensorDevice device : mDevices.values()) {
            if (device.getType().equals(type)) {
                devices.add(device);
            }
        }
        return devices;
    }

    @Override
    public boolean isEnabled(String sensorId) {
        return mCounts.containsKey(sensorId);
    }

    @Override
    protected void doEnable(String sensorId) {
        if (mCounts.isEmpty()) {
            mHandler.postDelayed(mTick, TICK_MILLIS);
        }
        mCounts.put(sensorId, 0);
    }

    @Override
    protected void doDisable(String sensorId) {
        mCounts.remove(sensorId);
        if (mCounts.isEmpty()) {
            mHandler.removeCallbacks(mTick);
        }
    }

    @Override
    protected void doControl(ControlOption option) throws SensorException {
        if (!COMMAND_RESET.equals(option.getCommand())) {
            throw new SensorException(SensorException.CODE_SERVICE_INTERNAL_ERROR,
                    "Unknown command: " + option.getCommand());
        }
        if (mCounts.containsKey(option.getSensorId())) {
            mCounts.put(option.getSensorId(), 0);
        }
    }

}
