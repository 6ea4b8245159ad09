/*
 * Gson-bound reply whose data string is compared with the stored face version.
 */
package com.example.arclibrary.bean;

/**
 * 人脸库版本应答，data 为学校当前的人脸库版本号
 */
public class FaceVersion {

    private String data;

    public String getData() {
        return data;
    }
}
