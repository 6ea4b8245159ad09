/*
 * Collects the context, the app id and the three engine keys through chained setters, and create
 * hands them to the ArcFaceManager singleton. Nothing is validated, so any setter that was not
 * called passes null. create must run before FaceFindService, FaceRecognitionService or the camera
 * initialize their engines, because they read the keys at that point. Calling create again
 * overwrites the earlier values.
 */
package com.example.arclibrary.builder;

import android.content.Context;

import com.example.arclibrary.manager.ArcFaceManager;

/**
 * 配置人脸管理器：上下文、appId 和三个 SDK key（检测、追踪、识别）
 */
public class AcrFaceManagerBuilder {
    private Context context;
    private String freeSdkAppId;
    private String fdSdkKey;
    private String ftSdkKey;
    private String frSdkKey;

    public AcrFaceManagerBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public AcrFaceManagerBuilder setFreeSdkAppId(String freeSdkAppId) {
        this.freeSdkAppId = freeSdkAppId;
        return this;
    }

    public AcrFaceManagerBuilder setFdSdkKey(String fdSdkKey) {
        this.fdSdkKey = fdSdkKey;
        return this;
    }

    public AcrFaceManagerBuilder setFtSdkKey(String ftSdkKey) {
        this.ftSdkKey = ftSdkKey;
        return this;
    }

    public AcrFaceManagerBuilder setFrSdkKey(String frSdkKey) {
        this.frSdkKey = frSdkKey;
        return this;
    }

    /**
     * 把配置交给 ArcFaceManager，服务和相机从那里读取
     */
    public void create() {
        ArcFaceManager.getInstance().init(context, freeSdkAppId, fdSdkKey, ftSdkKey, frSdkKey);
    }
}
