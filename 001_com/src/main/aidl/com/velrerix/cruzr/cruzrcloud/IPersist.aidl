package com.velrerix.cruzr.cruzrcloud;

import com.velrerix.cruzr.cruzrcloud.IPersistCallback;

// The cloud service: uploads and downloads of files and strings.
interface IPersist {
    void uploadFile(String filePath, IPersistCallback callback);
    void downFile(String url, String localPath, IPersistCallback callback);
    void reUploadFile(String remoteUrl, String localPath, IPersistCallback callback);
    void reUploadString(String remoteUrl, String uploadString, IPersistCallback callback);
    void uploadFile2SpecialServer(String localPath, String serverName, IPersistCallback callback);
    void uploadString2SpecialServer(String content, String serverName, IPersistCallback callback);
    void cancleUploadTask(String remoteUrl);
    void cancleDownloadtask(String url);
    String getTemporaryURL(String remoteUrl, long sec);
}
