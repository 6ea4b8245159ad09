/*
 * Holds one version string, which code in the same package can set and callers read through
 * getVersion.
 */
package com.arcsoft.liveness;

/**
 * 版本信息
 */
public class VersionInfo {
    /**
     * 由 LivenessEngine.getVersion 写入
     */
    String mVersion;

    public String getVersion() {
        return mVersion;
    }
}
