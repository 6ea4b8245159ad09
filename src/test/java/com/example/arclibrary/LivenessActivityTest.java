/*
 * Runs LivenessActivity end to end under Robolectric against a local CampusServer, whose base URL
 * reaches the app through the campus.baseUrl property. Each test launches the activity with intent
 * extras and pushes NV21 frames through the shadow camera's preview callback. It pumps the main
 * looper so network replies land, then checks the result code and intent, toasts, the server's
 * faces or the local database. setUp resets the static flag and the database singleton so no state
 * carries over, and tearDown waits out the thread that restores the flag before the server stops.
 */
package com.example.arclibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import campusserver.CampusServer;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.arcsoft.facerecognition.AFR_FSDKFace;
import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.example.arclibrary.camera.ArcFaceCamera;
import com.example.arclibrary.dao.UserDatabase;
import com.example.arclibrary.dao.UserFace;
import com.example.arclibrary.util.ByteUtils;
import com.example.arclibrary.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivenessActivityTest {
    /**
     * All frames here are 640x480, and hex() extracts features at the same size as the frames it
     * is given.
     */
    private static final int W = 640, H = 480;
    private final Application app = RuntimeEnvironment.getApplication();
    private CampusServer server;
    private LivenessActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port.
        server = CampusServer.start(0);
        System.setProperty("campus.baseUrl", server.baseUrl());
        LivenessActivity.flag = 0;
        ReflectionHelpers.setStaticField(UserDatabase.class, "instance", null); // 每个测试一个新的应用和数据库
    }

    @After
    public void tearDown() throws Exception {
        Thread.sleep(600); // ScanFaceView 恢复 flag 的线程
        server.stop();
    }

    /**
     * The face block spans 200..360 by 100..300, so the seed alone decides whose face it is.
     */
    private static byte[] face(int seed) {
        return Frames.face(W, H, 200, 100, 360, 300, seed);
    }

    /** 这一帧人脸的特征码（十六进制），与应用提取的一致 */
    private static String hex(byte[] frame) {
        // Runs tracking, then recognition on the first detected face; a frame without a face fails
        // at faces.get(0).
        List<AFT_FSDKFace> faces = new ArrayList<>();
        new AFT_FSDKEngine().AFT_FSDK_FaceFeatureDetect(frame, W, H, AFT_FSDKEngine.CP_PAF_NV21, faces);
        AFR_FSDKFace feature = new AFR_FSDKFace();
        new AFR_FSDKEngine().AFR_FSDK_ExtractFRFeature(frame, W, H, AFR_FSDKEngine.CP_PAF_NV21,
                faces.get(0).getRect(), faces.get(0).getDegree(), feature);
        return ByteUtils.bytesToHexString(feature.getFeatureData());
    }

    /**
     * Extras alternate key and value: Integer values go in as int, and anything else is cast to
     * String.
     */
    private void launch(boolean grant, Object... extras) {
        if (grant) {
            shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        Intent intent = new Intent(app, LivenessActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup() carries the activity through create, start and resume.
        activity = Robolectric.buildActivity(LivenessActivity.class, intent).setup().get();
    }

    private Camera camera() {
        // The Camera is read from ArcFaceCamera's private field, so a reopened camera shows up as
        // a new instance.
        return ReflectionHelpers.getField(ArcFaceCamera.getInstance(), "mCamera");
    }

    /** 主线程处理网络回调，约 600 ms（大于 ScanFaceView 每帧后的 500 ms 停顿） */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void feed(byte[] frame, int times) throws InterruptedException {
        // Stops once the activity is finishing, and settles before and after each frame so the
        // pause after a frame has passed.
        for (int i = 0; i < times && !activity.isFinishing(); i++) {
            settle();
            shadowOf(camera()).invokePreviewCallback(frame);
            settle();
        }
    }

    private void runOffMain(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    private List<UserFace> dbFaces() throws InterruptedException {
        List<List<UserFace>> out = new ArrayList<>();
        // The query runs on a separate thread that is joined before out is read.
        runOffMain(() -> out.add(UserDatabase.getInstance(app).getUserDao().getAllUsers()));
        return out.get(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int flashImage() {
        ImageView v = activity.findViewById(R.id.iv_flashlight);
        // Compares the drawable's resource id with the flash icons.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void enrolmentEntersTheFaceOnTheServer() throws Exception {
        // CHOOSE_FLAG 1 is enrolment and shows the enrolment controls.
        launch(true, LivenessActivity.CHOOSE_FLAG, 1, LivenessActivity.USER_ID, 884, LivenessActivity.USER_TYPE, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_enterface).getVisibility());
        click(R.id.iv_flashlight); // 前置摄像头不开闪光灯
        assertEquals(R.mipmap.close_flashlight, flashImage());
        // Switching selects camera 0, where the next flash click turns the torch on.
        click(R.id.iv_switchover);
        assertEquals(0, ArcFaceCamera.getInstance().getCameraId());
        click(R.id.iv_flashlight);
        assertEquals(R.mipmap.open_flashlight, flashImage());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());

        click(R.id.iv_takepictures);
        feed(Frames.empty(W, H), 1); // 没有人脸的帧不录入
        assertTrue(server.faces().isEmpty());
        // Seed 7 is uploaded for user 884 with the same feature hex the test extracts, and a file
        // URL on the server.
        feed(face(7), 1);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CampusServer.Face entered = server.faces().get(0);
        assertEquals(884, entered.userId);
        assertEquals(hex(face(7)), entered.faceInfo);
        assertTrue(entered.faceUrl.startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void teacherLoginAnswersTchFace() throws Exception {
        // isLogin 1 compares the frame with the face the server holds for teacher 884 and answers
        // with tch_face.
        server.enterFace(884, 2, 1, "u", hex(face(7)));
        launch(true, LivenessActivity.CHOOSE_FLAG, 2, LivenessActivity.USER_ID, 884, LivenessActivity.USER_TYPE, 2,
                "isLogin", 1);
        // Two frames are fed, but feed stops early if the first already finishes the activity.
        feed(face(7), 2);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getStringExtra("tch_face").contains("王老师"));
    }

    @Test
    public void identificationDownloadsTheSchoolLibrary() throws Exception {
        // Two entries make the server's face version 2. isLogin 2 downloads both into the database
        // and matches seed 12 to user 3002.
        server.enterFace(3001, 3, 1, "u1", hex(face(11)));
        server.enterFace(3002, 3, 1, "u2", hex(face(12)));
        launch(true, LivenessActivity.CHOOSE_FLAG, 2, LivenessActivity.USER_ID, 884, LivenessActivity.USER_TYPE, 2,
                "isLogin", 2, "schoolId", 1, "token", "tok");
        feed(face(12), 2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3002, shadowOf(activity).getResultIntent().getIntExtra("userId", -1));
        assertEquals("2", SPUtils.get(app, "faceVersion", " "));
        assertEquals(2, dbFaces().size());
    }

    @Test
    public void sameFaceVersionLoadsTheDatabase() throws Exception {
        // The stored version equals the server's, so the activity reads the database instead of
        // downloading.
        SPUtils.put(app, "faceVersion", "0"); // 服务器版本 0，没有人脸
        identifiesFromTheDatabase();
    }

    @Test
    public void changedVersionWithEmptyLibraryLoadsTheDatabase() throws Exception {
        identifiesFromTheDatabase(); // 本地没有版本号，服务器版本 0 的人脸库为空
    }

    private void identifiesFromTheDatabase() throws Exception {
        UserFace stored = new UserFace();
        stored.setUserId(3002);
        stored.setSdkType(1);
        stored.setFaceInfo(hex(face(12)));
        // The database is seeded off the main thread with a single face for user 3002.
        runOffMain(() -> {
            UserDatabase.getInstance(app).getUserDao().deleteAll();
            UserDatabase.getInstance(app).getUserDao().insert(List.of(stored));
        });
        launch(true, LivenessActivity.CHOOSE_FLAG, 2, LivenessActivity.USER_ID, 884, LivenessActivity.USER_TYPE, 2,
                "isLogin", 2, "schoolId", 1);
        feed(face(12), 2);
        assertEquals(3002, shadowOf(activity).getResultIntent().getIntExtra("userId", -1));
    }

    @Test
    public void framesWithoutFaceDoNothingAndFiveMissesCancel() throws Exception {
        server.enterFace(884, 2, 1, "u", hex(face(7)));
        launch(true, LivenessActivity.CHOOSE_FLAG, 2, LivenessActivity.USER_ID, 884, LivenessActivity.USER_TYPE, 2,
                "isLogin", 1);
        settle();
        // Six faceless frames sent without settling leave the miss count untouched.
        for (int i = 0; i < 6; i++) {
            shadowOf(camera()).invokePreviewCallback(Frames.empty(W, H));
        }
        // This face is unknown to the server: four misses keep the activity open, and the fifth
        // cancels it.
        feed(face(99), 4);
        assertFalse(activity.isFinishing());
        feed(face(99), 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void uploadFailureKeepsTheActivityWithTheCameraBack() throws Exception {
        // Nothing listens on port 1, so the upload fails to connect.
        System.setProperty("campus.baseUrl", "http://127.0.0.1:1/");
        launch(true, LivenessActivity.CHOOSE_FLAG, 1, LivenessActivity.USER_ID, 884, LivenessActivity.USER_TYPE, 2);
        Camera before = camera();
        click(R.id.iv_takepictures);
        feed(face(7), 1);
        settle();
        assertEquals("录入失败，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The camera was reopened as a new instance and is previewing again.
        assertNotSame(before, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void refusedEntryOrUploadKeepsTheActivityWithTheCameraBack() throws Exception {
        launch(true, LivenessActivity.CHOOSE_FLAG, 1, LivenessActivity.USER_ID, 9, LivenessActivity.USER_TYPE, 2);
        click(R.id.iv_takepictures);
        feed(face(7), 1); // 服务器没有用户 9：上传成功，录入被拒
        settle();
        assertEquals("录入失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(server.faces().isEmpty());

        System.setProperty("campus.baseUrl", server.baseUrl() + "none/"); // 上传应答 404
        Camera before = camera();
        click(R.id.iv_takepictures);
        feed(face(7), 1);
        settle();
        // After the 404 reply the latest dialog is no longer showing, and the camera has been
        // reopened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotSame(before, camera());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void missingUserIdOrRefusedPermissionCancels() throws Exception {
        // With no USER_ID extra, the activity shows a toast and then finishes cancelled.
        launch(true, LivenessActivity.CHOOSE_FLAG, 1);
        assertEquals("用户id异常", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        shadowOf(app).denyPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Without a grant the activity asks for both permissions, and replying with two denials
        // finishes it cancelled.
        launch(false, LivenessActivity.CHOOSE_FLAG, 1, LivenessActivity.USER_ID, 884, LivenessActivity.USER_TYPE, 2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
