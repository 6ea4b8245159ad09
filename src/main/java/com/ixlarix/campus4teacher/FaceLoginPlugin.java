/*
 * Lets the Cordova web layer open the face liveness screen for face enrolment or recognition, and
 * returns the outcome to JavaScript. execute parses the positional arguments, stores the callback
 * and the mode in fields, and starts LivenessActivity for a result. onActivityResult later reads
 * those same fields to decide what to send back. Because this state is shared, each result answers
 * the most recent execute call.
 */
package com.ixlarix.campus4teacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.arclibrary.LivenessActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FaceLoginPlugin extends CordovaPlugin {

    private CallbackContext callbackContext;
    private Context context;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Mode passed in from JavaScript; the same value is also used as the request code when the
     * liveness screen is started.
     */
    private int enterOrRecognition;
    /**
     * Chooses the payload for a successful recognition: 1 returns the "tch_face" string and 2
     * returns the matched user id.
     */
    private int isLogin;

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // 参数中含有 token，不写入日志
        Log.d("lytest", "execute: -------------------------------"+action);
        context = this.cordova.getContext();
        activity = this.cordova.getActivity();
        this.callbackContext = callbackContext;

        if(action.equals("faceRecognition")) {
             // Arguments arrive as positional strings; if the value at index 0, 1, 2, 3 or 6 is
             // missing, optString yields "", and parseInt then throws NumberFormatException.
             enterOrRecognition = Integer.parseInt(args.optString(0));//入(1)还是识别(2)

            int userId = Integer.parseInt(args.optString(1));
            int userType = Integer.parseInt(args.optString(2));
            isLogin = Integer.parseInt(args.optString(3));
            String token = args.optString(4);
            String rongtoken = args.optString(5);
            int schoolId = Integer.parseInt(args.optString(6));

            Intent intent = new Intent(context, LivenessActivity.class);
            intent.putExtra(LivenessActivity.CHOOSE_FLAG, enterOrRecognition);//跳转入页面
            intent.putExtra(LivenessActivity.USER_ID,userId);
            intent.putExtra(LivenessActivity.USER_TYPE,userType);
            intent.putExtra("isLogin",isLogin);
            intent.putExtra("token",token);
            intent.putExtra("rongtoken",rongtoken);
            intent.putExtra("schoolId",schoolId);
            // Because the mode doubles as the request code, onActivityResult only responds when it
            // equals FACE_ENTER or FACE_RECOGNITION.
            this.cordova.startActivityForResult(this, intent, enterOrRecognition);
            return true;
        }else{
            // Any other action is reported back to Cordova as not handled.
            return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("lytest", "onActivityResult: requestCode = "+requestCode+"  resultCode="+resultCode);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == LivenessActivity.FACE_ENTER){//入
                this.callbackContext.success();
            }
            if(requestCode == LivenessActivity.FACE_RECOGNITION){//识别
                // When isLogin is neither 1 nor 2, no callback is sent for a successful
                // recognition.
                if (isLogin == 1) {
                    String result = data.getStringExtra("tch_face");
                    Log.d("lytest", "onActivityResult: " + result);
                    this.callbackContext.success(result);
                }
                if (isLogin == 2){
                    int userId = data.getIntExtra("userId", -1);
                    Log.d("lytest", "userId: " + userId);
                    this.callbackContext.success(userId);
                }
            }
        }else{
            // Any result other than RESULT_OK, including the user backing out, is reported as an
            // error with a message specific to the mode.
            if(requestCode == LivenessActivity.FACE_ENTER){
                this.callbackContext.error("人脸录入失败");
            }
            if(requestCode == LivenessActivity.FACE_RECOGNITION){
                this.callbackContext.error("人脸识别失败");
            }

        }

    }

    private void toast(final String text) {
        // Posts to the UI thread so the toast can be shown no matter which thread calls this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();}
        });
    }
}
