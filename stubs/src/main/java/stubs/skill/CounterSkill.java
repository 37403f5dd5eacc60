/*
 * A plain skill for the example app: it counts up to the number a directive asks for, reporting
 * each count as progress.
 */
package stubs.skill;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calrorex.annotation.OnCall;
import com.calrorex.marshall.ParcelableMarshaller;
import com.calrorex.master.transport.message.parcel.ParcelableParam;
import com.calrorex.skill.Directive;
import com.calrorex.skill.DirectiveResult;
import com.calrorex.skill.RobotSkill;
import com.calrorex.transport.message.Responder;

import java.io.IOException;

/**
 * Counts from 1 to the Bundle's "times", one count each 100 ms; each count is a Bundle holding
 * "count", the last one the result.
 */
public class CounterSkill extends RobotSkill {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @OnCall(path = "/counter/count")
    public void count(Directive directive, final Responder responder) {
        final int times = ((Bundle) directive.getParamObj(Bundle.class)).getInt("times");
        mHandler.post(new Runnable() {
            private int mCount;

            @Override
            public void run() {
                mCount++;
                Bundle count = new Bundle();
                count.putInt("count", mCount);
                ParcelableParam result;
                try {
                    result = ParcelableParam.create(new DirectiveResult(
                            new ParcelableMarshaller().marshall(count),
                            ParcelableMarshaller.CONTENT_TYPE));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }

                if (mCount < times) {
                    responder.respondProgress(result);
                    mHandler.postDelayed(this, 100);
                } else {
                    responder.respondSuccess(result);
                }
            }
        });
    }

}
