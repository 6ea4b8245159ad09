// 替身（stand-in）：人脸 SDK 的跟踪结果（人脸框与方向）。
package com.arcsoft.facetracking;

import android.graphics.Rect;

public class AFT_FSDKFace {
    private final Rect rect;
    private final int degree;

    public AFT_FSDKFace(Rect rect, int degree) {
        this.rect = rect;
        this.degree = degree;
    }

    public Rect getRect() {
        return rect;
    }

    public int getDegree() {
        return degree;
    }

    @Override
    public AFT_FSDKFace clone() {
        return new AFT_FSDKFace(new Rect(rect), degree);
    }
}
