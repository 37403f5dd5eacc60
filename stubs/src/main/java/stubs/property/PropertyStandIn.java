// Stand-in for the robot's property service, a ROS bridge in another program: a plain service
// that keeps the robot's properties, Wi-Fi, pose and body data itself, with no ROS behind it.
package stubs.property;

import com.calrorex.annotation.OnCall;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.IntValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.navigation.Location;
import com.calrorex.property.ExtendInfoEvent;
import com.calrorex.property.Module;
import com.calrorex.property.ModuleList;
import com.calrorex.property.Odometer;
import com.calrorex.property.PropertyOption;
import com.calrorex.property.ProtocolDataEvent;
import com.calrorex.property.ipc.PropertyConstants;
import com.calrorex.service.RobotSystemService;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves the property paths from its own state: properties by key; the Wi-Fi it joined, which
 * gives it an address and a connected status; the pose last synced, which its odometer reports;
 * the protocol data set as JSON objects, each key kept and each set published back as a
 * PROTOCOL_DATA_CALLBACK event; and the body operations (optional functions, zero setting,
 * fingers, PS3 pad, hand push, firmware upgrade), each kept as its option's info and published as
 * an EXTEND_INFO_CALLBACK event. All state is touched on the main looper, where calls arrive.
 */
public class PropertyStandIn extends RobotSystemService {

    private static final String VERSION = "1.0.0";
    private static final String CONTENT_TYPE = "content-type/parcelable";

    private final Map<String, String> mProperties = new HashMap<>();
    private final Map<String, String> mProtocolData = new HashMap<>();
    /**
     * The info of the last operation of each option.
     */
    private final Map<String, String> mOptionInfo = new HashMap<>();
    private final ModuleList mModules = new ModuleList(Arrays.asList(
            new Module.Builder("chassis", "1.2.0").build(),
            new Module.Builder("arm", "1.1.0").build()));

    /**
     * The joined Wi-Fi's name; null before one is joined.
     */
    private String mWifiSsid;
    private int mWifiJoins;
    private float mX;
    private float mY;
    private float mTheta;

