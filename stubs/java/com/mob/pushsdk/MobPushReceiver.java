// 替身：推送服务 SDK 的接收者接口，宿主实现的五个回调。
package com.mob.pushsdk;

import android.content.Context;

public interface MobPushReceiver {

    void onNotifyMessageReceive(Context context, MobPushNotifyMessage notifyMessage);

    void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage);

    /**
     * Nothing in this stub calls this or the two callbacks below; the SDK calls them when such
     * events arrive.
     */
    void onCustomMessageReceive(Context context, MobPushCustomMessage customMessage);

    void onTagsCallback(Context context, String[] tags, int operation, int errorCode);

    void onAliasCallback(Context context, String alias, int operation, int errorCode);
}
