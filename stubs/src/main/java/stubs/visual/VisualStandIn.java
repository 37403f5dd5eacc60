// Stand-in for the visual app's service: a camera that sees the face a caller shows it (nobody in
// front by default), and a store of faces that images are recognized against, answering in timed
// steps.
package stubs.visual;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.velrerix.cruzr.visual.IVisualCallBack;
import com.velrerix.cruzr.visual.IVisualInterface;
import com.velrerix.cruzr.visual.Result;
import com.velrerix.cruzr.visual.VisualParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request of type image recognizes its image file as the face saved with that file; any other
 * type needs the camera open and looks once a step for the face in front of it, given through
 * {@link #showFace(String)}, until its time out: detection finds one face, recognition recognizes
 * that face's image file as an image request does. Each reports progress first, then its result as
 * the JSON of a {@link Result}, or fails; stopping it fails it as cancelled. Runs on the main
 * looper.
 */
public class VisualStandIn extends IVisualInterface.Stub {

    public static final String PACKAGE = "com.velrerix.cruzr.visual";
    public static final String ACTION = "com.velrerix.cruzr.visual.service.VisualService";
    private static final long TICK_MILLIS = 100;
    private static final long DEFAULT_TIME_OUT_MILLIS = 5000;

    private static volatile String sFace;

    private final Gson mGson = new Gson();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IVisualCallBack> mCallBacks = new ArrayList<>();
    /**
     * Image files by face id.
     */
    private final Map<String, List<String>> mFaces = new LinkedHashMap<>();
    private final Map<String, Request> mRequests = new HashMap<>();
    private boolean mCameraOpen;

    /**
     * Puts a person in front of the camera, given as one of the image files, or nobody (null).
     */
    public static void showFace(String imageFile) {
        sFace = imageFile;
    }

    @Override
    public void registerCallBack(IVisualCallBack callBack) {
        mCallBacks.add(callBack);
    }

    @Override
    public void unRegisterCallBack(IVisualCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    @Override
    public void openCamera() {
        mCameraOpen = true;
    }

    @Override
    public void closeCamera() {
        mCameraOpen = false;
    }

    @Override
    public void start(String paramJson) {
        Request request = new Request(mGson.fromJson(paramJson, VisualParam.class));
        mRequests.put(request.mParam.getRequestId(), request);
        mHandler.postDelayed(request, TICK_MILLIS);
    }

    @Override
    public void stop(String requestId) {
        Request request = mRequests.remove(requestId);
        if (request != null) {
            mHandler.removeCallbacks(request);
            fail(Result.Code.CANCEL, Result.CANCEL);
        }
    }

    @Override
    public boolean save(String faceId, String imageFile) {
        if (!mFaces.containsKey(faceId)) {
            mFaces.put(faceId, new ArrayList<String>());
        }
        return mFaces.get(faceId).add(imageFile);
    }

    @Override
    public boolean deleteFace(List<String> faceIds) {
        return mFaces.keySet().removeAll(faceIds);
    }

    @Override
    public boolean deleteImageFile(String faceId, List<String> imageFiles) {
        return mFaces.containsKey(faceId) && mFaces.get(faceId).removeAll(imageFiles);
    }

    @Override
    public boolean updateImageFile(String faceId, String oldImageFile, String newImageFile) {
        List<String> files = mFaces.get(faceId);
        if (files == null || !files.contains(oldImageFile)) {
            return false;
        }
        files.set(files.indexOf(oldImageFile), newImageFile);
        return true;
    }

    private void fail(int code, String message) {
        for (IVisualCallBack callBack : new ArrayList<>(mCallBacks)) {
            try {
                callBack.onFail(code, message);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Runs once to begin, once more to end.
     */
    private class Request implements Runnable {

        private final VisualParam mParam;
        private boolean mBegun;
        private long mWaited;

        Request(VisualParam param) {
            mParam = param;
        }

        @Override
        public void run() {
            boolean image = mParam.getRequestType() == VisualParam.TYPE_IMAGE;
            if (!image && !mCameraOpen) {
                mRequests.remove(mParam.getRequestId());
                fail(Result.Code.CAMERA_OPEN_FAIL, Result.CAMERA_OPEN_FAIL);
                return;
            }
            if (!mBegun) {
                mBegun = true;
                for (IVisualCallBack callBack : new ArrayList<>(mCallBacks)) {
                    try {
                        callBack.onProgress(image ? "recognizing " + mParam.getImageFile()
                                : "detecting");
                    } catch (RemoteException ignored) {
                    }
                }
                mHandler.postDelayed(this, TICK_MILLIS);
                return;
            }
            String seen = image ? mParam.getImageFile() : sFace;
            if (!image && seen == null) {
                mWaited += TICK_MILLIS;
                if (mWaited < (mParam.getTimeOut() > 0 ? mParam.getTimeOut()
                        : DEFAULT_TIME_OUT_MILLIS)) {
                    mHandler.postDelayed(this, TICK_MILLIS);
                    return;
                }
                mRequests.remove(mParam.getRequestId());
                fail(Result.Code.RECOGNIZE_TIME_OUT, Result.TIME_OUT);
                return;
            }
            mRequests.remove(mParam.getRequestId());
            Result result = new Result();
            result.setRequestId(mParam.getRequestId());
            result.setImageFile(seen);
            if (mParam.getRequestType() == VisualParam.TYPE_DETECTION) {
                result.setFaceNum(1);
                result.setMessage(Result.SUCCESS);
            } else {
                result.setCode(Result.Code.MISMATCH);
                result.setMessage(Result.FAIL);
                for (Map.Entry<String, List<String>> face : mFaces.entrySet()) {
                    if (face.getValue().contains(seen)) {
                        result.setFaceId(face.getKey());
                        result.setFaceNum(1);
                        result.setCode(Result.Code.MATCH);
                        result.setMessage(Result.SUCCESS);
                    }
                }
            }
            for (IVisualCallBack callBack : new ArrayList<>(mCallBacks)) {
                try {
                    callBack.onDone(mGson.toJson(result));
                } catch (RemoteException ignored) {
                }
            }
        }
    }

}
