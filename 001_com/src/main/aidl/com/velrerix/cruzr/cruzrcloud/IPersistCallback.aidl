package com.velrerix.cruzr.cruzrcloud;

import com.velrerix.cruzr.cruzrcloud.FileParams;

// A transfer's progress and result.
interface IPersistCallback {
    void onProgress(in FileParams params);
    void success(in FileParams params);
    void fail(in FileParams params);
}
