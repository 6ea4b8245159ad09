// 替身：推送服务 SDK 的自定义（透传）消息，宿主的回调只接收它，不读取其内容。
package com.mob.pushsdk;

import java.io.Serializable;

/**
 * It carries no content here, unlike the SDK's message, which holds its content and extras.
 */
public class MobPushCustomMessage implements Serializable {
}
