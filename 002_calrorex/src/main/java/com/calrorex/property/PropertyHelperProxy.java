/*
 * Forwards property and robot-control requests over a remote call adapter named "property", and
 * fans pushed extend-info and protocol-data events out to registered listeners. Every request
 * method passes ParcelableCallAdapter.call a path, an optional parcelable argument and an optional
 * result class. It also passes a converter that turns a CallException into a PropertyException
 * carrying the translated code, the sub code and the message. Methods whose reply is a wrapper
 * (StringValue, IntValue, ModuleList) chain PromiseOperators.mapDone so callers get the plain
 * value. Each listener kind has its own ListenerList, call counter and event receiver: the first
 * register subscribes the receiver on the RobotContext, and the matching last unregister removes
 * it.
 */
package com.calrorex.property;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.async.Consumer;
import com.calrorex.async.Function;
import com.calrorex.async.ListenerList;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.context.RobotContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter.FConverter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.master.adapter.ParcelableEventReceiver;
import com.calrorex.navigation.Location;
import com.calrorex.parcelable.IntValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.transport.message.CallException;

import java.util.List;

public class PropertyHelperProxy implements PropertyHelper {
    /**
     * The single adapter for every remote call in this class, created with the "property" name and
     * shared by all request methods below.
     */
    private final ParcelableCallAdapter mService;

    /**
     * Holds extend-info listeners and is given a Handler on the main looper. This object is also
     * the lock that guards mListenerCount and the decision to subscribe or unsubscribe.
     */
    private final ListenerList<ExtendInfoListener> mListeners =
            new ListenerList<>(new Handler(Looper.getMainLooper()));
    private RobotContext mRobotContext;
    /**
     * Counts registerExtendInfoListener calls minus unregister calls. It counts calls, not
     * distinct listeners, so each register must be paired with exactly one unregister before the
     * subscription can be dropped.
     */
    private int mListenerCount;
    /**
     * One receiver instance is reused for subscribe and unsubscribe, so unsubscribe removes the
     * same object that was subscribed.
     */
    private final ExtendInfoEventReceiver mExtendInfoEventReceiver;

    /**
     * The protocol-data counterpart of mListeners, with its own lock and counter, so the two
     * subscriptions start and stop independently.
     */
    private final ListenerList<ProtocolDataListener> mProtocolListeners =
            new ListenerList<>(new Handler(Looper.getMainLooper()));
    private int mProtocolListenerCount;
    private final ProtocolDataEventReceiver mProtocolDataEventReceiver;

    /**
     * Only builds the adapter and the two receivers; nothing is subscribed until a listener is
     * registered.
     */
    public PropertyHelperProxy(RobotContext robotContext) {
        mRobotContext = robotContext;
        mService = new ParcelableCallAdapter(mRobotContext, "property");

        mExtendInfoEventReceiver = new ExtendInfoEventReceiver();
        mProtocolDataEventReceiver = new ProtocolDataEventReceiver();
    }

