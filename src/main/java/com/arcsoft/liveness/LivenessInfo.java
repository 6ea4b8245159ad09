/*
 * Holds one liveness verdict from the four constants below. It starts as UNKNOWN and has no
 * setter, so it changes only where mLiveness is written directly.
 */
package com.arcsoft.liveness;

/**
 * 用于存放活体检测信息
 */
public class LivenessInfo {

    /**
     * 活体结果：1为真人，0为非真人，-1为未知，-2为人脸数量多于一个
     */
    public static final int LIVE = 1;
    public static final int MORE_THAN_ONE_FACE = -2;
    public static final int NOT_LIVE = 0;
    public static final int UNKNOWN = -1;
    int mLiveness;

    public LivenessInfo() {
        mLiveness = UNKNOWN;
    }

    public LivenessInfo(LivenessInfo origin) {
        mLiveness = origin.getLiveness();
    }

    public int getLiveness() {
        return mLiveness;
    }

    @Override
    public LivenessInfo clone() {
        // Copies only the verdict into a new object, which later ALLiveness calls on the engine's
        // result slots cannot change.
        return new LivenessInfo(this);
    }
}
