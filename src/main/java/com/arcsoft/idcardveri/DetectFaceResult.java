/*
 * Carries a face rectangle and an error code back from a detection call; the setters are
 * package-level, and faceRect stays null when no face was chosen.
 */
package com.arcsoft.idcardveri;

import android.graphics.Rect;

/**
 * 人脸获取结果
 */
public class DetectFaceResult {

    private Rect faceRect;
    private int errCode;

    public int getErrCode() {
        return errCode;
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    protected void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    protected void setFaceRect(Rect faceRect) {
        this.faceRect = faceRect;
    }
}
