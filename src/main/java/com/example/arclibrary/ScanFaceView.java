/*
 * Hosts the camera preview for face entry and 1:N face recognition, with the mode chosen by the
 * static LivenessActivity.flag. The constructor inflates the layout and wires the entry buttons
 * when in entry mode. It then registers itself as the camera singleton's preview listener and
 * initialises the camera, and start() opens the camera on the activity's surfaces. Each preview
 * frame that has tracked faces goes through detect(), which extracts a feature for the first face
 * and either hands it to the entry listener or scores it against faceListByte through faceSerch().
 * After a handled frame the flag is cleared, and a background thread restores it 500 ms later,
 * which throttles the work.
 */
package com.example.arclibrary;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facerecognition.AFR_FSDKMatching;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.example.arclibrary.camera.ArcFaceCamera;
import com.example.arclibrary.camera.CameraPreviewListener;
import com.example.arclibrary.dao.UserFace;
import com.example.arclibrary.facerecognition.FaceRecognitionService;
import com.example.arclibrary.facerecognition.FaceSerchListener;
import com.example.arclibrary.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanFaceView extends FrameLayout implements CameraPreviewListener {
    private int cameraId = 1;//默认为1：前置  0为后置
    private int cameraOri = 270;//录入人脸角度  270为前置  90为后置

    /**
     * Remaining recognition attempts: each scored frame in detect() decrements it, and reaching
     * zero finishes the activity with RESULT_CANCELED, so with 5 the fifth scored frame closes the
     * screen.
     */
    private int recognitionCount = 5;
    SurfaceView surfce_preview, surfce_rect;
    public FaceRecognitionService faceRecognitionService;
    private final Context context;
    /**
     * Preview size from onPreviewSize, also forwarded to the recognition service.
     */
    int mWidth, mHeight;
    private Toast toast;
    private boolean isOpenFlashlight;
    /**
     * One-shot request set by the capture button and consumed by the next entry-mode frame that
     * contains a face.
     */
    private boolean isEnterFace;
    private OnRecognitionListener onRecognitionListener;
    private EnterFaceListener enterFaceListener;
    /**
     * Enrolled faces searched by faceSerch(); each faceInfo string is turned into feature bytes by
     * ByteUtils.toBytes. While it is null, recognition frames return early.
     */
    public List<UserFace> faceListByte;


    public ScanFaceView(@NonNull Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_scanface, this);
        surfce_preview = view.findViewById(R.id.surfce_preview);
        surfce_rect = view.findViewById(R.id.surfce_rect);
        // Entry controls are shown and wired only if entry mode is active when the view is built.
        if (LivenessActivity.flag == LivenessActivity.FACE_ENTER) {
            findViewById(R.id.ll_enterface).setVisibility(VISIBLE);
            findViewById(R.id.iv_switchover).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArcFaceCamera.getInstance().shotCut();
                }
            });
            findViewById(R.id.iv_takepictures).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    isEnterFace = true;
                }
            });
            findViewById(R.id.iv_flashlight).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Id 1 is the front camera (see cameraId), so the toggle is ignored there and
                    // the icon is left unchanged.
                    if (ArcFaceCamera.getInstance().getCameraId() == 1)
                        return;
                    isOpenFlashlight = !isOpenFlashlight;
                    ((ImageView) view).setImageResource(isOpenFlashlight ? R.mipmap.open_flashlight : R.mipmap.close_flashlight);
                    ArcFaceCamera.getInstance().changeFlashLight(isOpenFlashlight);
                }
            });
        }
        faceRecognitionService = new FaceRecognitionService();
        // Registering here routes every preview frame and the preview size to this view; init uses
        // the default front camera id.
        ArcFaceCamera.getInstance().setCameraPreviewListener(this);
        ArcFaceCamera.getInstance().init(cameraId);
    }

    public void start() {
        // The context is cast, so it must be an Activity.
        ArcFaceCamera.getInstance().openCamera((Activity) context, surfce_preview, surfce_rect, 1);
    }

    @Override
    public void onPreviewData(byte[] nv21, List<AFT_FSDKFace> result, Camera camera) {
        detect(nv21, result, camera);
    }

    @Override
    public void onPreviewSize(int width, int height) {
        this.mHeight = height;
        this.mWidth = width;
        faceRecognitionService.setSize(width, height);

    }

    /**
     * Only the first tracked face is used, and frames with no face do nothing. The entry branch
     * sets the flag to -1, so the recognition test below cannot also run on the same frame.
     */
    public synchronized void detect(byte[] faceData, List<AFT_FSDKFace> result, Camera camera) {
        if (result.size() > 0) {
            AFT_FSDKFace aft = result.get(0).clone();
            if (LivenessActivity.flag == LivenessActivity.FACE_ENTER) {
                if (isEnterFace) {
                    isEnterFace = false;
                    // Feature extraction uses the tracker's rectangle and orientation for that
                    // face.
                    AFR_FSDKFace afr = faceRecognitionService.faceData(faceData, aft.getRect(), aft.getDegree());
                    enterFaceListener.onEnter(faceData, camera, afr.getFeatureData());
                }
                // This runs on every entry-mode frame with a face, not only on capture frames;
                // later frames skip both branches until the thread restores entry mode 500 ms
                // later.
                LivenessActivity.flag = -1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            LivenessActivity.flag = LivenessActivity.FACE_ENTER;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            if (LivenessActivity.flag == LivenessActivity.FACE_RECOGNITION) {
                // With no enrolled list, the frame returns before extraction, leaving the attempt
                // count and the flag unchanged.
                if (faceListByte == null) {
                    return;
                }
                AFR_FSDKFace afr = faceRecognitionService.faceData(faceData, aft.getRect(), aft.getDegree());
                // The search runs synchronously, so the listener gets the best score and index
                // before the attempt is counted.
                faceSerch(afr.getFeatureData(), new FaceSerchListener() {
                    @Override
                    public void serchFinish(float score, int pos) {
                        if (onRecognitionListener != null) {
                            onRecognitionListener.onFinish(score, pos);
                        }
                    }
                });
                // The count falls regardless of the score; the listener has already been told the
                // result when the activity closes.
                recognitionCount--;
                if (recognitionCount == 0) {
                    ((LivenessActivity) context).setResult(Activity.RESULT_CANCELED);
                    ((LivenessActivity) context).finish();
                }
                // This is the same 500 ms throttle as entry mode, restoring recognition mode
                // afterwards.
                LivenessActivity.flag = -1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                            LivenessActivity.flag = LivenessActivity.FACE_RECOGNITION;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void toast(String text) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Releases the engine and drops the enrolled list; after this, recognition frames return early
     * in detect().
     */
    public void onDestroy() {
        faceRecognitionService.destroyEngine();
        faceListByte = null;
    }


    /***相似度对比  1:N
     * @param srcFaceData
     * @param faceSerchListener
     */
    public void faceSerch(byte[] srcFaceData, FaceSerchListener faceSerchListener) {
        AFR_FSDKMatching score = new AFR_FSDKMatching();
        AFR_FSDKFace mAFR_FSDKFace = new AFR_FSDKFace();
        mAFR_FSDKFace.setFeatureData(srcFaceData);
        AFR_FSDKFace mAFR_FSDKFace2;
        // With an empty list or no positive score, the listener receives (0.0, 0), so index 0 only
        // means a match when the score says so.
        float max = 0.0f;
        int pos = 0;
        // One target face and one score holder are reused, and the score is read straight after
        // each matching call.
        mAFR_FSDKFace2 = new AFR_FSDKFace();
        if (faceListByte == null) {
            faceListByte = new ArrayList<>();
        }
        for (int i = 0; i < faceListByte.size(); i++) {
            String faceInfo = faceListByte.get(i).getFaceInfo();
            // Entries without feature data are skipped but keep their index.
            if (faceInfo != null) {
                mAFR_FSDKFace2.setFeatureData(ByteUtils.toBytes(faceInfo));
                faceRecognitionService.getFrEngine().AFR_FSDK_FacePairMatching(mAFR_FSDKFace, mAFR_FSDKFace2, score);
                // Strict greater-than keeps the earliest index on ties: scores 0.7, 0.9, 0.9 give
                // pos 1.
                if (score.getScore() > max) {
                    max = score.getScore();
                    pos = i;
                }
            }
        }
        faceSerchListener.serchFinish(max, pos);
    }


    public void setOnRecognitionListener(OnRecognitionListener onRecognitionListener) {
        this.onRecognitionListener = onRecognitionListener;
    }

    public void setEnterFaceListener(EnterFaceListener enterFaceListener) {
        this.enterFaceListener = enterFaceListener;
    }


}