    @Override
    public Promise<String, PropertyException> getProperty(String propertyKey,
            String defaultValue) {
        // The adapter resolves a StringValue, and mapDone unwraps it to a String for the caller,
        // while a failure goes through the converter below. A null or empty key makes
        // PropertyOption.Builder throw IllegalArgumentException here, before any call is made.
        return PromiseOperators.mapDone(
                mService.call(
                        "/property/get",
                        new PropertyOption.Builder(propertyKey, defaultValue).build(),
                        StringValue.class,
                        new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }),
                new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @Override
    public Promise<Void, PropertyException> setProperty(
            String propertyKey, String value) {
        // The result is Void, so no mapDone is needed. The value may be null because the builder
        // checks only the key.
        return mService.call("/property/set", new PropertyOption.Builder(propertyKey, value)
                .build(), new FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(
                        CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @Override
    public Promise<String, PropertyException> getRosVersion() {
        // Takes no request argument; the reply string is unwrapped the same way as in getProperty.
        return PromiseOperators.mapDone(
                mService.call("/ros/version/get",
                    StringValue.class, new FConverter<PropertyException>() {
                        @Override
                        public PropertyException convertFail(CallException e) {
                            return new PropertyException(
                                    CallExceptionTranslator.translate(e), e.getSubCode(),
                                    e.getMessage());
                        }
                    }),
                new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @Override
    public Promise<List<Module>, PropertyException> getModuleList() {
        // ModuleList is the parcelable reply; mapDone returns its inner list, so callers never see
        // the wrapper.
        return PromiseOperators.mapDone(
                mService.call("/module/list",
                                ModuleList.class, new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }),
                new Function<ModuleList, List<Module>, PropertyException>() {
                    @Override
                    public List<Module> apply(ModuleList moduleList)
                            throws PropertyException {
                        return moduleList.getModuleList();
                    }
                });
    }

    @Override
    public Promise<String, PropertyException> getRosWifiIp() {
        return PromiseOperators.mapDone(
                mService.call("/ros/wifi/get",
                        StringValue.class, new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }),
                new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @Override
    public Promise<Void, PropertyException> setRosWifi(String wifiName, String wifiPwd) {
        // The Wi-Fi name travels as the option key and the password as its value. An empty name is
        // therefore rejected by the builder with IllegalArgumentException before the call.
        return mService.call("/ros/wifi/set",
                new PropertyOption.Builder(wifiName, wifiPwd).build(),
                new FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(
                                CallExceptionTranslator.translate(e), e.getSubCode(),
                                e.getMessage());
                    }
                });
    }

    @Override
    public Promise<Void, PropertyException> zeroSetting() {
        // The shortest call form, with neither an argument nor a result class; startPS3joy,
        // startPS3joyMove and firmwareUpgrade use the same shape.
        return mService.call("/ros/zero/set", new FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(
                        CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @Override
    public Promise<Void, PropertyException> fingerAdjust(String fingerDegList) {
        // The whole string is sent as one StringValue; no parsing or checking happens on this
        // side.
        return mService.call("/ros/finger/adjust", new StringValue(fingerDegList),
                new FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(
                                CallExceptionTranslator.translate(e), e.getSubCode(),
                                e.getMessage());
                    }
                });
    }

    @Override
    public Promise<Void, PropertyException> fingerRelease(String fingerId) {
        return mService.call("/ros/finger/release", new StringValue(fingerId),
                new FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(
                                CallExceptionTranslator.translate(e), e.getSubCode(),
                                e.getMessage());
                    }
                });
    }

    @Override
    public Promise<Void, PropertyException> startPS3joy() {
        return mService.call("/ros/start/ps3", new FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(
                        CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @Override
    public Promise<Void, PropertyException> startPS3joyMove() {
        return mService.call("/ros/start/ps3move", new FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(
                        CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @Override
    public Promise<String, PropertyException> getConnectStatus() {
        return PromiseOperators.mapDone(
                mService.call("/ros/connect/status",
                        StringValue.class, new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }),
                new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @Override
    public Promise<Odometer, PropertyException> getCurrentOdmInfo() {
        // Odometer is returned as-is, without mapDone, because the parcelable itself is the result
        // type.
        return mService.call("/ros/odm/info/get", Odometer.class,
                new FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(
                                CallExceptionTranslator.translate(e), e.getSubCode(),
                                e.getMessage());
                    }
                });
    }

    @Override
    public Promise<Void, PropertyException> optionalFunction(String type, String value) {
        return mService.call("/ros/optional/function",
                new PropertyOption.Builder(type, value).build(),
                new FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(
                                CallExceptionTranslator.translate(e), e.getSubCode(),
                                e.getMessage());
                    }
                });
    }

    @Override
    public Promise<String, PropertyException> getOptionInfo(String name) {
        return PromiseOperators.mapDone(
                mService.call("/ros/get/option/info", new StringValue(name),
                        StringValue.class, new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }), new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @Override
    public Promise<Integer, PropertyException> setProtocolData(String data) {
        // The reply is an IntValue that mapDone unwraps to an Integer; getProtocolData and
        // setHandPush follow the same path with a StringValue reply.
        return PromiseOperators.mapDone(
                mService.call("/ros/set/protocol/data", new StringValue(data),
                        IntValue.class, new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }), new Function<IntValue, Integer, PropertyException>() {
                    @Override
                    public Integer apply(IntValue intValue) throws PropertyException {
                        return intValue.get();
                    }
                });
    }

    @Override
    public Promise<String, PropertyException> getProtocolData(String data) {
        return PromiseOperators.mapDone(
                mService.call("/ros/get/protocol/data", new StringValue(data),
                        StringValue.class, new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }), new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @Override
    public Promise<String, PropertyException> setHandPush(String data) {
        return PromiseOperators.mapDone(
                mService.call("/ros/set/hand_push", new StringValue(data),
                        StringValue.class, new FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(
                                        CallExceptionTranslator.translate(e), e.getSubCode(),
                                        e.getMessage());
                            }
                        }), new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @Override
    public Promise<Void, PropertyException> firmwareUpgrade() {
        return mService.call("/ros/firmware_upgrade", new FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(
                        CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @Override
    public String getRobotId(Context context) {
        // Starts as "", so if ConfigureUtil.getRobotId throws, the stack trace is printed and ""
        // is returned instead of the exception propagating.
        String robotId = "";
        try {
            robotId = ConfigureUtil.getRobotId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return robotId;
    }

    @Override
    public Promise<IntValue, PropertyException> syncToRos(float x, float y, float theta) {
        // The three floats are packed into a Location. Unlike setProtocolData, this method hands
        // the IntValue wrapper to the caller without unwrapping it.
        return mService.call("/ros/location/sync/to",
                new Location.Builder(x, y, theta).build(),
                IntValue.class, new FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(
                                CallExceptionTranslator.translate(e), e.getSubCode(),
                                e.getMessage());
                    }
                });
    }

    @Override
    public void registerExtendInfoListener(ExtendInfoListener listener) {
        // The register, the count update and the subscribe all run under one lock, so two
        // concurrent first registrations cannot both subscribe.
        synchronized (mListeners) {
            mListeners.register(listener);

            // Post-increment compares the old count. With none registered, 0 > 0 is false, so the
            // count becomes 1 and the receiver subscribes. A second call sees 1 > 0 and returns
            // with the count at 2.
            if (mListenerCount++ > 0) {
                return;
            }

            // Subscribes for ExtendInfoEvent under the action "event.action.EXTEND_INFO_CALLBACK";
            // those events reach mExtendInfoEventReceiver.onReceive.
            mRobotContext.subscribe(mExtendInfoEventReceiver, ExtendInfoEvent.class,
                    "event.action.EXTEND_INFO_CALLBACK");
        }
    }

    @Override
    public void unregisterExtendInfoListener(ExtendInfoListener listener) {
        synchronized (mListeners) {
            mListeners.unregister(listener);

            // Pre-decrement compares the new count. Going from 2 to 1 returns early, while going
            // from 1 to 0 falls through and unsubscribes.
            if (--mListenerCount > 0) {
                return;
            }

            // Removes the receiver only after the last paired unregister, so the remaining
            // listeners keep getting events until then.
            mRobotContext.unsubscribe(mExtendInfoEventReceiver);
        }
    }

    @Override
    public void registerProtocolDataListener(ProtocolDataListener listener) {
        synchronized (mProtocolListeners) {
            mProtocolListeners.register(listener);

            // Follows the same post-increment rule as extend-info listeners: only the call that
            // finds the count at 0 subscribes.
            if (mProtocolListenerCount++ > 0) {
                return;
            }

            mRobotContext.subscribe(mProtocolDataEventReceiver, ProtocolDataEvent.class,
                    "event.action.PROTOCOL_DATA_CALLBACK");
        }
    }

    @Override
    public void unregisterProtocolDataListener(ProtocolDataListener listener) {
        synchronized (mProtocolListeners) {
            mProtocolListeners.unregister(listener);

            // Only the step down to 0 reaches the unsubscribe of mProtocolDataEventReceiver.
            if (--mProtocolListenerCount > 0) {
                return;
            }

            mRobotContext.unsubscribe(mProtocolDataEventReceiver);
        }
    }

    /**
     * Receives parcelled ExtendInfoEvent values from the RobotContext subscription and hands each
     * one to every registered ExtendInfoListener.
     */
    private class ExtendInfoEventReceiver extends ParcelableEventReceiver<ExtendInfoEvent> {

        public ExtendInfoEventReceiver() {
            super(ExtendInfoEvent.class);
        }

        @Override
        public void onReceive(RobotContext robotContext, String action,
                final ExtendInfoEvent event) {
            // Holds the same lock as register and unregister, so the listener set cannot change
            // while this event is being delivered.
            synchronized (mListeners) {
                mListeners.forEach(new Consumer<ExtendInfoListener>() {
                    @Override
                    public void accept(ExtendInfoListener listener) {
                        listener.onCallBack(event);
                    }
                });
            }
        }

    }

    /**
     * Receives ProtocolDataEvent values for "event.action.PROTOCOL_DATA_CALLBACK" and passes each
     * one to every ProtocolDataListener.onProtocolData.
     */
    private class ProtocolDataEventReceiver extends ParcelableEventReceiver<ProtocolDataEvent> {

        public ProtocolDataEventReceiver() {
            super(ProtocolDataEvent.class);
        }

        @Override
        public void onReceive(RobotContext robotContext, String action,
                final ProtocolDataEvent event) {
            // Locks mProtocolListeners, the same object that register and unregister use, for the
            // whole dispatch.
            synchronized (mProtocolListeners) {
                mProtocolListeners.forEach(new Consumer<ProtocolDataListener>() {
                    @Override
                    public void accept(ProtocolDataListener listener) {
                        listener.onProtocolData(event);
                    }
                });
            }
        }

    }
}
