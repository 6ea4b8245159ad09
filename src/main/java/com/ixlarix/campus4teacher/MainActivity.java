/*
 * Hosts the Cordova web app and connects it to MobPush notifications, a face-engine update and
 * BugOutApi. onCreate creates a main-looper Handler with this activity as its callback. It then
 * registers a push receiver whose events either log through that handler or load a page in the web
 * view, checks the launch intent for a tapped notification, and loads launchUrl. onNewIntent
 * repeats the notification check when the app is already running, and onDestroy removes the
 * receiver that onCreate added. The lifecycle and touch overrides forward to BugOutApi without
 * changing the normal handling.
 */
package com.ixlarix.campus4teacher;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import cn.testin.analysis.bug.BugOutApi;

import com.example.arclibrary.manager.ArcFaceManager;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CordovaActivity;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

public class MainActivity extends CordovaActivity implements Handler.Callback {

    //推送附加字段中 URL 的键
    private static final String MOB_PUSH_DEMO_URL = "url";
    /**
     * Bound to the main looper with this activity as its callback, so messages posted by the push
     * receiver are handled by handleMessage on the main thread.
     */
    private Handler handler;
    /**
     * Kept in a field so onDestroy can remove the same instance that addMobPush registered.
     */
    private MobPushReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper(), this);
        // enable Cordova apps to be started in the background

        Bundle extras = getIntent().getExtras();
        // The launch extra "cdvStartInBackground" sends the task to the background instead of
        // bringing it to the front.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        addMobPush();
        //点击推送启动app的返回处理
        dealPushResponse(getIntent());
        Log.i("TAG","launchUrl---"+launchUrl);
        loadUrl(launchUrl);


        // Requests a face-engine update with fixed arguments and a "tuners" folder under external
        // storage.
        ArcFaceManager.getUpdate(2,1,1,this,Environment.getExternalStorageDirectory().getPath() + "/tuners/");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //非第一次启动app的返回处理
        dealPushResponse(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent);
    }

    /**
     * 处理点击消息启动app的方法
     * @param intent
     */
    private void dealPushResponse(Intent intent) {
        // The do/while(false) block runs once, and each break jumps to its end when the intent,
        // its extras or the message cannot be used.
        do {
            if (intent == null) {
                break;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                break;
            }
            Iterator<String> it = bundle.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // The "msg" extra is expected to hold a MobPushNotifyMessage whose extras map
                // carries the custom key-value pairs.
                if (key.equals("msg")) {
                    MobPushNotifyMessage message = (MobPushNotifyMessage) bundle.get(key);
                    HashMap<String, String> map = message.getExtrasMap();
                    if (map != null) {
                        if (map.containsKey(MOB_PUSH_DEMO_URL)) {
                            openUrl(map);
                        }
                        // The loop stops at the first "msg" entry that has an extras map, whether
                        // or not that map carries the url key.
                        break;
                    }
                }
            }
        } while (false);
    }

    /**
     * 处理打开URL的方法，这里只打印了url
     * @param map 输入发送的时候自定义的键值对，根据需要而定
     */
    private void openUrl(HashMap<String, String> map) {

        String url;
        // A missing or empty url value falls back to a fixed leave-detail path.
        if(!TextUtils.isEmpty(map.get(MOB_PUSH_DEMO_URL))){
            url = map.get(MOB_PUSH_DEMO_URL);
        }else {
            //测试地址
            url = "/leaveDetail?active=true&id=1";
        }
        Log.i("TAG","url:"+url);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is handled, which is the code the notification receiver sends; its obj
        // string is logged.
        switch (msg.what) {
            case 1: {
                Log.i("TAG", "Callback Data:" + msg.obj);
            }
            break;
        }
        // Returning false lets the Handler also run its own handleMessage afterwards.
        return false;
    }

    private void initPermission() {
        // Asks for the camera permission and closes the activity if it is refused; nothing further
        // happens when it is granted.
        PermissonUtil.checkPermission(this, new PermissionListener() {
            @Override
            public void requestPermissionFail() {
              finish();
            }

            @Override
            public void havePermission() {

            }
        }, Manifest.permission.CAMERA);

    }


    /**
     * 添加推送监听
     */
    private void addMobPush() {
        receiver = new MobPushReceiver() {
            /**
             * 当通知被接收时，执行回调
             * @param context 上下文
             * @param notifyMessage MobPushNotifyMessage对象，包含所有的参数和值
             * */
            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage notifyMessage) {
                Message msg = new Message();
                msg.what = 1;
                // Wraps the notification's text in a message with what = 1, so handleMessage logs
                // it on the main looper.
                msg.obj = "Message Receive:" + notifyMessage.toString();
                handler.sendMessage(msg);
            }

            /**
             * 当通知被点击时，执行回调
             * @param context 上下文
             * @param notifyMessage MobPushNotifyMessage对象，包含所有的参数和值
             * */
            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage) {
                // String.valueOf turns a missing value into "null", but that string is used only
                // after the check below confirms a value exists; for example, url "a/b" loads
                // launchUrl + "/a/b" in the web view.
                String url = String.valueOf(notifyMessage.getExtrasMap().get(MOB_PUSH_DEMO_URL));
                if(notifyMessage.getExtrasMap().get(MOB_PUSH_DEMO_URL) != null){
                    String loadUrl = launchUrl + "/" + url;
                    Log.i("TAG","url---"+loadUrl);
                   loadUrl(loadUrl);
                }
            }

            /**
             * 当自定义消息被接收时，执行回调
             * @param context 上下文
             * @param customMessage MobPushCustomMessage对象，包含所有的参数和值
             * */
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage customMessage) {
            }

            /**
             * 当标签操作（删除/设置/清空/查询）后，执行回调
             * @param context 上下文
             * @param tags 操作的标签组
             * @param operation 操作类型
             * @param errorCode 错误码
             */
            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
            }

            /**
             * 当别名操作（删除/设置/查询）后，执行回调
             * @param context 上下文
             * @param alias 操作的别名
             * @param operation 操作类型
             * @param errorCode 错误码
             */
            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
            }

        };
        MobPush.addPushReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreate, so the push SDK stops calling into a destroyed
        // activity.
        MobPush.removePushReceiver(receiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // BugOutApi is told about resume, pause and every touch; dispatchTouchEvent still returns
        // the result of the normal dispatch, so touch handling is unchanged.
        BugOutApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BugOutApi.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BugOutApi.onDispatchTouchEvent(this,ev);
        return super.dispatchTouchEvent(ev);
    }
}
