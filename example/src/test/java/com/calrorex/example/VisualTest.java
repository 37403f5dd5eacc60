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

import stubs.visual.VisualStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The visual SDK against the visual app's stand-in, bound over AIDL.
 */
@RunWith(RobolectricTestRunner.class)
public class VisualTest {

    @Test
    public void aBoundVisualServiceRecognizesImagesAndTheFaceInFrontOfTheOpenCamera() {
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
                heard.add(done.getRequestId() + " " + done.getFaceId() + " " + done.getFaceNum()
                        + " " + (done.getCode() == Result.Code.MATCH));
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                heard.add(errMsg);
            }
        });
        // Waits for onConnected before isConnected is checked and any request is made.
        Run.until(heard, 1);
        assertTrue(visual.isConnected());

        assertTrue(visual.save("face-1", "ann.png"));
        VisualParam image = new VisualParam.Builder().requestType(VisualParam.TYPE_IMAGE)
                .imageFile("ann.png").build();
        visual.start(image);
        // The image request adds two entries: its progress message and a match for face-1.
        Run.until(heard, 3);
        visual.openCamera();
        visual.start(new VisualParam.Builder().requestType(VisualParam.TYPE_DETECTION)
                .timeOut(60000).build());
        Run.until(heard, 4);
        // Stopping the 60000 detection before it finishes adds cancel as the fifth entry, after
        // its detecting message.
        visual.stop();
        Run.until(heard, 5);

        VisualStandIn.showFace("ann.png");
        VisualParam detection = camera(VisualParam.TYPE_DETECTION);
        visual.start(detection);
        // Each camera request adds a progress entry and a result, so the count grows by two;
        // detection alone finds one face but gives no id and no match.
        Run.until(heard, 7);
        VisualParam known = camera(VisualParam.TYPE_RECOGNITION);
        visual.start(known);
        Run.until(heard, 9);
        VisualStandIn.showFace("bob.png");
        VisualParam unknown = camera(VisualParam.TYPE_RECOGNITION);
        visual.start(unknown);
        // Bob's face was never saved, so recognition gives no face id and a face count of 0.
        Run.until(heard, 11);
        VisualStandIn.showFace(null);
        visual.closeCamera();
        visual.start(camera(VisualParam.TYPE_RECOGNITION));
        // With the camera closed, only the failure message arrives, so the count grows by one.
        Run.until(heard, 12);
        assertEquals("[connected, recognizing ann.png, " + image.getRequestId()
                + " face-1 1 true, detecting, cancel, detecting, " + detection.getRequestId()
                + " null 1 false, detecting, " + known.getRequestId()
                + " face-1 1 true, detecting, " + unknown.getRequestId()
                + " null 0 false, camera open fail]", heard.toString());
    }

    /**
     * Camera requests get a timeout of 300, against 60000 for the request that is stopped.
     */
    private static VisualParam camera(int type) {
        return new VisualParam.Builder().requestType(type).timeOut(300).build();
    }

}
