/*
 * Adapter for VisualManager.OnListener with empty callbacks, so a subclass overrides only the
 * events it needs.
 */
package com.velrerix.cruzr.visual;

public abstract class VisualListener implements VisualManager.OnListener {

    @Override
    public void onDone(String result) {

    }

    @Override
    public void onFail(int errCode, String errMsg) {

    }

    @Override
    public void onProgress(String message) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }
}
