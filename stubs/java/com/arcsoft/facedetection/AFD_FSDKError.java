// 替身（stand-in）：人脸 SDK 的检测引擎错误码对象，0 为成功。
package com.arcsoft.facedetection;

public class AFD_FSDKError {
    private final int code;

    public AFD_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
