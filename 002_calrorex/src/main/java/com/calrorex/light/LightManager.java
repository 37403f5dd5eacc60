/*
 * Implements LightController by sending calls to paths of the "light" service. Reads such as the
 * device list, the on-state and the colour go through one shared adapter with no session, and they
 * turn a CallException into a logged fallback value. Changes and effects first allocate a
 * competition session for the light ids involved, then send through a new adapter bound to that
 * session and report failures as LightException via mFailConverter. Single-light methods wrap
 * their argument in a one-entry map or list and pass it to the many-light form.
 */
package com.calrorex.light;

import android.os.Parcelable;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.cache.CachedField;
import com.calrorex.competition.CompetitionSession;
import com.calrorex.competition.SessionAllocator;
import com.calrorex.context.RobotContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.IntValue;
import com.calrorex.parcelable.StringListValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.transport.message.CallException;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Client for the "light" service. Calls that change a light run under a competition session
 * allocated for the light ids involved.
 */
@SuppressWarnings("unused")
public class LightManager implements LightController {

    public static final String SERVICE = "light";

    private static final Logger LOGGER = FwLoggerFactory.getLogger("LightManager");

    private final RobotContext mRobotContext;
    private final ParcelableCallAdapter mService;

    private final SessionAllocator mSessionAllocator;

    /**
     * Shared by every session call: CallExceptionTranslator turns the CallException into a light
     * code, the sub code becomes the extended code, and the message is kept.
     */
    private final CallAdapter.FConverter<LightException> mFailConverter =
            new CallAdapter.FConverter<LightException>() {
                @Override
                public LightException convertFail(CallException e) {
                    return new LightException(CallExceptionTranslator.translate(e),
                            e.getSubCode(), e.getMessage());
                }
            };

    /**
     * The getter returns null when the service call fails. getDeviceList turns that null into an
     * empty list.
     */
    private CachedField<List<LightDevice>> mDeviceList = new CachedField<>(
            new CachedField.FieldGetter<List<LightDevice>>() {
                @Override
                public List<LightDevice> get() {
                    try {
                        LightDeviceList deviceList = mService.syncCall(
                                "/light/device/list", LightDeviceList.class);

                        // The returned list is the read-only one held by LightDeviceList, so
                        // callers cannot change it.
                        return deviceList.getDeviceList();
                    } catch (CallException e) {
                        LOGGER.e(e, "Framework error when getting the light device list.");

                        return null;
                    }
                }
            });

    /**
     * The session-less adapter and the allocator are built once here, and the allocator gets the
     * service name and the "light-" string.
     */
    private LightManager(RobotContext robotContext) {
        mRobotContext = robotContext;
        mService = new ParcelableCallAdapter(mRobotContext, SERVICE);
        mSessionAllocator = new SessionAllocator(SERVICE, "light-");
    }

    @Override
    public List<LightDevice> getDeviceList() {
        List<LightDevice> deviceList = mDeviceList.get();

        return deviceList == null ? Collections.<LightDevice>emptyList() : deviceList;
    }

    @Override
    public Promise<Void, LightException> turnOn(String lightId, int argb) {
        // argb is boxed into the singleton map, so turnOn(String, int) and turnOn(Map) send the
        // same kind of LightColorMap.
        return turnOn(Collections.singletonMap(lightId, argb));
    }

    @Override
    public Promise<Void, LightException> turnOn(Map<String, Integer> lightColorMap) {
        // The key set of the map names the lights for the session, and the same map, wrapped
        // read-only, is the param.
        return call("/light/turn-on", lightColorMap.keySet(), new LightColorMap(lightColorMap));
    }

    @Override
    public Promise<Void, LightException> changeColor(String lightId, int argb) {
        return changeColors(Collections.singletonMap(lightId, argb));
    }

    @Override
    public Promise<Void, LightException> changeColors(Map<String, Integer> lightColorMapping) {
        return call("/light/color/change", lightColorMapping.keySet(),
                new LightColorMap(lightColorMapping));
    }

    @Override
    public Promise<Void, LightException> turnOff(String lightId) {
        return turnOff(Collections.singletonList(lightId));
    }

    @Override
    public Promise<Void, LightException> turnOff(List<String> lightIds) {
        // The id list both selects the session and, as a StringListValue, is the param;
        // turnOff(String) passes a one-element list.
        return call("/light/turn-off", lightIds, new StringListValue(lightIds));
    }

    /**
     * Calls a path that changes the given lights, under a session for them. The session rejects an
     * empty id collection with IllegalArgumentException.
     */
    private Promise<Void, LightException> call(String path, Collection<String> lightIds,
                                               Parcelable param) {
        // Each call gets its own session from the allocator and its own adapter bound to that
        // session, unlike the shared mService.
        final CompetitionSession session = mSessionAllocator.allocate(lightIds);

        return new ParcelableCallAdapter(mRobotContext, SERVICE, session).
                call(path, param, mFailConverter);
    }

    @Override
    public ProgressivePromise<Void, LightException, DisplayProgress> displayEffect(
            DisplayOption displayOption) {
        // One effect is sent as a one-element series, so displayEffect and displayEffectSerially
        // share one path and one session rule.
        return displayEffectSerially(Collections.singletonList(displayOption));
    }

    @Override
    public ProgressivePromise<Void, LightException, DisplayProgress> displayEffectSerially(
            List<DisplayOption> displayOptions) {
        // The session covers every light of the series; repeated ids collapse in the allocator.
        List<String> lightIds = new ArrayList<>();
        // Each option adds its light id in series order, and an empty option list leaves the id
        // list empty, which meets the same empty-id rule noted on call.
        for (DisplayOption option : displayOptions) {
            lightIds.add(option.getLightId());
        }

        final CompetitionSession session = mSessionAllocator.allocate(lightIds);

        // DisplayProgress.class sets the progress type of the returned promise, and mFailConverter
        // maps failures as it does in call.
        return new ParcelableCallAdapter(mRobotContext, SERVICE, session).
                callStickily("/light/effect/display", new DisplayOptionList(displayOptions),
                        DisplayProgress.class, mFailConverter);
    }

    /**
     * A failed call returns false, which cannot be told apart from a light that is off.
     */
    @Override
    public boolean isTurnedOn(String lightId) {
        try {
            // Uses the shared session-less adapter: StringValue carries the id and BoolValue.get
            // unwraps the answer.
            return mService.syncCall("/light/turned-on", new StringValue(lightId),
                    BoolValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when querying light whether turned on.");

            return false;
        }
    }

    /**
     * A failed call returns 0, which cannot be told apart from a transparent black colour.
     */
    @Override
    public int getColor(String lightId) {
        try {
            // Follows the same pattern as isTurnedOn, with IntValue carrying the ARGB colour.
            return mService.syncCall("/light/color", new StringValue(lightId),
                    IntValue.class).get();
        } catch (CallException e) {
            LOGGER.e(e, "Framework error when getting light color.");

            return 0;
        }
    }

}
