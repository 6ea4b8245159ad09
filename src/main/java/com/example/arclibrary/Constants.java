/*
 * Compile-time strings for the SDK app id and for the detection, tracking and recognition keys.
 */
package com.example.arclibrary;

/**
 * 人脸 SDK 的 APP_ID 与各引擎的 SDK_KEY。
 * 本工程不带任何密钥：引擎激活会被拒绝，只记录日志。
 */
public class Constants {
    public static final String FREESDKAPPID = "";
    public static final String FDSDKKEY = "";
    public static final String FTSDKKEY = "";
    public static final String FRSDKKEY = "";
}
