/*
 * Exposes an EmotionController over call paths that express options, dismiss, ask whether
 * something is expressing and ask which emotion it is. At creation the service asks for the
 * controller module. It becomes available only when the creation callback stores the controller,
 * and it is marked unavailable if no such module is declared. Express and dismiss are registered
 * as one competing item. Both hand their promises to a ParcelableCallProcessAdapter, which maps
 * each EmotionException to a CallException carrying the same code, message and ext code. On
 * destroy the controller is released if it supports that.
 */
package com.calrorex.emotion.service;

import android.net.Uri;

import com.calrorex.annotation.OnCall;
import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;
import com.calrorex.competition.CompetingItemDetail;
import com.calrorex.emotion.EmotionController;
import com.calrorex.emotion.EmotionException;
import com.calrorex.emotion.ExpressingOptionList;
import com.calrorex.emotion.ExpressingProgress;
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
import com.calrorex.transport.message.CallException;
import com.calrorex.transport.message.Request;
import com.calrorex.transport.message.Responder;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.util.Collections;
import java.util.List;

public class EmotionSystemService extends RobotSystemService {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("EmotionSystemService");

    private ParcelableCallProcessAdapter mCallProcessor;

    /**
     * Written from the module-creation callback and read by every handler; volatile makes the
     * stored controller visible to the threads that read it later.
     */
    private volatile EmotionController mEmotionController;

    @Override
    protected void onServiceCreate() {
        LOGGER.i("Creating " + getName() + " service.");

        mCallProcessor = new ParcelableCallProcessAdapter();

        try {
            // The controller arrives through the notifier. The field is set before
            // notifyServiceAvailable runs, so any call made after availability is announced finds
            // a non-null controller.
            ServiceModules.getModuleCreator(EmotionController.class).createModule(
                    EmotionController.class, new ModuleCreatedNotifier<EmotionController>() {

                        @Override
                        public void notifyModuleCreated(EmotionController module) {
                            LOGGER.i("Service module EmotionController created.");

                            mEmotionController = module;
                            notifyServiceAvailable();
                        }
                    }
            );
        } catch (ModuleNotFoundException e) {
            // If no module is declared, the field stays null and the service reports itself
            // unavailable instead of available.
            LOGGER.e("Service is unavailable due to module EmotionController NOT found.");

            notifyServiceUnavailable(
                    "Unavailable service. Module(EmotionController) of the service is NOT declared."
            );
        }
    }

    @Override
    protected List<CompetingItemDetail> getCompetingItems() {
        // Only express and dismiss are listed under the single item "expresser". The two query
        // paths are left out and take no part in competition.
        return Collections.singletonList(
                new CompetingItemDetail.Builder(getName(), "expresser")
                        .addCallPath("/emotion/express")
                        .addCallPath("/emotion/dismiss")
                        .build()
        );
    }

    @OnCall(path = "/emotion/express")
    public void express(final Request request, final Responder responder) {
        // A null result means the request parameter did not parse as an ExpressingOptionList, and
        // the handler returns without calling the controller. parseParam is given the responder as
        // well.
        final ExpressingOptionList optionList = ParcelableParamParser.parseParam(
                request, ExpressingOptionList.class, responder
        );
        if (optionList == null) {
            return;
        }

        // The whole option list goes to the controller in one expressSerially call. Its
        // progressive promise and a failure converter are handed to the call processor, which
        // answers the responder.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.ProgressiveCallable<Void, EmotionException, ExpressingProgress>() {
                    @Override
                    public ProgressivePromise<Void, EmotionException, ExpressingProgress> call() {
                        return mEmotionController.expressSerially(optionList.getOptionList());
                    }
                },
                new CallProcessAdapter.FConverter<EmotionException>() {
                    @Override
                    public CallException convertFail(EmotionException fail) {
                        // The CallException constructor takes code, message and ext code in that
                        // order, which differs from the builder-style order used elsewhere.
                        return new CallException(
                                fail.getCode(),
                                fail.getMessage(),
                                fail.getExtCode()
                        );
                    }
                }
        );
    }

    @OnCall(path = "/emotion/expressing")
    public void isExpressing(Request request, Responder responder) {
        // Answers directly with a BoolValue wrapping the controller's current state, with no
        // promise or failure mapping.
        responder.respondSuccess(ParcelableParam.create(
                new BoolValue(mEmotionController.isExpressing())
        ));
    }

    @OnCall(path = "/emotion/expressing/emotion")
    public void getExpressing(Request request, Responder responder) {
        // A null result means nothing is being expressed. The response sends Uri.EMPTY instead, so
        // it always carries a Uri.
        Uri expressing = mEmotionController.getExpressing();

        responder.respondSuccess(ParcelableParam.create(
                expressing == null ? Uri.EMPTY : expressing
        ));
    }

    @OnCall(path = "/emotion/dismiss")
    public void dismiss(final Request request, Responder responder) {
        // Follows the same path as express, but with a plain Callable because dismiss reports no
        // progress.
        mCallProcessor.onVoidReturnCall(
                responder,
                new CallProcessAdapter.Callable<Void, EmotionException>() {
                    @Override
                    public Promise<Void, EmotionException> call() throws CallException {
                        return mEmotionController.dismiss();
                    }
                },
                new CallProcessAdapter.FConverter<EmotionException>() {
                    @Override
                    public CallException convertFail(EmotionException fail) {
                        return new CallException(
                                fail.getCode(),
                                fail.getMessage(),
                                fail.getExtCode()
                        );
                    }
                }
        );
    }

    @Override
    protected void onServiceDestroy() {
        // instanceof is false for null, so destroying the service before the creation callback has
        // run does nothing.
        if (mEmotionController instanceof ModuleDestroyable) {
            ((ModuleDestroyable) mEmotionController).destroyModule();

            LOGGER.i("Service module EmotionController destroyed.");
        }
    }
}
