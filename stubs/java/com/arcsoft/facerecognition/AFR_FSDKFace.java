// 替身（stand-in）：人脸 SDK 的人脸特征。
package com.arcsoft.facerecognition;

public class AFR_FSDKFace {
    private byte[] featureData;

    public byte[] getFeatureData() {
        return featureData;
    }

    public void setFeatureData(byte[] featureData) {
        this.featureData = featureData;
    }
}
