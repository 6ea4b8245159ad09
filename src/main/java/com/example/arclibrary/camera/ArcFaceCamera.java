/*
 * Drives one shared legacy Android camera for the face screens. openCamera sets up the views and
 * the tracking engine, then start opens the device with NV21 preview and registers this object for
 * frames. onPreviewFrame tracks faces in each frame, draws their boxes on the transparent rect
 * surface and forwards the frame with its faces to the listener. All methods share the camera
 * state (mCamera, cameraId, width, height), so closeCamera must run before start opens a device
 * again, and changeFlashLight needs an open camera.
 */
package com.example.arclibrary.camera;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKError;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.example.arclibrary.manager.ArcFaceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 共用的人脸相机：预览、逐帧人脸追踪、在 rect 图层上画出人脸框，把每一帧交给 CameraPreviewListener
 */
public class ArcFaceCamera implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "ArcFaceCamera";
    /**
     * The requested frame size; start reads the size actually used back into width and height.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;
    /**
     * Created on the first getInstance call and shared by every screen.
     */
    private static ArcFaceCamera instance;

    private Camera mCamera;
    private int cameraId = 1;//1：前置  0：后置
    /**
     * The frame size read back from the camera. Tracking, drawing and onPreviewSize all rely on
     * it, so it is valid only after start.
     */
    private int width, height;
    private SurfaceView preview, rect;
    private CameraPreviewListener cameraPreviewListener;
    /**
     * Created and initialized once, on the first openCamera; later calls reuse it, so the
     * maxFaceNum they pass has no effect.
     */
    private AFT_FSDKEngine ftEngine;
    /**
     * Reused for every frame; drawFaceRect sets its color and style again each time.
     */
    private final Paint paint = new Paint();

    public static ArcFaceCamera getInstance() {
        if (instance == null) {
            instance = new ArcFaceCamera();
        }
        return instance;
    }

    public void setCameraPreviewListener(CameraPreviewListener cameraPreviewListener) {
        this.cameraPreviewListener = cameraPreviewListener;
    }

    /**
     * Only chooses the camera for the next start; a camera that is already open keeps running.
     */
    public void init(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * 打开相机并开始预览，预览尺寸通过 onPreviewSize 报告一次
     *
     * @param maxFaceNum 追踪的最多人脸数
     */
    public void openCamera(Activity activity, SurfaceView preview, SurfaceView rect, int maxFaceNum) {
        this.preview = preview;
        this.rect = rect;
        if (ftEngine == null) {
            ftEngine = new AFT_FSDKEngine();
            // A failed initialization is only logged, and frames are still passed to the engine
            // afterwards.
            AFT_FSDKError error = ftEngine.AFT_FSDK_InitialFaceEngine(ArcFaceManager.getInstance().getFreeSdkAppId(),
                    ArcFaceManager.getInstance().getFtSdkKey(), AFT_FSDKEngine.AFT_OPF_0_HIGHER_EXT, 16, maxFaceNum);
            if (error.getCode() != 0) {
                Log.e(TAG, "AFT_FSDK_InitialFaceEngine fail! error code :" + error.getCode());
            }
        }
        // 人脸框图层在预览之上，透明
        rect.setZOrderOnTop(true);
        rect.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        preview.getHolder().addCallback(this);
        // 上一个界面没有关闭的相机先关闭
        closeCamera();
        start();
        // Reported after start so the listener gets the size read from the device, for example 640
        // by 480 when the request is accepted.
        if (cameraPreviewListener != null) {
            cameraPreviewListener.onPreviewSize(width, height);
        }
    }

    /**
     * 打开 cameraId 的相机并开始预览，closeCamera 之后用它重新打开
     */
    public void start() {
        // Uses the preview set by an earlier openCamera, so start must not be called before
        // openCamera. Camera.open fails while the device is still held, which is why openCamera
        // and shotCut close the camera first.
        mCamera = Camera.open(cameraId);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        // NV21 matches the CP_PAF_NV21 format that is passed to the tracking engine.
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        // 竖屏显示
        mCamera.setDisplayOrientation(90);
        setPreviewDisplay(preview.getHolder());
        // Registered before startPreview so that no frame is missed; closeCamera clears it again.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    public void closeCamera() {
        if (mCamera == null) {
            return;
        }
        // The callback is cleared first so that onPreviewFrame is never called for a released
        // camera. Setting mCamera to null makes a second call do nothing.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * 切换前后摄像头
     */
    public void shotCut() {
        // Toggles between ids 1 and 0 and reopens the camera; any other id stored by init becomes
        // 1.
        cameraId = cameraId == 1 ? 0 : 1;
        closeCamera();
        start();
    }

    /**
     * 打开或关闭闪光灯（手电筒模式）
     */
    public void changeFlashLight(boolean open) {
        // Reads and writes the open camera's parameters, so it needs a camera opened by start;
        // after closeCamera, mCamera is null.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            // An IOException is logged and swallowed, so the preview may then start without a
            // display.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        List<AFT_FSDKFace> result = new ArrayList<>();
        // A fresh list for each frame, filled by the engine. When the engine returns an error
        // code, the list is passed on as filled, which may mean empty.
        AFT_FSDKError error = ftEngine.AFT_FSDK_FaceFeatureDetect(data, width, height, AFT_FSDKEngine.CP_PAF_NV21, result);
        Log.d(TAG, "AFT_FSDK_FaceFeatureDetect :" + error.getCode() + " faces:" + result.size());
        drawFaceRect(result);
        if (cameraPreviewListener != null) {
            cameraPreviewListener.onPreviewData(data, result, camera);
        }
    }

    /**
     * 在 rect 图层上画人脸框：帧坐标旋转 90 度到竖屏，前置摄像头再左右镜像
     */
    private void drawFaceRect(List<AFT_FSDKFace> result) {
        // lockCanvas returns null while the rect surface is not ready, and that frame is then not
        // drawn.
        Canvas canvas = rect.getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        // Clears the whole layer first so that boxes from the previous frame disappear when no
        // face is found.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // The frame data stays landscape while only the display is rotated 90 degrees, so canvas
        // width is scaled against frame height and canvas height against frame width. Example: a
        // 480 by 640 canvas over a 640 by 480 frame gives sx = sy = 1.
        float sx = (float) canvas.getWidth() / height;
        float sy = (float) canvas.getHeight() / width;
        for (AFT_FSDKFace face : result) {
            Rect r = face.getRect();
            // Frame y becomes screen x. With height 480 and a face spanning top 50 to bottom 150,
            // camera 1 draws x from 50 to 150 and camera 0 draws x from 330 to 430. Frame x, from
            // left 100 to right 200, becomes screen y from 100 to 200.
            float left = cameraId == 1 ? r.top : height - r.bottom;
            float right = cameraId == 1 ? r.bottom : height - r.top;
            canvas.drawRect(left * sx, r.left * sy, right * sx, r.right * sy, paint);
        }
        rect.getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 预览界面就绪后把它交给相机
        if (mCamera != null) {
            // Covers the case where start ran before the surface existed: the holder is attached
            // again and the preview restarted.
            setPreviewDisplay(holder);
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
