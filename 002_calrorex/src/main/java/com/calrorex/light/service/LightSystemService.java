/*
 * Exposes light control as a system service, with @OnCall routing each /light request path to a
 * handler method. The LightController arrives asynchronously during creation. The service
 * announces availability only after the controller is stored, and reports itself unavailable if
 * the module is not declared. Handlers that change lights parse a parcelable parameter, pass the
 * controller's promise to a shared call processor, and map LightException to CallException. Query
 * handlers answer synchronously. getCompetingItems lists one competing item per device, naming the
 * four paths that change a light.
 */
package com.calrorex.light.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.light.DisplayOptionList;
import com.calrorex.light.DisplayProgress;
import com.calrorex.light.LightColorMap;
import com.calrorex.light.LightController;
import com.calrorex.light.LightDevice;
import com.calrorex.light.LightDeviceList;
import com.calrorex.light.LightException;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.parcelable.IntValue;
import com.calrorex.parcelable.StringListValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LightSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("LightSystemService");

    /**
     * Written once by the module-created callback and read by every handler. volatile makes that
     * write visible to other threads that read the field.
     */
    private volatile LightController mLightController;
    /**
     * A single processor is shared by all mutating handlers and is created before the controller
     * module is requested.
     */
    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");
        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            // The creator may call back later. Until it does, mLightController stays null.
            ServiceModules.getModuleCreator(LightController.class).createModule(
                    LightController.class,
                    new ModuleCreatedNotifier<LightController>() {
                        @Override
                        public void notifyModuleCreated(LightController lightController) {
                            LOGGER.i("Service module LightController created.");
                            // The controller is stored before availability is announced, so a
                            // handler reached after the notification reads a non-null controller.
                            mLightController = lightController;
                            notifyServiceAvailable();
                        }
                    });
        } catch (ModuleNotFoundException e) {
            // ModuleNotFoundException means no creator is declared for LightController. The
            // service then reports itself unavailable and the controller is never set.
            LOGGER.e("Service is unavailable due to module LightController NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(" +
                    LightController.class.getSimpleName() +
                    ") of the service is NOT declared.");
        }
    }

    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // A null or empty device list yields no competing items.
        List<LightDevice> deviceList = mLightController.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            return Collections.emptyList();
        }

        List<CompetingItemDetail> itemList = new ArrayList<>();
        for (LightDevice device : deviceList) {
            // The item id is "light-" plus the device id, so a device with id "2" becomes
            // "light-2". Only the turn-on, color change, effect display and turn-off paths are
            // listed. The list, turned-on and color queries are not.
            itemList.add(new CompetingItemDetail.Builder(getName(), "light-" + device.getId()).
                    addCallPath("/light/turn-on").
                    addCallPath("/light/color/change").
                    addCallPath("/light/effect/display").
                    addCallPath("/light/turn-off").
                    build());
        }

        return itemList;
    }

    @OnCall(path = "/light/device/list")
    public void getDeviceList(Request request, Responder responder) {
        List<LightDevice> deviceList = mLightController.getDeviceList();
        // A null device list from the controller is answered as an empty LightDeviceList.
        responder.respondSuccess(ParcelableParam.create(
                new LightDeviceList(deviceList == null ? Collections.<LightDevice>emptyList() : deviceList)));
    }

    @OnCall(path = "/light/turn-on")
    public void turnOn(Request request, Responder responder) {
        // parseParam is given the responder. A null result ends the handler without calling the
        // controller.
        final LightColorMap lightColorMap = ParcelableParamParser.parseParam(
                request, LightColorMap.class, responder);
        if (lightColorMap == null) {
            return;
        }

        // The controller's promise goes to the call processor. A LightException failure is
        // converted by the FConverter below.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, LightException>() {
                    @Override
                    public Promise<Void, LightException> call() throws CallException {
                        return mLightController.turnOn(lightColorMap.getMap());
                    }
                },
                new CallProcessAdapter.FConverter<LightException>() {
                    @Override
                    public CallException convertFail(LightException e) {
                        // Copies code, message and external code. Note that the constructor takes
                        // them in that order, which differs from the getter order used in the
                        // play-side conversion.
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    @OnCall(path = "/light/turned-on")
    public void isTurnedOn(Request request, Responder responder) {
        // The parameter is a single light id wrapped in a StringValue.
        StringValue lightIdValue = ParcelableParamParser.parseParam(
                request, StringValue.class, responder);
        if (lightIdValue == null) {
            return;
        }

        // Answered synchronously from the controller's current state, with no promise involved.
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mLightController.isTurnedOn(lightIdValue.get()))));
    }

    @OnCall(path = "/light/color")
    public void getColor(Request request, Responder responder) {
        StringValue lightIdValue = ParcelableParamParser.parseParam(
                request, StringValue.class, responder);
        if (lightIdValue == null) {
            return;
        }

        // The color is returned as a plain int wrapped in IntValue.
        responder.respondSuccess(ParcelableParam.create(
                new IntValue(mLightController.getColor(lightIdValue.get()))));
    }

    @OnCall(path = "/light/color/change")
    public void changeColor(Request request, Responder responder) {
        // Same parse, call and convert sequence as turnOn. Only the controller method differs.
        final LightColorMap lightColorMap = ParcelableParamParser.parseParam(
                request, LightColorMap.class, responder);
        if (lightColorMap == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, LightException>() {
                    @Override
                    public Promise<Void, LightException> call() throws CallException {
                        return mLightController.changeColors(lightColorMap.getMap());
                    }
                },
                new CallProcessAdapter.FConverter<LightException>() {
                    @Override
                    public CallException convertFail(LightException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    @OnCall(path = "/light/effect/display")
    public void displayEffect(Request request, Responder responder) {
        // The whole option list is parsed from one DisplayOptionList parameter.
        final DisplayOptionList optionList = ParcelableParamParser.parseParam(
                request,
                DisplayOptionList.class,
                responder);
        if (optionList == null) {
            return;
        }

        // Uses the progressive callable. The processor receives a ProgressivePromise that carries
        // DisplayProgress values from displayEffectSerially, and the options are displayed in list
        // order.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.ProgressiveCallable<Void, LightException, DisplayProgress>() {
                    @Override
                    public ProgressivePromise<Void, LightException, DisplayProgress> call() {
                        return mLightController.displayEffectSerially(optionList.getOptionList());
                    }
                },
                new CallProcessAdapter.FConverter<LightException>() {
                    @Override
                    public CallException convertFail(LightException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    @OnCall(path = "/light/turn-off")
    public void turnOff(Request request, Responder responder) {
        // The parameter is a list of light ids to switch off.
        final StringListValue lightIds = ParcelableParamParser.parseParam(
                request,
                StringListValue.class,
                responder);
        if (lightIds == null) {
            return;
        }

        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, LightException>() {
                    @Override
                    public Promise<Void, LightException> call() throws CallException {
                        return mLightController.turnOff(lightIds.get());
                    }
                },
                new CallProcessAdapter.FConverter<LightException>() {
                    @Override
                    public CallException convertFail(LightException e) {
                        return new CallException(e.getCode(), e.getMessage(), e.getExtCode());
                    }
                }
        );
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so destroying the service before the controller was ever
        // created does nothing.
        if (mLightController instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mLightController).destroyModule();
            LOGGER.i("Service module LightController destroyed.");
        }
    }
}