    @Override
    protected void onServiceCreate() {
        notifyServiceAvailable();
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_PROPERTY)
    public void getProperty(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option != null) {
            String value = mProperties.get(option.getPropertyKey());
            respond(responder, value == null ? option.getPropertyValue() : value);
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SET_PROPERTY)
    public void setProperty(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option != null) {
            mProperties.put(option.getPropertyKey(), option.getPropertyValue());
            responder.respondSuccess();
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_ROS_VERSION)
    public void getRosVersion(Request request, Responder responder) {
        respond(responder, VERSION);
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_MODULE_LIST)
    public void getModuleList(Request request, Responder responder) {
        responder.respondSuccess(ParcelableParam.create(mModules));
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_ROS_WIFI)
    public void getRosWifiIp(Request request, Responder responder) {
        // An address of the documentation range, one per join; none before a join.
        respond(responder, mWifiSsid == null ? "" : "192.0.2." + mWifiJoins);
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SET_ROS_WIFI)
    public void setRosWifi(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option != null) {
            mWifiSsid = option.getPropertyKey();
            mWifiJoins++;
            responder.respondSuccess();
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_CONNECT_STATUS)
    public void getConnectStatus(Request request, Responder responder) {
        respond(responder, mWifiSsid == null ? "disconnected" : "connected to " + mWifiSsid);
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SYNC_TO_ROS)
    public void syncToRos(Request request, Responder responder) {
        Location location = ParcelableParamParser.parseParam(request, Location.class, responder);
        if (location != null) {
            mX = location.getX();
            mY = location.getY();
            mTheta = location.getTheta();
            responder.respondSuccess(ParcelableParam.create(new IntValue(0)));
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_ODM_INFO)
    public void getCurrentOdmInfo(Request request, Responder responder) {
        responder.respondSuccess(ParcelableParam.create(
                new Odometer.Builder(mX, mY, mTheta).build()));
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SET_PROTOCOL_TO_ROS)
    public void setProtocolData(Request request, Responder responder) {
        StringValue data = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (data == null) {
            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(data.get() == null ? "" : data.get());
        } catch (JSONException e) {
            responder.respondFailure(CallException.CODE_ILLEGAL_ARGUMENT,
                    "Protocol data is not a JSON object. " + data.get());
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            mProtocolData.put(key, json.optString(key));
        }
        responder.respondSuccess(ParcelableParam.create(new IntValue(0)));
        publish(PropertyConstants.ACTION_PROTOCOL_DATA_CALLBACK,
                new ProtocolDataEvent.Builder(data.get()).build(), CONTENT_TYPE);
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_PROTOCOL_FROM_ROS)
    public void getProtocolData(Request request, Responder responder) {
        StringValue key = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (key != null) {
            String value = mProtocolData.get(key.get());
            respond(responder, value == null ? "" : value);
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_OPTIONAL_FUNCTION)
    public void optionalFunction(Request request, Responder responder) {
        PropertyOption option = ParcelableParamParser.parseParam(request, PropertyOption.class,
                responder);
        if (option != null) {
            operate(responder, option.getPropertyKey(), option.getPropertyValue());
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_GET_OPTION_INFO)
    public void getOptionInfo(Request request, Responder responder) {
        StringValue option = ParcelableParamParser.parseParam(request, StringValue.class,
                responder);
        if (option != null) {
            String info = mOptionInfo.get(option.get());
            respond(responder, info == null ? "" : info);
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SET_ZERO_SETTING)
    public void zeroSetting(Request request, Responder responder) {
        operate(responder, "zero", "");
    }

    @OnCall(path = PropertyConstants.CALL_PATH_FINGER_ADJUST)
    public void fingerAdjust(Request request, Responder responder) {
        StringValue degrees = ParcelableParamParser.parseParam(request, StringValue.class,
                responder);
        if (degrees != null) {
            operate(responder, "finger-adjust", degrees.get());
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_FINGER_RELEASE)
    public void fingerRelease(Request request, Responder responder) {
        StringValue finger = ParcelableParamParser.parseParam(request, StringValue.class,
                responder);
        if (finger != null) {
            operate(responder, "finger-release", finger.get());
        }
    }

    @OnCall(path = PropertyConstants.CALL_PATH_START_PS3_JOY)
    public void startPS3joy(Request request, Responder responder) {
        operate(responder, "ps3", "");
    }

    @OnCall(path = PropertyConstants.CALL_PATH_START_PS3_JOY_MOVE)
    public void startPS3joyMove(Request request, Responder responder) {
        operate(responder, "ps3-move", "");
    }

    @OnCall(path = PropertyConstants.CALL_PATH_FIRMWARE_UPGRADE)
    public void firmwareUpgrade(Request request, Responder responder) {
        operate(responder, "firmware-upgrade", "");
    }

    @OnCall(path = PropertyConstants.CALL_PATH_SET_HAND_PUSH)
    public void setHandPush(Request request, Responder responder) {
        StringValue gesture = ParcelableParamParser.parseParam(request, StringValue.class,
                responder);
        if (gesture != null) {
            mOptionInfo.put("hand-push", gesture.get());
            respond(responder, gesture.get());
            publishOperation("hand-push", gesture.get());
        }
    }

    private void operate(Responder responder, String option, String info) {
        mOptionInfo.put(option, info);
        responder.respondSuccess();
        publishOperation(option, info);
    }

    private void publishOperation(String option, String info) {
        publish(PropertyConstants.ACTION_EXTEND_INFO_CALLBACK,
                new ExtendInfoEvent.Builder(option).setInfo(info).build(), CONTENT_TYPE);
    }

    private static void respond(Responder responder, String value) {
        responder.respondSuccess(ParcelableParam.create(new StringValue(value)));
    }

}
