package com.velrerix.cruzr.visual;

import com.velrerix.cruzr.visual.IVisualCallBack;

// The visual service: camera, face detection and recognition, and the local face store.
interface IVisualInterface {
    void registerCallBack(IVisualCallBack callBack);
    void unRegisterCallBack(IVisualCallBack callBack);
    void openCamera();
    void closeCamera();
    void start(String paramJson);
    void stop(String requestId);
    boolean save(String faceId, String imageFile);
    boolean deleteFace(in List<String> faceIds);
    boolean deleteImageFile(String faceId, in List<String> imageFiles);
    boolean updateImageFile(String faceId, String oldImageFile, String newImageFile);
}
