/*
 * Gson-bound reply that maps its data object directly onto a UserFace database entity.
 */
package com.example.arclibrary.bean;

import com.example.arclibrary.dao.UserFace;

/**
 * 用户人脸应答，data 为该用户已录入的人脸，没有时为 null
 */
public class UserFaceInfo {

    private UserFace data;

    public UserFace getData() {
        return data;
    }
}
