/*
 * Holds one long result code, which code in the same package can set and callers read through
 * getCode.
 */
package com.arcsoft.liveness;

/**
 * 错误信息，0 为成功
 */
public class ErrorInfo {
    /**
     * 由 LivenessEngine 及其本地方法写入
     */
    long mCode;

    public long getCode() {
        return mCode;
    }
}
