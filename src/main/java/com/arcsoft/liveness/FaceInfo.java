/*
 * Holds one face's rectangle and an orientation code, the form in which startLivenessDetect hands
 * faces to ALLiveness.
 */
package com.arcsoft.liveness;

import android.graphics.Rect;

/**
 * 用于存放人脸信息
 */
public class FaceInfo {
    /**
     * Each name carries an angle, but the values do not follow angle order, so compare against
     * these constants rather than computing with them.
     */
    public static final int AL_OC_0 = 0x1;
    public static final int AL_OC_120 = 0x7;
    public static final int AL_OC_150 = 0x8;
    public static final int AL_OC_180 = 0x4;
    public static final int AL_OC_210 = 0x9;
    public static final int AL_OC_240 = 0xA;
    public static final int AL_OC_270 = 0x3;
    public static final int AL_OC_30 = 0x5;
    public static final int AL_OC_300 = 0xB;
    public static final int AL_OC_330 = 0xC;
    public static final int AL_OC_60 = 0x6;
    public static final int AL_OC_90 = 0x2;

    /**
     * 人脸框信息
     */
    Rect mRect;
    /**
     * 人脸方向，取值见 AL_OC_* 常量
     */
    int mDegree;

    public FaceInfo(Rect rect, int degree) {
        // The constructors and setRect store a copy of the given Rect, so later changes to the
        // caller's Rect do not leak in; getRect, though, returns the stored Rect itself.
        this.mRect = new Rect(rect);
        this.mDegree = degree;
    }

    public FaceInfo(FaceInfo origin) {
        this.mRect = new Rect(origin.getRect());
        this.mDegree = origin.getDegree();
    }

    /**
     * The default is an empty Rect and degree 0, which matches none of the AL_OC_* codes.
     */
    public FaceInfo() {
        this.mRect = new Rect();
        this.mDegree = 0;
    }

    public void setRect(Rect rect) {
        this.mRect = new Rect(rect);
    }

    public void setDegree(int degree) {
        this.mDegree = degree;
    }

    public Rect getRect() {
        return mRect;
    }

    public int getDegree() {
        return mDegree;
    }

    @Override
    public String toString() {
        return mRect.toString() + "," + mDegree;
    }

    @Override
    public FaceInfo clone() {
        // Builds through the copy constructor instead of Object.clone, so Cloneable is not needed
        // and the Rect is copied as well.
        return new FaceInfo(this);
    }

}
