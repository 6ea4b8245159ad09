// 替身（stand-in）：人脸 SDK 的视频帧人脸跟踪引擎，与检测引擎同一规则（AFD_FSDKEngine.findFaces）。
// 授权：带 appId/key 的初始化一律拒绝（非 0），跟踪不依赖它。
package com.arcsoft.facetracking;

import android.graphics.Rect;

import com.arcsoft.facedetection.AFD_FSDKEngine;

import java.util.List;

public class AFT_FSDKEngine {
    public static final int CP_PAF_NV21 = AFD_FSDKEngine.CP_PAF_NV21;
    public static final int AFT_OPF_0_HIGHER_EXT = AFD_FSDKEngine.AFD_OPF_0_HIGHER_EXT;

    public AFT_FSDKError AFT_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaces) {
        return new AFT_FSDKError(AFD_FSDKEngine.ERR_LICENCE);
    }

    /**
     * Each frame is searched afresh here and nothing is carried between calls, unlike the SDK's
     * tracking across frames.
     */
    public AFT_FSDKError AFT_FSDK_FaceFeatureDetect(byte[] data, int width, int height, int format, List<AFT_FSDKFace> out) {
        for (Rect rect : AFD_FSDKEngine.findFaces(data, width, height)) {
            out.add(new AFT_FSDKFace(rect, AFD_FSDKEngine.DEGREE));
        }
        return new AFT_FSDKError(0);
    }

    public AFT_FSDKError AFT_FSDK_UninitialFaceEngine() {
        return new AFT_FSDKError(0);
    }
}
