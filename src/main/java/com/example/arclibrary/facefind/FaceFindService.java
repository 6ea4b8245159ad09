/*
 * Detects faces in single NV21 images, using a detection engine that each instance initializes
 * once from the keys held by ArcFaceManager. Callers must call setSize before findFace, because
 * width and height start at 0 and are passed to the engine with every image.
 */
package com.example.arclibrary.facefind;

import android.util.Log;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.example.arclibrary.manager.ArcFaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸检测服务：找出静态图像（nv21）中的人脸
 */
public class FaceFindService {
    private static final String TAG = "FaceFindService";
    private AFD_FSDKEngine engine;
    private int width, height;

    public FaceFindService() {
        engine = new AFD_FSDKEngine();
        // Reads the manager's app id and detection key, so ArcFaceManager.init must have run
        // first. A failure is only logged, and the object is still constructed.
        AFD_FSDKError error = engine.AFD_FSDK_InitialFaceEngine(ArcFaceManager.getInstance().getFreeSdkAppId(),
                ArcFaceManager.getInstance().getFdSdkKey(), AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT, 16, 5);
        if (error.getCode() != 0) {
            Log.e(TAG, "AFD_FSDK_InitialFaceEngine fail! error code :" + error.getCode());
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns a new list on each call. An error code is only logged, so callers get whatever the
     * engine added, which may be nothing.
     */
    public List<AFD_FSDKFace> findFace(byte[] nv21) {
        List<AFD_FSDKFace> result = new ArrayList<>();
        AFD_FSDKError error = engine.AFD_FSDK_StillImageFaceDetection(nv21, width, height, AFD_FSDKEngine.CP_PAF_NV21, result);
        Log.d(TAG, "AFD_FSDK_StillImageFaceDetection :" + error.getCode() + " faces:" + result.size());
        return result;
    }
}
