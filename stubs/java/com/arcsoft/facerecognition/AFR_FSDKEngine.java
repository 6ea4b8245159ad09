// 替身（stand-in）：人脸 SDK 的识别引擎。
// 特征：人脸框内亮度平均到固定的 8x8 格（64 字节）；比对：两特征的相关系数，截到 0..1。
// 授权：带 appId/key 的初始化一律拒绝（非 0），提取与比对不依赖它。
package com.arcsoft.facerecognition;

import android.graphics.Rect;

import com.arcsoft.facedetection.AFD_FSDKEngine;

public class AFR_FSDKEngine {
    public static final int CP_PAF_NV21 = AFD_FSDKEngine.CP_PAF_NV21;
    private static final int GRID = 8;

    public AFR_FSDKError AFR_FSDK_InitialEngine(String appId, String sdkKey) {
        return new AFR_FSDKError(AFD_FSDKEngine.ERR_LICENCE);
    }

    /**
     * format and degree are ignored here, so a rotated face gives a different feature, whereas the
     * SDK uses degree to read the face upright.
     */
    public AFR_FSDKError AFR_FSDK_ExtractFRFeature(byte[] data, int width, int height, int format, Rect rect, int degree, AFR_FSDKFace out) {
        long[] sum = new long[GRID * GRID];
        int[] count = new int[GRID * GRID];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int cell = (y - rect.top) * GRID / rect.height() * GRID + (x - rect.left) * GRID / rect.width();
                sum[cell] += data[y * width + x] & 0xFF;
                count[cell]++;
            }
        }
        byte[] feature = new byte[GRID * GRID];
        for (int i = 0; i < feature.length; i++) {
            feature[i] = (byte) (count[i] == 0 ? 0 : sum[i] / count[i]);
        }
        out.setFeatureData(feature);
        return new AFR_FSDKError(0);
    }

    public AFR_FSDKError AFR_FSDK_FacePairMatching(AFR_FSDKFace a, AFR_FSDKFace b, AFR_FSDKMatching score) {
        byte[] fa = a.getFeatureData();
        byte[] fb = b.getFeatureData();
        double r = 0;
        if (fa.length == fb.length && fa.length > 0) {
            double ma = 0;
            double mb = 0;
            for (int i = 0; i < fa.length; i++) {
                ma += fa[i] & 0xFF;
                mb += fb[i] & 0xFF;
            }
            ma /= fa.length;
            mb /= fb.length;
            double sab = 0;
            double saa = 0;
            double sbb = 0;
            for (int i = 0; i < fa.length; i++) {
                double da = (fa[i] & 0xFF) - ma;
                double db = (fb[i] & 0xFF) - mb;
                sab += da * db;
                saa += da * da;
                sbb += db * db;
            }
            r = saa == 0 || sbb == 0 ? 0 : sab / Math.sqrt(saa * sbb);
        }
        score.score = (float) Math.max(0, Math.min(1, r));
        return new AFR_FSDKError(0);
    }

    public AFR_FSDKError AFR_FSDK_UninitialEngine() {
        return new AFR_FSDKError(0);
    }
}
