// 替身（stand-in）：人脸 SDK 的跟踪引擎错误码对象，0 为成功。
package com.arcsoft.facetracking;

public class AFT_FSDKError {
    private final int code;

    public AFT_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
