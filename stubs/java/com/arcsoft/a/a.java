// 替身（stand-in）：身份证核验所用的人脸 SDK 引擎入口（单实例），转交给检测、跟踪、识别三个引擎。0 为成功。
package com.arcsoft.a;

import android.graphics.Rect;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKFace;

import java.util.List;

public class a {
    private static final a INSTANCE = new a();
    private final AFD_FSDKEngine fd = new AFD_FSDKEngine();
    private final AFT_FSDKEngine ft = new AFT_FSDKEngine();
    private final AFR_FSDKEngine fr = new AFR_FSDKEngine();

    public static a a() {
        return INSTANCE;
    }

    /** 激活：一律拒绝 */
    public int a(String appId, String sdkKey) {
        return fr.AFR_FSDK_InitialEngine(appId, sdkKey).getCode();
    }

    public int a(byte[] data, int width, int height, int format, List<AFD_FSDKFace> out) {
        return fd.AFD_FSDK_StillImageFaceDetection(data, width, height, format, out).getCode();
    }

    public int b(byte[] data, int width, int height, int format, List<AFT_FSDKFace> out) {
        return ft.AFT_FSDK_FaceFeatureDetect(data, width, height, format, out).getCode();
    }

    /** isIdCard 不影响特征 */
    public int a(byte[] data, int width, int height, int format, Rect rect, int degree, AFR_FSDKFace out, boolean isIdCard) {
        return fr.AFR_FSDK_ExtractFRFeature(data, width, height, format, rect, degree, out).getCode();
    }

    public int a(AFR_FSDKFace face1, AFR_FSDKFace face2, AFR_FSDKMatching score) {
        return fr.AFR_FSDK_FacePairMatching(face1, face2, score).getCode();
    }

    public int b() {
        fd.AFD_FSDK_UninitialFaceEngine();
        ft.AFT_FSDK_UninitialFaceEngine();
        return fr.AFR_FSDK_UninitialEngine().getCode();
    }
}
