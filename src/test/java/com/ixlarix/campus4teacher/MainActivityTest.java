/*
 * Tests MainActivity, a Cordova host page. Launching it loads the start URL, logs lifecycle and
 * touch events, registers for push messages and updates the local face library from CampusServer.
 * call() plays the page's JavaScript: it drives the prompt bridge so FaceLoginPlugin starts
 * LivenessActivity for a result, which the test then feeds back. Private Cordova fields are
 * reached by reflection, and destroy() tears the activity down after every test so its push
 * receiver is gone before the next one.
 */
package com.ixlarix.campus4teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import campusserver.CampusServer;

import com.example.arclibrary.LivenessActivity;
import com.example.arclibrary.dao.UserDatabase;
import com.example.arclibrary.manager.ArcFaceManager;
import com.example.arclibrary.util.SPUtils;
import com.example.arclibrary.dao.UserDao;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String LAUNCH = "https://localhost/index.html";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private IntentForResult started;
    /**
     * Arguments in the order CHOOSE_FLAG, USER_ID, USER_TYPE, isLogin, token, rongtoken, schoolId,
     * as the extras assert in the plugin test shows.
     */
    private static final String ARGS = "[\"2\",\"7\",\"2\",\"2\",\"tok\",\"rtok\",\"1\"]";

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        // 推送接收者是静态登记的，每个测试都要注销
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reads a declared, possibly private field of class c from o.
     */
    private Object field(Class<?> c, String name, Object o) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private CordovaWebView appView() throws Exception {
        return (CordovaWebView) field(CordovaActivity.class, "appView", activity);
    }

    private String loaded() throws Exception {
        return shadowOf((WebView) appView().getView()).getLastLoadedUrl();
    }

    /**
     * A null url leaves the extras without a url key, unlike an empty string.
     */
    private static MobPushNotifyMessage msg(String url) {
        HashMap<String, String> extras = new HashMap<>();
        if (url != null) {
            extras.put("url", url);
        }
        return new MobPushNotifyMessage("通知", "内容", extras);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Idles first so posted log calls have run, then joins the tag's messages one per line.
     */
    private static String logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void startLoadsPageRegistersPushForwardsEventsAndUpdatesFaces() throws Exception {
        CampusServer server = CampusServer.start(0);
        server.enterFace(884, 2, 1, "http://host/884.jpg", "0AFF");
        System.setProperty("campus.baseUrl", server.baseUrl());
        UserDao dao = UserDatabase.getInstance(RuntimeEnvironment.getApplication()).getUserDao();
        ExecutorService db = Executors.newSingleThreadExecutor();
        // The face library is emptied on the same single-thread executor used for every later
        // query.
        db.submit(dao::deleteAll).get();
        start(new Intent());
        assertEquals(LAUNCH, loaded());

        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        controller.pause();
        // BugOutApi logs the resume, the touch with its coordinates, and the pause, in that order.
        assertEquals("onResume MainActivity\nonDispatchTouchEvent MainActivity ACTION_DOWN 10.0,20.0\n"
                + "onPause MainActivity\n", logs("BugOutApi"));

        // Waits up to 200 idles for faceVersion to leave its default of a single space, which
        // means the background update has finished.
        for (int i = 0; i < 200 && " ".equals(SPUtils.get(activity, "faceVersion", " ")); i++) {
            idle();
        }
        // One face entered on the server gives version 1, and user 884 is now stored.
        assertEquals("1", SPUtils.get(activity, "faceVersion", " "));
        assertTrue(db.submit(() -> dao.getAllUsers().stream().anyMatch(f -> f.getUserId() == 884)).get());
        // 版本未变：不再下载
        db.submit(dao::deleteAll).get();
        // The version matches the stored one, so nothing is downloaded and the emptied table stays
        // empty.
        ArcFaceManager.getUpdate(2, 1, 1, activity, "");
        for (int i = 0; i < 25; i++) idle();
        server.stop();
        assertTrue(db.submit(dao::getAllUsers).get().isEmpty());

        MobPush.deliver(activity, msg("a/b"), false);
        assertEquals("Callback Data:Message Receive:MobPushNotifyMessage{title='通知', content='内容', "
                + "extrasMap={url=a/b}}\n", logs("TAG").replaceAll("(?m)^(?!Callback).*\n", ""));
        controller.stop().destroy();
        ShadowLog.clear();
        // After destroy the receiver is gone, so a delivery logs nothing.
        MobPush.deliver(activity, msg("a/b"), false);
        assertEquals("", logs("TAG"));
    }

    @Test
    public void pushOpensUrlAndLaunchMessagesLogTheirUrl() throws Exception {
        start(new Intent().putExtra("msg", msg("a/b")));
        // An empty url falls back to the leave-detail path, as the logged urls show.
        controller.newIntent(new Intent().putExtra("msg", msg("")));
        String log = logs("TAG");
        assertTrue(log, log.contains("url:a/b\n") && log.contains("url:/leaveDetail?active=true&id=1\n"));

        // Delivered with true, the message with a url loads it under the start page and logs one
        // url--- line, while the one without a url changes neither.
        MobPush.deliver(activity, msg("a/b"), true);
        MobPush.deliver(activity, msg(null), true);
        assertEquals(LAUNCH + "/a/b", loaded());
        assertEquals(1, logs("TAG").split("url---").length - 1);
    }

    // 扮演页面的 JS：经 prompt 桥选定桥模式并调用插件，Activity 结果回来后取回答复
    private String call(String action, String args, int resultCode, Intent data) throws Exception {
        CordovaBridge bridge = (CordovaBridge) field(SystemWebViewEngine.class, "bridge", appView().getEngine());
        // gap_init selects bridge mode 0 and returns the secret that every later prompt must
        // carry.
        String secret = bridge.promptOnJsPrompt(LAUNCH, "", "gap_init:0");
        // An exec prompt names the plugin, the action and the callback id cb, with args as the
        // JSON argument array.
        String exec = bridge.promptOnJsPrompt(LAUNCH, args, "gap:[" + secret + ",\"FaceLoginPlugin\",\"" + action + "\",\"cb\"]");
        started = shadowOf(activity).getNextStartedActivityForResult();
        // When no activity was started, as for a refused action, the exec answer itself is the
        // reply.
        if (started == null) {
            return exec;
        }
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // The result was queued for the page. Polling returns it as the length, then S or F with
        // the keep-callback flag and status, the callback id, and n for a number or s for a string
        // before the payload.
        return bridge.promptOnJsPrompt(LAUNCH, "", "gap_poll:" + secret);
    }

    @Test
    public void pluginStartsLivenessAndAnswersThePage() throws Exception {
        start(new Intent());
        // "S01 cb n7" is 9 characters: success, status 1, and the userId as a number.
        assertEquals("9 S01 cb n7", call("faceRecognition", ARGS, Activity.RESULT_OK, new Intent().putExtra("userId", 7)));
        assertEquals(LivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code equals CHOOSE_FLAG: 2 here, and 1 after the enrolment calls below.
        assertEquals(2, started.requestCode);
        Bundle e = started.intent.getExtras();
        assertEquals("2 7 2 2 tok rtok 1", e.getInt("CHOOSE_FLAG") + " " + e.getInt("USER_ID") + " " + e.getInt("USER_TYPE")
                + " " + e.getInt("isLogin") + " " + e.getString("token") + " " + e.getString("rongtoken") + " " + e.getInt("schoolId"));
    }

    @Test
    public void pluginAnswersEachModeAndRefusesOtherActions() throws Exception {
        start(new Intent());
        // Swaps CHOOSE_FLAG to 1 for enrolment.
        String enrol = ARGS.replace("\"2\",\"7", "\"1\",\"7");
        assertEquals("10 S01 cb sOK", call("faceRecognition", enrol, Activity.RESULT_OK, new Intent()));
        // With isLogin 1, the tch_face extra is answered as a string.
        assertEquals("10 S01 cb s校园", call("faceRecognition", ARGS.replace("2\",\"tok", "1\",\"tok"), Activity.RESULT_OK, new Intent().putExtra("tch_face", "校园")));
        // A cancelled result answers status 9, with a failure text for each mode.
        assertEquals("14 F09 cb s人脸识别失败", call("faceRecognition", ARGS, Activity.RESULT_CANCELED, null));
        assertEquals("14 F09 cb s人脸录入失败", call("faceRecognition", enrol, Activity.RESULT_CANCELED, null));
        assertEquals(1, started.requestCode);
        // An unknown action is refused with status 7, and no activity is started.
        assertEquals("22 F07 cb sInvalid action", call("faceLogin", ARGS, 0, null));
    }
}
