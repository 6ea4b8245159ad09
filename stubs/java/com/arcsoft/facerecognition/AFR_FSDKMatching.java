// 替身（stand-in）：人脸 SDK 的比对得分（0..1）。
package com.arcsoft.facerecognition;

public class AFR_FSDKMatching {
    float score;

    public float getScore() {
        return score;
    }
}
