/*
 * Exposes an AngleCalibrator over four call paths: entering, querying and leaving calibration
 * mode, and calibrating with a servo-to-angle map. The calibrator is created through
 * ServiceModules, and the service is announced available once the creation callback has stored it.
 * The handlers read that stored field, so they rely on the callback having run. If the module is
 * not declared, the service reports itself unavailable instead.
 */
package com.calrorex.servo.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.Promise;
import com.calrorex.master.adapter.CallProcessAdapter;
import com.calrorex.master.adapter.ParcelableCallProcessAdapter;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.BoolValue;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.servo.AngleCalibrator;
import com.calrorex.servo.CalibrationException;
import com.calrorex.servo.ServoAngleMap;
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

/**
 *  用于提供校准接口
 */
public class AngleCalibrationSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("AngleCalibrationSystemService");

    /**
     * volatile so the instance stored by the creation callback is visible to whichever thread runs
     * the call handlers.
     */
    private volatile AngleCalibrator mAngleCalibrator;

    private ParcelableCallProcessAdapter mCallProcessor;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        // Built before module creation starts, so it exists by the time the service can be
        // announced.
        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            ServiceModules.getModuleCreator(AngleCalibrator.class).createModule(AngleCalibrator.class, new ModuleCreatedNotifier<AngleCalibrator>() {
                @Override
                public void notifyModuleCreated(
                        AngleCalibrator module) {
                    LOGGER.i("Service module AngleCalibrator created.");
                    mAngleCalibrator = module;
                    // Availability follows the assignment, so the field is set by the time the
                    // service is announced.
                    notifyServiceAvailable();
                }
            });
        } catch (ModuleNotFoundException mnfe) {
            LOGGER.e("Service is unavailable due to module AngleCalibrator NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(AngleCalibrator) of the service"
                    + " is NOT declared.");
        }
    }

    @OnCall(path = "/servo/angle/calibration/mode/enter")
    public void enterCalibrationMode(Request request, Responder responder) {
        mAngleCalibrator.enterCalibrationMode();
        // Success is sent as soon as enterCalibrationMode returns, with no payload.
        responder.respondSuccess();
    }

    @OnCall(path = "/servo/angle/calibration/mode/in")
    public void inCalibrationMode(Request request, Responder responder) {
        // The mode flag is wrapped in a BoolValue so it can travel as a parcelable param.
        responder.respondSuccess(ParcelableParam.create(new BoolValue(mAngleCalibrator.inCalibrationMode())));
    }

    @OnCall(path = "/servo/angle/calibration/calibrate")
    public void calibrate(Request request, Responder responder) {
        final ServoAngleMap servoAngleMap = ParcelableParamParser.parseParam(request, ServoAngleMap.class, responder);
        // A null parse result ends the handler, and this method sends nothing further.
        if (servoAngleMap == null) {
            return;
        }

        // The adapter receives the responder, the calibrate promise and the converter, and the
        // responder is answered from there.
        mCallProcessor.onVoidReturnCall(responder, new CallProcessAdapter.Callable<Void, CalibrationException>() {
            @Override
            public Promise<Void, CalibrationException> call() throws CallException {
                return mAngleCalibrator.calibrate(servoAngleMap.getMap());
            }
        }, new CallProcessAdapter.FConverter<CalibrationException>() {
            @Override
            public CallException convertFail(CalibrationException exception) {
                // Code, message and extended code are copied across; the constructor takes the
                // message second and the extended code last.
                return new CallException(exception.getCode(), exception.getMessage(), exception.getExtCode());
            }
        });
    }

    @OnCall(path = "/servo/angle/calibration/mode/exit")
    public void exitCalibrationMode(Request request, Responder responder) {
        mAngleCalibrator.exitCalibrationMode();
        responder.respondSuccess();
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so a service whose module was never created skips
        // destruction.
        if (mAngleCalibrator instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mAngleCalibrator).destroyModule();
            LOGGER.i("Service module AngleCalibrator destroyed.");
        }
    }
}
