/*
 * Serves the part call paths from a PartController module and republishes that controller's part
 * callbacks as per-part events. On create, it asks ServiceModules for the PartController module.
 * Once the notifier hands the module over, the service announces itself available and registers
 * one shared listener for every part in the list at that moment. The call handlers read the
 * controller field, so they depend on that notifier having run. If no module is declared, the
 * service reports itself unavailable instead.
 */
package com.calrorex.part.service;

import com.calrorex.annotation.OnCall;
import com.calrorex.master.adapter.ParcelableParamParser;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.parcelable.StringValue;
import com.calrorex.part.Part;
import com.calrorex.part.PartController;
import com.calrorex.part.PartEvent;
import com.calrorex.part.PartList;
import com.calrorex.part.PartListener;
import com.calrorex.part.PartNotFoundException;
import com.calrorex.service.ModuleCreatedNotifier;
import com.calrorex.service.ModuleDestroyable;
import com.calrorex.service.ModuleNotFoundException;
import com.calrorex.service.RobotSystemService;
import com.calrorex.service.ServiceModules;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.List;

public class PartSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("PartSystemService");

    /**
     * Volatile, so the value set in the module-created callback is seen by call handlers on any
     * thread.
     */
    private volatile PartController mPartController;
    private final ThePartListener mPartListener = new ThePartListener();

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        try {
            ServiceModules.getModuleCreator(PartController.class).createModule(
                    PartController.class, new ModuleCreatedNotifier<PartController>() {
                        @Override
                        public void notifyModuleCreated(PartController partController) {
                            LOGGER.i("Service module PartController created.");

                            mPartController = partController;
                            // The field is set before availability is announced, so handlers
                            // reached after the announcement find it set.
                            notifyServiceAvailable();

                            // Registers the listener once per part id present in the list at this
                            // moment.
                            List<Part> partList = mPartController.getPartList();
                            for (Part part : partList) {
                                mPartController.registerListener(part.getId(), mPartListener);
                            }
                        }
                    }
            );
        } catch (ModuleNotFoundException e) {
            LOGGER.e("Service is unavailable due to module PartController NOT found.");
            notifyServiceUnavailable("Unavailable service. Module(PartController) of the service" +
                    " is NOT declared.");
        }
    }

    @OnCall(path = "/part/list")
    public void getPartList(Request request, Responder responder) {
        responder.respondSuccess(ParcelableParam.create(new PartList(mPartController.getPartList())));
    }

    @OnCall(path = "/part/list/ByType")
    public void getPartListByType(Request request, Responder responder) {
        StringValue type
                = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        // parseParam is given the responder; a null result ends the handler without any further
        // reply from this method.
        if (type == null) {
            return;
        }

        responder.respondSuccess(ParcelableParam.create(
                new PartList(mPartController.getPartList(type.get()))));
    }

    @OnCall(path = "/part")
    public void getPart(Request request, Responder responder) {
        StringValue partId = ParcelableParamParser.parseParam(request, StringValue.class, responder);
        if (partId == null) {
            return;
        }

        try {
            Part part = mPartController.getPart(partId.get());
            // A null part is answered as a success with Part.EMPTY, as is an unknown part in the
            // catch below. PartManager.getPart maps that empty reply back to
            // PartNotFoundException.
            responder.respondSuccess(ParcelableParam.create(part == null ? Part.EMPTY : part));
        } catch (PartNotFoundException e) {
            responder.respondSuccess(ParcelableParam.create(Part.EMPTY));
        }
    }

    @Override
    protected void onServiceDestroy() {
        // Only a controller that is also a ModuleDestroyable has its listener removed and is
        // destroyed here.
        if (mPartController instanceof ModuleDestroyable) {
            mPartController.unregisterListener(mPartListener);
            ((ModuleDestroyable) mPartController).destroyModule();
            LOGGER.i("Service module PartController destroyed.");
        }
    }

    /**
     * Turns each controller callback into a PartEvent published on the part's own action, the same
     * action PartManager subscribes to. The event codes are the ones PartManager's receiver
     * decodes.
     */
    private class ThePartListener implements PartListener {

        @Override
        public void onPartConnected(Part part) {
            publish("event.action.part.PART_EVENT-" + part.getId(),
                    new PartEvent(1, part),
                    "content-type/parcelable");
        }

        @Override
        public void onPartChildrenChanged(Part part) {
            publish("event.action.part.PART_EVENT-" + part.getId(),
                    new PartEvent(3, part),
                    "content-type/parcelable");
        }

        @Override
        public void onPartDisconnected(Part part) {
            publish("event.action.part.PART_EVENT-" + part.getId(),
                    new PartEvent(2, part),
                    "content-type/parcelable");
        }
    }
}
