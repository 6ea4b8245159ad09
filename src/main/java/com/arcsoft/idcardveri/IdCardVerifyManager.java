/*
 * Checks whether the face in an ID card photo matches a face in a camera frame. inputIdCardData
 * extracts and stores the card face's feature and arms a pending flag. The next onPreviewData call
 * that finds a face consumes that flag and stores a preview feature, and compareFeature then
 * scores the pair against a threshold. Every compareFeature path resets all three flags, so each
 * comparison needs a fresh card input followed by a fresh preview frame. The native work goes
 * through calls on com.arcsoft.a.a.a(), and any nonzero return is passed back unchanged as the
 * error code.
 */
package com.arcsoft.idcardveri;

import android.graphics.Rect;
import android.text.TextUtils;

import com.arcsoft.facedetection.AFD_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.arcsoft.liveness.LivenessEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份证核验封装类
 */
public class IdCardVerifyManager {

    private static final Object LOCK = new Object();
    private static final String TAG = "IdCardVerifyManager";
    private static final String VERSION = "V1.0.0.20180820";
    private static volatile IdCardVerifyManager instance;
    /**
     * Feature taken from the first preview frame with a face after a card input; it is read only
     * while previewFeatureReady is true.
     */
    private AFR_FSDKFace previewFeature;
    private AFR_FSDKFace idCardFeature;
    /**
     * Set when a card input starts and cleared by the preview frame that takes a feature. While it
     * is false, onPreviewData only reports a face rect, with ERR_COMPARE_NOT_READY.
     */
    private boolean idCardInputPending = false;
    private boolean previewFeatureReady = false;
    private boolean idCardFeatureReady = false;


