/*
 * Implements every callback interface in one object and appends a short "kind value" line per call
 * to mEvents, so a test can assert the exact order of all callbacks with a single list comparison.
 */
package com.calrorex.async;

import java.util.ArrayList;
import java.util.List;

/** Records every callback it receives, in order. */
class Recorder implements DoneCallback<Object>, FailCallback<Throwable>, AlwaysCallback<Object, Object>,
        CancelledCallback, ProgressCallback<Object> {

    final List<String> mEvents = new ArrayList<>();

    @Override
    public void onDone(Object result) {
        mEvents.add("done " + result);
    }

    @Override
    public void onFail(Throwable e) {
        mEvents.add("fail " + e.getMessage());
    }

    @Override
    public void onAlways(int state, Object resolved, Object rejected) {
        mEvents.add("always " + state);
    }

    @Override
    public void onCancelled() {
        mEvents.add("cancelled");
    }

    @Override
    public void onProgress(Object progress) {
        mEvents.add("progress " + progress);
    }
}
