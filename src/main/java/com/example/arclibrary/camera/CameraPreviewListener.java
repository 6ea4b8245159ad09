/*
 * Camera callbacks: each NV21 preview frame with its tracked faces, and the preview size.
 */
package com.example.arclibrary.camera;

import android.hardware.Camera;

import com.arcsoft.facetracking.AFT_FSDKFace;

import java.util.List;

public interface CameraPreviewListener {
    void onPreviewData(byte[] nv21, List<AFT_FSDKFace> result, Camera camera);

    void onPreviewSize(int width, int height);
}
