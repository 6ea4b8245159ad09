/*
 * Extracts recognition features from NV21 frames, using a recognition engine that the constructor
 * initializes from ArcFaceManager's app id and key. The size given to setSize must match the
 * frames passed to faceData. getFrEngine hands out the same engine for comparing features.
 * destroyEngine releases it, and nothing in this class initializes it again.
 */
package com.example.arclibrary.facerecognition;

import android.graphics.Rect;
import android.util.Log;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKError;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.example.arclibrary.manager.ArcFaceManager;

/**
 * 人脸识别服务：提取人脸特征码，比对用 getFrEngine()
 */
public class FaceRecognitionService {
    private static final String TAG = "FaceRecognitionService";
    private AFR_FSDKEngine engine;
    private int width, height;

    public FaceRecognitionService() {
        engine = new AFR_FSDKEngine();
        AFR_FSDKError error = engine.AFR_FSDK_InitialEngine(ArcFaceManager.getInstance().getFreeSdkAppId(),
                ArcFaceManager.getInstance().getFrSdkKey());
        if (error.getCode() != 0) {
            Log.e(TAG, "AFR_FSDK_InitialEngine fail! error code :" + error.getCode());
        }
    }

    /**
     * 预览帧的宽高
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 提取 nv21 帧中 rect 处人脸的特征码
     */
    public AFR_FSDKFace faceData(byte[] nv21, Rect rect, int degree) {
        // A new result object for each call. The error code is only logged, so on failure the
        // caller gets the object as the engine left it.
        AFR_FSDKFace face = new AFR_FSDKFace();
        AFR_FSDKError error = engine.AFR_FSDK_ExtractFRFeature(nv21, width, height, AFR_FSDKEngine.CP_PAF_NV21,
                rect, degree, face);
        Log.d(TAG, "AFR_FSDK_ExtractFRFeature :" + error.getCode());
        return face;
    }

    /**
     * Shares the initialized engine instead of creating another, so comparisons use the same state
     * and end with destroyEngine.
     */
    public AFR_FSDKEngine getFrEngine() {
        return engine;
    }

    public void destroyEngine() {
        engine.AFR_FSDK_UninitialEngine();
    }
}
