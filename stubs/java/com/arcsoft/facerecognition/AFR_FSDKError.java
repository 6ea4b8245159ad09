// 替身（stand-in）：人脸 SDK 的识别引擎错误码对象，0 为成功。
package com.arcsoft.facerecognition;

public class AFR_FSDKError {
    private final int code;

    public AFR_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
