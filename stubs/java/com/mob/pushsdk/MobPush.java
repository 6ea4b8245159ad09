// 替身：推送服务 SDK 的 MobPush（推送服务的入口），只有宿主调用的成员，外加 deliver 把一条通知交给已登记的接收者，
// 如同推送服务收到或被点击一条通知时那样。
package com.mob.pushsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobPush {

    private static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static synchronized void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static synchronized void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * 把通知交给所有已登记的接收者：opened 为 true 时是用户点击了通知，否则是收到通知
     */
    public static void deliver(Context context, MobPushNotifyMessage message, boolean opened) {
        List<MobPushReceiver> copy;
        synchronized (MobPush.class) {
            copy = new ArrayList<>(receivers);
        }
        for (MobPushReceiver receiver : copy) {
            if (opened) {
                receiver.onNotifyMessageOpenedReceive(context, message);
            } else {
                receiver.onNotifyMessageReceive(context, message);
            }
        }
    }
}
