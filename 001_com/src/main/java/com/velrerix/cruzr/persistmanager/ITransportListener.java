/*
 * Callback that PersistManager relays transfer progress, success and failure to; each method may
 * throw, and PersistManager catches and prints what it throws.
 */
package com.velrerix.cruzr.persistmanager;

import com.velrerix.cruzr.cruzrcloud.FileParams;

public interface ITransportListener {
    /**
     * 上传进度
     *
     * @param fileParam
     */
    void onProgress(FileParams fileParam) throws Exception;

    /**
     * 上传成功
     *
     * @param fileParam
     */
    void success(FileParams fileParam) throws Exception;

    /**
     * 上传失败
     */
    void fail(FileParams fileParam) throws Exception;
}
