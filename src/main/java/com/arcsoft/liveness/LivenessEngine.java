/*
 * Wraps a native liveness engine behind a long handle, where 0 means not initialized. Callers
 * activate with activeEngine, create the handle with initEngine, run startLivenessDetect and
 * getVersion against it, and release it with unInitEngine. Every method writes its status into one
 * shared ErrorInfo field and returns that same object, so a later call overwrites a status a
 * caller may still hold.
 */
package com.arcsoft.liveness;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 活体类
 */
@SuppressWarnings("unused")
public class LivenessEngine {
    private final String TAG = this.getClass().toString();

    /**
     * startLivenessDetect accepts only these two format codes.
     */
    public static final int CP_PAF_BGR24 = 0x201;
    public static final int CP_PAF_NV21 = 0x802;

    private long handle = 0;
    private ErrorInfo errorInfo = new ErrorInfo();
    /**
     * Ten reusable result slots, created after a successful init and handed to ALLiveness on every
     * detection call.
     */
    private LivenessInfo[] mLivenessArray;

    /**
     * 图像模式
     */
    public static final long AL_DETECT_MODE_IMAGE = -1;

    /**
     * 视频模式
     */
    public static final long AL_DETECT_MODE_VIDEO = 0;

    public LivenessEngine() {
    }

    /**
     * 激活引擎
     *
     * @param context 应用的上下文
     * @param appid   应用APPID
     * @param sdkkey  应用SDKKEY
     * @return 成功或者错误信息码
     */
    public ErrorInfo activeEngine(Context context, String appid, String sdkkey) {
        // Any null argument gives code 2, the value of IdCardVerifyError.ERR_INVALID_PARAM,
        // without calling native code.
        if (context == null || appid == null || sdkkey == null) {
            errorInfo.mCode = 2L;
        } else {
            errorInfo.mCode = ALActivation(context, appid, sdkkey);
        }

        return errorInfo;
    }

    /**
     * 初始化引擎
     *
     * @param context 应用的上下文
     * @param mode    检测模式
     * @return 成功或者错误信息码
     */
    public ErrorInfo initEngine(Context context, long mode) {
        // A second initEngine while a handle exists returns 5 and keeps the old handle. The slot
        // array is built only when the init status is 0.
        if (handle == 0) {
            if (context == null) {
                errorInfo.mCode = 2L;
                return errorInfo;
            } else {
                // ALInitEngine fills errorInfo itself besides returning the handle.
                handle = ALInitEngine(context, mode, errorInfo);
            }

            if (errorInfo.getCode() == 0) {
                mLivenessArray = new LivenessInfo[10];
                for (int i = 0; i < mLivenessArray.length; i++) {
                    mLivenessArray[i] = new LivenessInfo();
                }
            }
        } else {
            errorInfo.mCode = 5L;
        }
        return errorInfo;
    }

    /**
     * 反初始化引擎
     *
     * @return 成功或者错误信息码
     */
    public ErrorInfo unInitEngine() {
        // The handle is zeroed even if ALUninitEngine reports an error, so initEngine can run
        // again; a second unInitEngine returns 5.
        if (handle != 0) {
            errorInfo.mCode = ALUninitEngine(handle);
            handle = 0;
        } else {
            errorInfo.mCode = 5L;
        }
        return errorInfo;
    }

    /**
     * 活体检测接口<br>
     *
     * @param data       图像数据
     * @param width      图像宽度
     * @param height     图像高度
     * @param format     图像格式
     * @param faceInfo   图像对应的人脸信息
     * @param livenessInfo 活体检测结果信息， 0：非真实人脸  1：真实人脸  -1：未知 -2：人脸数量>1
     * @return 成功或者错误信息码
     * <p>
     * format仅支持{@link #CP_PAF_BGR24},{@link #CP_PAF_NV21}<br>
     */
    public ErrorInfo startLivenessDetect(byte[] data, int width, int height, int format, List<FaceInfo> faceInfo, List<LivenessInfo> livenessInfo) {
        if (faceInfo == null || data == null || livenessInfo == null) {
            errorInfo.mCode = 2L;
        } else {
            if (handle != 0) {
                if (format == CP_PAF_NV21 || format == CP_PAF_BGR24) {
                    // ret is taken as the number of filled slots, and the status comes from
                    // errorInfo. The first ret entries are appended to livenessInfo without
                    // clearing it, and they are the same objects the next call hands to
                    // ALLiveness; clone gives independent copies. A ret outside 0..10 makes
                    // subList throw IndexOutOfBoundsException.
                    int ret = ALLiveness(handle, data, width, height, format, faceInfo.toArray(new FaceInfo[0]), mLivenessArray, errorInfo);
                    List<LivenessInfo> tempLiveness = Arrays.asList(mLivenessArray);
                    livenessInfo.addAll(tempLiveness.subList(0, ret));
                } else {
                    // Other formats get this separate code without reaching native code.
                    errorInfo.mCode = 90126L;
                }
            } else {
                errorInfo.mCode = 5L;
            }
        }
        return errorInfo;
    }

    /**
     * 获取版本接口
     *
     * @param version 版本信息
     * @return 成功或者错误信息码
     */
    public ErrorInfo getVersion(VersionInfo version) {
        if (version == null) {
            errorInfo.mCode = 2L;
        } else {
            if (handle != 0) {
                // Code 0 is set before the native call, whose returned text is stored in
                // version.mVersion.
                errorInfo.mCode = 0L;
                version.mVersion = this.ALGetVersion(handle);
            } else {
                errorInfo.mCode = 5L;
            }
        }
        return errorInfo;
    }

    /**
     * 激活
     */
    private native long ALActivation(Context context, String appid, String sdkkey);

    private native String ALGetVersion(long handle);

    static {
        // Runs once when the class is initialized, so both libraries are loaded before any native
        // method here can run. A missing library throws UnsatisfiedLinkError and the class fails
        // to initialize.
        System.loadLibrary("arcsoft_face");
        System.loadLibrary("arcsoft_liveness");
    }

    private native long ALInitEngine(Context context, long mode, ErrorInfo errorInfo);

    private native long ALUninitEngine(long handle);

    private native int ALLiveness(long handle, byte[] data, int width, int height, int format, FaceInfo[] faceInfo, LivenessInfo[] liveness, ErrorInfo errorInfo);
}
