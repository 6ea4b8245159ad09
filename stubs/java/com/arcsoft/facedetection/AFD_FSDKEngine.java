// 替身（stand-in）：人脸 SDK 的静态图片人脸检测引擎。
// 规则：NV21 亮度平面中含有亮度 >= THRESHOLD 像素的相邻列组成一张脸，人脸框为这些亮像素的外接矩形。
// 授权：带 appId/key 的初始化一律拒绝（非 0），检测不依赖它。
package com.arcsoft.facedetection;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class AFD_FSDKEngine {
    public static final int CP_PAF_NV21 = 0x802;
    public static final int AFD_OPF_0_HIGHER_EXT = 0x5;
    /** 亮度阈值 */
    public static final int THRESHOLD = 100;
    /** 固定的人脸方向 */
    public static final int DEGREE = 1;
    /** 授权被拒的错误码（与 IdCardVerifyError.ERR_INVALID_APP_ID 相同） */
    public static final int ERR_LICENCE = 28673;

    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaces) {
        return new AFD_FSDKError(ERR_LICENCE);
    }

    /**
     * format is ignored here, and data is always read as one brightness byte per pixel from offset
     * 0; the SDK reads the image according to its format.
     */
    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format, List<AFD_FSDKFace> out) {
        for (Rect rect : findFaces(data, width, height)) {
            out.add(new AFD_FSDKFace(rect, DEGREE));
        }
        return new AFD_FSDKError(0);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        return new AFD_FSDKError(0);
    }

    /** 检测与跟踪共用：按列找亮带，每条亮带一个人脸框（right/bottom 不含） */
    public static List<Rect> findFaces(byte[] data, int width, int height) {
        List<Rect> faces = new ArrayList<>();
        Rect band = null;
        for (int x = 0; x < width; x++) {
            int top = -1;
            int bottom = -1;
            for (int y = 0; y < height; y++) {
                if ((data[y * width + x] & 0xFF) >= THRESHOLD) {
                    if (top < 0) {
                        top = y;
                    }
                    bottom = y + 1;
                }
            }
            if (top < 0) {
                band = null;
            } else if (band == null) {
                band = new Rect(x, top, x + 1, bottom);
                faces.add(band);
            } else {
                band.union(x, top, x + 1, bottom);
            }
        }
        return faces;
    }
}
