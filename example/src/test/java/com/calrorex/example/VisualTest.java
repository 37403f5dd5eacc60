package com.calrorex.example;

import com.google.gson.Gson;
import com.velrerix.cruzr.visual.Result;
import com.velrerix.cruzr.visual.VisualListener;
import com.velrerix.cruzr.visual.VisualManager;
import com.velrerix.cruzr.visual.VisualParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The visual SDK against the visual app's stand-in, bound over AIDL.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualTest {

    @Test
    public void aBoundVisualServiceAnswersStartedRequestsWithTheCameraOpenOrClosed() {
        ExampleHost.boot();
        VisualManager visual = VisualManager.getInstance();
        visual.init(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        visual.addListener(new VisualListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onProgress(String message) {
                heard.add(message);
            }

            @Override
            public void onDone(String result) {
                Result done = new Gson().fromJson(result, Result.class);
                heard.add(done.getRequestId() + " " + done.getFaceId() + " "
                        + (done.getCode() == Result.Code.MATCH));
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                heard.add(errMsg);
            }
        });
        Run.until(heard, 1);
        assertTrue(visual.isConnected());

        assertTrue(visual.save("face-1", "ann.png"));
        VisualParam image = new VisualParam.Builder().requestType(VisualParam.TYPE_IMAGE)
                .imageFile("ann.png").build();
        visual.start(image);
        Run.until(heard, 3);
        visual.openCamera();
        visual.start(new VisualParam.Builder().requestType(VisualParam.TYPE_DETECTION)
                .timeOut(60000).build());
        Run.until(heard, 4);
        visual.stop();
        Run.until(heard, 5);
        visual.closeCamera();
        visual.start(new VisualParam.Builder().requestType(VisualParam.TYPE_RECOGNITION).build());
        Run.until(heard, 6);
        assertEquals("[connected, recognizing ann.png, " + image.getRequestId()
                + " face-1 true, detecting, cancel, camera open fail]", heard.toString());
    }

}
