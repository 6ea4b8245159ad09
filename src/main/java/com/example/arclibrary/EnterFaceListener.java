/*
 * Receives one enrollment preview frame together with its camera and the extracted feature bytes.
 */
package com.example.arclibrary;

import android.hardware.Camera;

/**
 * 人脸录入回调：录入的预览帧、相机和提取到的特征码
 */
public interface EnterFaceListener {
    void onEnter(byte[] data, Camera camera, byte[] featureData);
}
