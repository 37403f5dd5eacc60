package com.velrerix.cruzr.visual;

// The visual service's answers to a started request.
interface IVisualCallBack {
    void onDone(String result);
    void onFail(int errCode, String errMsg);
    void onProgress(String message);
}
