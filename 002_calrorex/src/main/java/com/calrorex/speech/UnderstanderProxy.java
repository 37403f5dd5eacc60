/*
 * Forwards understand to the remote service as an ordinary asynchronous call through one shared
 * adapter. Any CallException is converted into an UnderstandingException.
 */
package com.calrorex.speech;

import com.calrorex.async.Promise;
import com.calrorex.context.RobotContext;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.transport.message.CallException;

/**
 * Client-side Understander that forwards calls to the "speech.understanding" service, which has
 * nothing to compete for.
 */
public class UnderstanderProxy implements Understander {

    private final ParcelableCallAdapter mService;

    public UnderstanderProxy(RobotContext robotContext) {
        mService = new ParcelableCallAdapter(robotContext, SpeechConstants.SERVICE_UNDERSTANDING);
    }

    @Override
    public Promise<UnderstandingResult, UnderstandingException> understand(
            UnderstandingOption option) {
        // Uses call rather than callStickily, and no competition session, unlike synthesis. The
        // result arrives as an UnderstandingResult parcel.
        return mService.call(SpeechConstants.CALL_PATH_UNDERSTAND, option,
                UnderstandingResult.class,
                new CallAdapter.FConverter<UnderstandingException>() {
                    @Override
                    public UnderstandingException convertFail(CallException e) {
                        // Keeps the translated code, the service's sub code as the extended code,
                        // and the message. The CallException's param is not carried over.
                        return new UnderstandingException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

}
