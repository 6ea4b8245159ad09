/*
 * Defines the integer codes carried in errCode by the verification results: general codes, a
 * success code, codes built on a base of 10000, and two groups of fixed engine codes.
 */
package com.arcsoft.idcardveri;

/**
 * 错误码定义
 */
public class IdCardVerifyError {

    /**
     * {@link #ERR_BAD_STATE} {@link #ERR_INVALID_PARAM} {@link #ERR_UNKNOWN} 通用错误码
     */
    public static final int ERR_BAD_STATE = 5;
    public static final int ERR_BUFFER_OVERFLOW = 9;
    public static final int ERR_BUFFER_UNDERFLOW = 10;
    public static final int ERR_INVALID_PARAM = 2;
    public static final int ERR_NO_MEMORY = 4;
    public static final int ERR_UNKNOWN = 1;
    public static final int ERR_UNSUPPORTED = 3;


    /**
     * Success is 1000, not 0. The engine calls in IdCardVerifyManager signal success with 0 and
     * pass any other value straight through as errCode, so callers must compare against OK rather
     * than 0.
     */
    public static final int OK = 1000;


    /**
     * Private base for the verification codes, so ERR_NULL_PARAMETER is 10001 and
     * ERR_NO_IDCARD_DATA is 10005.
     */
    private static final int ERR_BASIC = 10000;//身份证核验部分错误码基数

    /**
     * Returned by onPreviewData when a face was found but no ID card input is waiting for a
     * preview feature; the face rect is still filled in.
     */
    public static final int ERR_COMPARE_NOT_READY = ERR_BASIC + 6;
    public static final int ERR_ENGINE_INIT_ERROR = ERR_BASIC + 7;

    public static final int ERR_INVALID_DATA = ERR_BASIC + 2;
    public static final int ERR_NO_FACE = ERR_BASIC + 3;
    /**
     * Returned by compareFeature when no preview feature has been taken since the last reset; this
     * is checked before the card feature.
     */
    public static final int ERR_NO_PICORVIDEO_DATA = ERR_BASIC + 4;
    public static final int ERR_NO_IDCARD_DATA = ERR_BASIC + 5;


    public static final int ERR_NULL_PARAMETER = ERR_BASIC + 1;

    /**
     * {@link #ERR_FR_INVALID_MEMORY_INFO} ~ {@link #ERR_FR_MISMATCHED_FEATURE_LEVEL} 算法错误码
     */
    public static final int ERR_FR_INVALID_FACE_INFO = 73731;
    public static final int ERR_FR_INVALID_IMAGE_INFO = 73730;
    public static final int ERR_FR_INVALID_MEMORY_INFO = 73729;
    public static final int ERR_FR_MISMATCHED_FEATURE_LEVEL = 73733;
    public static final int ERR_FR_NO_GPU_AVAILABLE = 73732;


    /**
     * {@link #ERR_INVALID_APP_ID},{@link #ERR_SYSTEM_VERSION_UNSUPPORTED} 引擎初始化相关错误码
     * {@link #ERR_LICENCE_EXPIRED}为SDK授权到期返回的错误码
     */
    public static final int ERR_INVALID_APP_ID = 28673;
    public static final int ERR_INVALID_ID_PAIR = 28675;
    public static final int ERR_INVALID_SDK_ID = 28674;
    public static final int ERR_LICENCE_EXPIRED = 28678;
    public static final int ERR_MISMATCH_ID_AND_SDK = 28676;
    public static final int ERR_SYSTEM_VERSION_UNSUPPORTED = 28677;

}