    /**
     * 获取人脸框中面积最大的人脸框Index
     * @param faceRectArray 人脸数组
     * @return 面积最大人脸框index
     */
    private int getLargestFaceIndex(List<Rect> faceRectArray) {
        if (faceRectArray.size() == 0) {
            return -1;
        }
        // maxArea starts at 0 and only a strictly larger area replaces it, so ties keep the
        // earlier face and a list of only zero-area rects returns 0; for example, areas 100, 400,
        // 400 give index 1.
        int maxArea = 0;
        int maxIndex = 0;
        for (int i = 0; i < faceRectArray.size(); i++) {
            Rect faceRect = faceRectArray.get(i);
            int area = faceRect.width() * faceRect.height();
            if (area > maxArea) {
                maxArea = area;
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Clears only the flags; the stored feature objects remain but are ignored until their
        // ready flag is set again.
        idCardInputPending = false;
        previewFeatureReady = false;
        idCardFeatureReady = false;
    }


    /**
     * 单实例获取
     * @return 返回单实例
     */
    public static IdCardVerifyManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built object visible to other
        // threads, and the second null check inside the lock stops two racing first callers from
        // each creating an instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new IdCardVerifyManager();
                }
            }
        }
        return instance;
    }

    private IdCardVerifyManager() {

    }

    /**
     * 提取预览数据和身份证数据人脸特征值并比较，重置状态并返回结果
     * @param pass 成功通过阈值
     * @return 核验结果
     */
    public CompareResult compareFeature(double pass) {
        CompareResult result = new CompareResult();
        double score;
        // Preview readiness is tested first, so when neither feature is present the error is
        // ERR_NO_PICORVIDEO_DATA.
        if (!previewFeatureReady) {
            resetState();
            result.setErrCode(IdCardVerifyError.ERR_NO_PICORVIDEO_DATA);
            return result;
        }
        if (!idCardFeatureReady) {
            resetState();
            result.setErrCode(IdCardVerifyError.ERR_NO_IDCARD_DATA);
            return result;
        }

        // The card feature is passed first and the preview feature second. A nonzero return
        // becomes errCode, and the score is read from matching only after a zero return.
        AFR_FSDKMatching matching = new AFR_FSDKMatching();
        int errCode = com.arcsoft.a.a.a().a(idCardFeature, previewFeature, matching);
        if (errCode != 0) {
            resetState();
            result.setErrCode(errCode);
            return result;
        }
        // Mapping examples: 0.3 gives 0.3*4.05*0.3 = 0.3645; 0.42 takes the last branch, 1.82*0.42
        // = 0.7644; 0.48 gives 0.85; 0.6 gives 0.26*0.6+0.74 = 0.896. Exactly 0.4 and exactly 0.45
        // also take the last branch, 0.5 gives 0.87, and 1.0 stays 1.0.
        score = Double.parseDouble(String.valueOf(matching.getScore()));
        // 将原始相似度映射为核验分数
        if (score < 0.4) {
            score = score * 4.05 * score;
        } else if (score > 0.5) {
            score = 0.26 * score + 0.74;
        } else if (score > 0.45 && score <= 0.5) {
            score = 0.37 + score;
        } else {
            score = 1.82 * score;
        }
        // Both outcomes report OK, and a low score differs only by isSuccess being false; with
        // pass 0.82, a mapped 0.85 succeeds and 0.7644 fails. After either outcome, a second call
        // returns ERR_NO_PICORVIDEO_DATA until new inputs arrive.
        if (score >= pass) {
            result.setResult(score);
            result.setSuccess(true);
            result.setErrCode(IdCardVerifyError.OK);
            resetState();
            return result;
        } else {
            result.setResult(score);
            result.setSuccess(false);
            result.setErrCode(IdCardVerifyError.OK);
            resetState();
            return result;
        }
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public String getVersion() {
        return VERSION;
    }

    /**
     * 引擎激活
     *
     * @param appId  APP_ID
     * @param sdkKey SDK_KEY
     * @return 激活结果错误码，参数为空时返回 {@link IdCardVerifyError#ERR_NULL_PARAMETER}
     */
    public int init(String appId, String sdkKey) {
        // TextUtils.isEmpty is true for null or empty text; otherwise the code from the call below
        // is returned as is.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(sdkKey)) {
            return com.arcsoft.a.a.a().a(appId, sdkKey);
        } else {
            return IdCardVerifyError.ERR_NULL_PARAMETER;
        }
    }

    /**
     * 用于提取并保存身份证核验照片中的人脸特征
     *
     * @param data NV21格式图片数据
     * @param width  data数据的宽度
     * @param height  data数据的高度
     * @return 提取人脸特征结果 {@link IdCardVerifyError}
     */
    public DetectFaceResult inputIdCardData(byte[] data, int width, int height) {
        DetectFaceResult result = new DetectFaceResult();
        if (data == null) {
            result.setErrCode(IdCardVerifyError.ERR_NULL_PARAMETER);
            return result;
        }
        // NV21 needs width*height*3/2 bytes, a full Y plane plus interleaved VU at quarter size;
        // for example, 640x480 needs 460800. The null and size checks return before resetState, so
        // a rejected call leaves earlier ready features intact.
        if (data.length != (width * height * 3 / 2)) {
            result.setErrCode(IdCardVerifyError.ERR_INVALID_DATA);
            return result;
        }
        // A new card input drops any earlier card or preview feature, then arms the pending flag
        // so the next preview frame with a face extracts a preview feature.
        resetState();
        idCardInputPending = true;
        // The calls below work on this copy and never on the caller's array.
        byte[] nv21Source = new byte[data.length];
        System.arraycopy(data, 0, nv21Source, 0, data.length);
        //人脸检测
        List<AFD_FSDKFace> afdFSDKFaceList = new ArrayList<>();
        List<Rect> rectArray = new ArrayList<>();
        // A nonzero return here becomes errCode and also undoes the armed pending flag.
        int retCode = com.arcsoft.a.a.a().a(nv21Source, width, height, LivenessEngine.CP_PAF_NV21, afdFSDKFaceList);
        if (retCode != 0) {
            resetState();
            result.setErrCode(retCode);
            return result;
        }
        if (afdFSDKFaceList.size() <= 0) {
            resetState();
            result.setErrCode(IdCardVerifyError.ERR_NO_FACE);
            return result;
        }
        for (int i = 0; i < afdFSDKFaceList.size(); i++) {
            rectArray.add(afdFSDKFaceList.get(i).getRect());
        }
        // When the card shows several faces, only the largest by area is used. Its rect and
        // orientation share one index because rectArray was built from afdFSDKFaceList in the same
        // order.
        int faceIndex = getLargestFaceIndex(rectArray);
        if (faceIndex == -1) {
            resetState();
            result.setErrCode(IdCardVerifyError.ERR_NO_FACE);
            return result;
        }
        Rect rect = rectArray.get(faceIndex);
        int orient = afdFSDKFaceList.get(faceIndex).getDegree();
        result.setFaceRect(rect);
        idCardFeature = new AFR_FSDKFace();
        //提取人脸特征，并保存特征
        retCode = com.arcsoft.a.a.a().a(nv21Source, width, height, LivenessEngine.CP_PAF_NV21, rect, orient, idCardFeature, true);
        if (retCode != 0) {
            resetState();
            result.setErrCode(retCode);
            return result;
        }
        idCardFeatureReady = true;
        result.setErrCode(IdCardVerifyError.OK);
        return result;
    }

    /**
     * 用于获取预览帧或视频帧中的人脸框
     * @param data NV21格式图片数据
     * @param width    data数据的宽度
     * @param height   data数据的高度
     * @param isTracking 本次输入数据是否为视频流数据源，否则为预览帧数据源
     * @return 人脸信息 {@link IdCardVerifyError}
     */
    public DetectFaceResult onPreviewData(byte[] data, int width, int height, boolean isTracking) {
        DetectFaceResult result = new DetectFaceResult();
        if (data == null) {
            result.setErrCode(IdCardVerifyError.ERR_NULL_PARAMETER);
            return result;
        }
        if (data.length != (width * height * 3 / 2)) {
            result.setErrCode(IdCardVerifyError.ERR_INVALID_DATA);
            return result;
        }
        // No failure in this method resets state, so a bad frame leaves a pending card input
        // waiting for the next frame.
        int retCode;
        byte[] nv21Source = new byte[data.length];
        System.arraycopy(data, 0, nv21Source, 0, data.length);
        // isTracking selects the b(...) call, which collects AFT_FSDKFace results; otherwise the
        // same a(...) call used for the card runs. Both branches then pick the largest face and
        // follow identical steps.
        if (isTracking) {
            //tracking
            List<AFT_FSDKFace> faceInfoTracking = new ArrayList<>();
            List<Rect> rectArray = new ArrayList<>();
            retCode = com.arcsoft.a.a.a().b(nv21Source, width, height, LivenessEngine.CP_PAF_NV21, faceInfoTracking);
            if (retCode != 0) {
                result.setErrCode(retCode);
                return result;
            }
            if (faceInfoTracking.size() <= 0) {
                result.setErrCode(IdCardVerifyError.ERR_NO_FACE);
                return result;
            }
            for (int i = 0; i < faceInfoTracking.size(); i++) {
                rectArray.add(faceInfoTracking.get(i).getRect());
            }
            int faceIndex = getLargestFaceIndex(rectArray);
            if (faceIndex == -1) {
                result.setErrCode(IdCardVerifyError.ERR_NO_FACE);
                return result;
            }
            Rect rect = rectArray.get(faceIndex);
            int orient = faceInfoTracking.get(faceIndex).getDegree();
            result.setFaceRect(rect);
            // Only the first frame with a face after a card input extracts a feature, and it
            // clears the pending flag. If extraction fails, pending stays set and the next frame
            // tries again.
            if (idCardInputPending) {
                previewFeature = new AFR_FSDKFace();
                //提取人脸特征
                retCode = com.arcsoft.a.a.a().a(nv21Source, width, height, LivenessEngine.CP_PAF_NV21, rect, orient, previewFeature, false);
                if (retCode != 0) {
                    result.setErrCode(retCode);
                    return result;
                }
                idCardInputPending = false;
                previewFeatureReady = true;
                result.setErrCode(IdCardVerifyError.OK);
                return result;
            } else {
                result.setErrCode(IdCardVerifyError.ERR_COMPARE_NOT_READY);
                return result;
            }
        } else {
            //detect
            List<AFD_FSDKFace> afdFSDKFaceList = new ArrayList<>();
            List<Rect> rectArray = new ArrayList<>();
            retCode = com.arcsoft.a.a.a().a(nv21Source, width, height, LivenessEngine.CP_PAF_NV21, afdFSDKFaceList);
            if (retCode != 0) {
                result.setErrCode(retCode);
                return result;
            }
            if (afdFSDKFaceList.size() <= 0) {
                result.setErrCode(IdCardVerifyError.ERR_NO_FACE);
                return result;
            }
            for (int i = 0; i < afdFSDKFaceList.size(); i++) {
                rectArray.add(afdFSDKFaceList.get(i).getRect());
            }
            int faceIndex = getLargestFaceIndex(rectArray);
            if (faceIndex == -1) {
                result.setErrCode(IdCardVerifyError.ERR_NO_FACE);
                return result;
            }
            Rect rect = rectArray.get(faceIndex);
            int orient = afdFSDKFaceList.get(faceIndex).getDegree();
            result.setFaceRect(rect);
            // Same extraction and flag handling as the tracking branch.
            if (idCardInputPending) {
                previewFeature = new AFR_FSDKFace();
                retCode = com.arcsoft.a.a.a().a(nv21Source, width, height, LivenessEngine.CP_PAF_NV21, rect, orient, previewFeature, false);
                if (retCode != 0) {
                    result.setErrCode(retCode);
                    return result;
                }
                idCardInputPending = false;
                previewFeatureReady = true;
                result.setErrCode(IdCardVerifyError.OK);
                return result;
            } else {
                result.setErrCode(IdCardVerifyError.ERR_COMPARE_NOT_READY);
                return result;
            }
        }
    }

    /**
     * UnInit
     */
    public void unInit() {
        // The flags and stored features are left as they are.
        com.arcsoft.a.a.a().b();
    }

}
