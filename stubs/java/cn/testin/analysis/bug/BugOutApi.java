// 替身：崩溃分析 SDK 的 BugOutApi，把宿主交给它的生命周期与触摸事件记入日志（标签 "BugOutApi"）。
package cn.testin.analysis.bug;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class BugOutApi {

    private static final String TAG = "BugOutApi";

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        Log.d(TAG, "onDispatchTouchEvent " + activity.getClass().getSimpleName() + " "
                + MotionEvent.actionToString(event.getActionMasked()) + " " + event.getX() + "," + event.getY());
    }
}
